/*
 * Shows the parking-guard screen with two image toggles. One chooses the power source and is saved
 * as a boolean in the "MyPrefs" shared preferences. The other switches parking guard, whose state
 * lives in a static flag shared by every instance. Choosing cigar-jack power shows a translucent
 * layer that makes the parking-guard switch ignore clicks; if guard is on, it also sends a camera
 * command with value 0 to turn guard off. CameraSettingsSendRequest reports the result of that
 * command with a toast.
 */
package com.ixmemex.www.Control;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmemex.www.CameraCommand;
import com.ixmemex.www.MainActivity;
import com.ixmemex.www.R;

import java.io.Serializable;
import java.net.URL;

public class ParkingGuardFragment extends Fragment {

	private final String TAG = ParkingGuardFragment.class.getSimpleName();
	private final boolean DEBUG = false;
	
	private LinearLayout ll_translucent_toplayer;
	private ImageView iv_parkingguardswitch_toggle;

	/**
	 * Static, so its value outlives any one fragment within the process, and onCreateView draws
	 * the switch from it each time.
	 */
	private static boolean parkingGuardEn = false;
	
	public static void setParkingGuardEn(boolean en){
		parkingGuardEn = en;
	}
	
	public static boolean getParkingGuardEn(){
		return parkingGuardEn;
	}
	
	
	/* Argument */
	private static final String ARGUMENT = "ARGUMENT";
	private Object object = null;
	
	public ParkingGuardFragment(){
		
	}
	
