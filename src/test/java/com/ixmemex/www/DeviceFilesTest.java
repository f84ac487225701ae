package com.ixmemex.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmemex.www.Control.SubmenuDialogFragment;
import com.ixmemex.www.FileBrowser.Model.FileNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest extends AppHarness {
	static final int MOVIE = 0, PICTURE = 1;

	/** The camera's Normal folder holds a.mov and b.jpg, a 640x480 photo far over the app's 10 kB thumbnail buffer. */
	private ListView openNormalFolder() throws Exception {
		startCamera("Normal/a.mov");
		BufferedImage photo = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Random noise = new Random(1);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				photo.setRGB(x, y, noise.nextInt());
		ImageIO.write(photo, "jpg", new File(card, "Normal/b.jpg"));
		new File(card, "Normal/a.mov").setLastModified(
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-01-02 10:00").getTime());
		startApp();
		press(R.id.btn_device_files);
		ListView folders = (ListView) activity.findViewById(R.id.folderList);
		assertEquals("Normal", ((TextView) row(folders, 0)).getText().toString());
		assertEquals("Event", ((TextView) row(folders, 1)).getText().toString());
		assertEquals("Photo", ((TextView) row(folders, 2)).getText().toString());
		clickRow(folders, 0);
		ListView files = (ListView) activity.findViewById(R.id.folderList);
		waitFor("the file list", () -> files.getAdapter().getCount() == 2);
		return files;
	}

	/** Taps the row's more icon, then the popup's item. */
	private void choose(ListView files, int position, int item) {
		row(files, position).findViewById(R.id.iv_more).performClick();
		choosePopupItem(item);
	}

	@Test
	public void aFolderListsItsFilesWithThumbnails() throws Exception {
		ListView files = openNormalFolder();
		assertEquals("Normal", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		View movie = row(files, MOVIE);
		assertEquals("a.mov", text(movie, R.id.fileListName));
		assertEquals("2026-01-02 10:00", text(movie, R.id.fileListTime));
		assertEquals(Formatter.formatFileSize(activity, new File(card, "Normal/a.mov").length()), text(movie, R.id.fileListSize));
		assertEquals("b.jpg", text(row(files, PICTURE), R.id.fileListName));

		FileNode picture = (FileNode) files.getAdapter().getItem(PICTURE);
		waitFor("the thumbnail", () -> picture.mTmb != null);
		ImageView pictureThumbnail = (ImageView) row(files, PICTURE).findViewById(R.id.fileListThumbnail);
		Bitmap shown = ((BitmapDrawable) pictureThumbnail.getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());
		assertEquals(120, shown.getHeight());
		assertNull(((FileNode) files.getAdapter().getItem(MOVIE)).mTmb);
		ImageView movieThumbnail = (ImageView) row(files, MOVIE).findViewById(R.id.fileListThumbnail);
		assertEquals(R.drawable.ic_video, shadowOf(movieThumbnail.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadCopiesTheFileIntoTheLocalFolder() throws Exception {
		ListView files = openNormalFolder();
		choose(files, PICTURE, 0);
		File local = new File(MainActivity.getAppDir(), "b.jpg");
		waitFor("the download", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertArrayEquals(Files.readAllBytes(new File(card, "Normal/b.jpg").toPath()), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheFileFromTheCamera() throws Exception {
		ListView files = openNormalFolder();
		choose(files, MOVIE, 1);
		DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SubmenuDialogFragment.TAG);
		assertEquals("Delete a.mov?", text(confirm.getView(), R.id.tv_message));
		confirm.getView().findViewById(R.id.btn_cancel).performClick();
		Thread.sleep(300);
		idle();
		assertTrue(new File(card, "Normal/a.mov").exists());
		assertEquals(2, files.getAdapter().getCount());

		choose(files, MOVIE, 1);
		confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SubmenuDialogFragment.TAG);
		confirm.getView().findViewById(R.id.btn_ok).performClick();
		waitFor("the list without a.mov", () -> files.getAdapter().getCount() == 1);
		assertFalse(new File(card, "Normal/a.mov").exists());
		assertEquals("b.jpg", text(row(files, 0), R.id.fileListName));
	}
}
