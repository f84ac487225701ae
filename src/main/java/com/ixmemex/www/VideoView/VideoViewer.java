package com.ixmemex.www.VideoView;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a stream through the platform's MediaPlayer on its own surface, and hands the player's
 * events to the handler as a Message's arg1.
 */
public class VideoViewer extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final int EVENT_PLAYING = 1;
	public static final int EVENT_END = 2;
	public static final int EVENT_ERROR = 3;

	private MediaPlayer mPlayer = null;
	private Handler mHandler = null;

	public VideoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Starts playing url once the player is prepared. MediaPlayer takes rtsp and http URLs alike
	 * and buffers by itself, so isRTSP and caching (ms) change nothing here.
	 */
	public void createPlayer(String url, boolean isRTSP, int caching) {
		releasePlayer();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		Surface surface = getHolder().getSurface();
		if (surface != null && surface.isValid()) {
			mPlayer.setDisplay(getHolder());
		}
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			sendEvent(EVENT_ERROR);
		}
	}

	/** Stops and frees the player. */
	public void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void sendEvent(int event) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = event;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		sendEvent(EVENT_PLAYING);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendEvent(EVENT_END);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		sendEvent(EVENT_ERROR);
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