	/**
	 * A non-null argument must implement Serializable or the cast throws ClassCastException. A
	 * null argument leaves the fragment without arguments.
	 */
	public static ParkingGuardFragment newInstance(Object object){
		ParkingGuardFragment fragment = new ParkingGuardFragment();
		
		if(object != null){
			Bundle args = new Bundle();
			args.putSerializable(ARGUMENT, (Serializable)object);
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Arguments are read only when there is no saved state, so on a restore object keeps its
		// default null.
		if(savedInstanceState == null){
			Bundle  b = getArguments();
			if(b != null){
				object = b.getSerializable(ARGUMENT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Context context = getActivity();
        
		// The title bar is in the host activity's window, so this cast needs the fragment attached
		// to an Activity. The steps below show the back arrow and set the screen title.
		View titleBar = ((Activity) context).getWindow().findViewById(MainActivity.title_container);
		ImageView iv_back = (ImageView)titleBar.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView)titleBar.findViewById(R.id.tv_title);
		tv_title.setText(R.string.parking_guard);
		
        View view = inflater.inflate(R.layout.fragment_parking_guard, container, false);
        
        final ImageView iv_powertype_toggle = (ImageView)view.findViewById(R.id.iv_powertype_toggle);
        ll_translucent_toplayer = (LinearLayout)view.findViewById(R.id.ll_translucent_toplayer);
        iv_parkingguardswitch_toggle = (ImageView)view.findViewById(R.id.iv_parkingguardswitch_toggle);
        
        iv_powertype_toggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is set by setToggle during onCreateView before any click can arrive, so
				// this unboxing cast finds a Boolean. An untagged view would throw here.
				boolean checked = (Boolean)iv_powertype_toggle.getTag();
				if(checked){
					setToggle(iv_powertype_toggle, R.drawable.toggle_unchecked, false);

					ll_translucent_toplayer.setVisibility(View.GONE);

					//SNOOPER SharedPreference
					SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE);
					Editor editor = sp.edit();
					// This key is read back further down when the view is created, so the chosen
					// power mode survives restarts.
					editor.putBoolean("power by cigar jack", false);
					editor.apply();
					
				}else{
					setToggle(iv_powertype_toggle, R.drawable.toggle_checked, true);

					ll_translucent_toplayer.setVisibility(View.VISIBLE);

					//SNOOPER SharedPreference
					SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putBoolean("power by cigar jack", true);
					editor.apply();
					
					//powered by cigar jack: disable parking guard
					URL url = CameraCommand.commandSetDvrUrl("Parking Guard", 0, null);
					if(url != null){
						// Only an enabled guard triggers the command. The switch and the static
						// flag are cleared before the request is sent, so both show off even if
						// the camera then reports failure.
						if(getParkingGuardEn()){
							
							setToggle(iv_parkingguardswitch_toggle, R.drawable.toggle_unchecked, false);

							setParkingGuardEn(false);
							new CameraSettingsSendRequest().execute(url);
						}
					}else{
						Toast.makeText(getActivity(), R.string.please_check_network, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
        
        //load default value of power mode toggle
        SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE);
        // Defaults to false, so a first launch shows the power toggle unchecked and the
        // parking-guard switch usable.
        boolean isPowerByCigarJack = sp.getBoolean("power by cigar jack", false);

        // This runs before the switch is drawn at the end of the method. A guard cleared here
        // therefore makes that later step draw the switch unchecked.
        if(isPowerByCigarJack){
        	
        	setToggle(iv_powertype_toggle, R.drawable.toggle_checked, true);

			ll_translucent_toplayer.setVisibility(View.VISIBLE);

			//powered by cigar jack: disable parking guard
			URL url = CameraCommand.commandSetDvrUrl("Parking Guard", 0, null);
			if(url != null){
				if(getParkingGuardEn()){
					
					setToggle(iv_parkingguardswitch_toggle, R.drawable.toggle_unchecked, false);
					
					setParkingGuardEn(false);
					new CameraSettingsSendRequest().execute(url);
				}
			}else{
				Toast.makeText(getActivity(), R.string.please_check_network, Toast.LENGTH_SHORT).show();
			}
        	
        }else{
			
			setToggle(iv_powertype_toggle, R.drawable.toggle_unchecked, false);
			
			ll_translucent_toplayer.setVisibility(View.GONE);
		}
        
        iv_parkingguardswitch_toggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the translucent layer is visible (cigar-jack power), clicks on the switch
				// do nothing.
				if(ll_translucent_toplayer.getVisibility() == View.GONE){
					// The switch flips according to the static flag, not its view tag. Each
					// direction updates the image, the tag and the flag first, then sends value 0
					// or 1 only if a URL could be built; a null URL shows no toast on this path.
					if(getParkingGuardEn()){
						setToggle(iv_parkingguardswitch_toggle, R.drawable.toggle_unchecked, false);

						setParkingGuardEn(false);
						
						URL cmdUrl = CameraCommand.commandSetDvrUrl("Parking Guard", 0, null);
						if(cmdUrl != null){
							// This path uses SubmenuDialogFragment's request type, so the disable
							// messages of this class's CameraSettingsSendRequest are not shown for
							// it.
							new SubmenuDialogFragment.CameraSettingsSendRequest().execute(cmdUrl);
						}
					}else{
						setToggle(iv_parkingguardswitch_toggle, R.drawable.toggle_checked, true);

						setParkingGuardEn(true);
						
						URL cmdUrl = CameraCommand.commandSetDvrUrl("Parking Guard", 1, null);
						if(cmdUrl != null){
							new SubmenuDialogFragment.CameraSettingsSendRequest().execute(cmdUrl);
						}
					}
				}			
			}
		});
        
        // Redraws the switch from the static flag, and sets its tag, every time the view is
        // created.
        if(getParkingGuardEn()){

        	setToggle(iv_parkingguardswitch_toggle, R.drawable.toggle_checked, true);

			setParkingGuardEn(true);
		}else{
			
			setToggle(iv_parkingguardswitch_toggle, R.drawable.toggle_unchecked, false);

			setParkingGuardEn(false);
		}
        
        
		return view;
	}
	
	/**
	 * Reports the outcome of the disable command with a toast. It uses the application context
	 * from MainActivity rather than the fragment's, and shows nothing when that context is null.
	 */
	public static class CameraSettingsSendRequest extends CameraCommand.SendRequest{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			Context context = MainActivity.getAppContext();
			if(context == null){
				return;
			}
			if(result != null){
				// Every "0\nOK\n" is stripped, and only an empty remainder counts as success. For
				// example, "0\nOK\n" becomes "" and shows parkingguard_disabled. Any other text,
				// or a null result, shows disable_parkingguard_failed.
				result = result.replaceAll("0\\nOK\\n", "");
			}
			
			if(result == null || !result.isEmpty()){
				Toast.makeText(context, context.getResources().getString(R.string.disable_parkingguard_failed), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.parkingguard_disabled), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Keeps the image and the tag in step; the power toggle's click handler reads the tag back as
	 * a Boolean.
	 */
	public static void setToggle(ImageView iv_toggle, final int resId, boolean checked){
		iv_toggle.setImageResource(resId);
		iv_toggle.setTag(Boolean.valueOf(checked));
	}
}
