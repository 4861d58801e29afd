/*
 * Shows the connected wearable's firmware version and walks the user through checking for,
 * downloading and installing a newer one. Each resume asks the operator for the device version.
 * The reply lands in mFotaCallback, which parses brand and model, caches the device info in
 * preferences and unlocks the check button. A check hands that device info to RockService and
 * reschedules the twelve-hour polling alarm. If an update is offered, it chains a download-confirm
 * dialog, a download, an install dialog and finally UpdateFirmwareActivity.
 */
package com.teldalia.zeround.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.FotaHelper;
import com.teldalia.zeround.Utility.FotaUtils;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.activity.UpdateFirmwareActivity;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.receiver.AlarmReceiver;
import com.teldalia.zeround.service.ZeService;
import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;
import com.mediatek.wearable.WearableManager;
import com.valvivia.gota.FirmwareInfo;
import com.valvivia.gota.ICallBack;
import com.valvivia.gota.RockService;

import java.util.HashMap;

/**
 * Fragment that is also the click listener for its back and check buttons; the operator callback
 * is registered when the view is built and removed when it is torn down.
 */
public class FirmwareFragment extends BaseFragment implements View.OnClickListener{
	private final String TAG = FirmwareFragment.class.getSimpleName();

	/**
	 * Obtained in init, which onCreateView runs; onResume and onDestroyView both use it, so they
	 * depend on the view having been created first.
	 */
	private FotaOperator fo;
	
	private TextView text_version;
	private TextView text_date;
	/**
	 * Current device version details, all set by onFotaVersionReceived and read by doCheck and
	 * startFirmwareActivity; they stay null until the first reply arrives.
	 */
	private String mVersionString = null;
	private String mModuleString = null;
	private String mReleaseNoteString = null;
	/**
	 * Version and release note offered by the latest successful check, kept so the download
	 * success callback can show them in the install dialog.
	 */
	private String mNewVersionString;
	private String mNewReleaseNoteString;
	
	private String mPlatformString = null;
	private String mDeviceId = null;
	private String mBrandString = null;;
	
	private boolean mIsFeaturePhoneLowPower = false;
	private AlertDialog mDownloadConfirmDialog;
	private AlertDialog mVersionUpdateDialog;
	private AlertDialog mConnectInformDialog;
	
	private boolean mIsDestroyed = false;
	private boolean hasClicked = false;
	/**
	 * Becomes true only after a version reply has filled the fields and the labels; the check
	 * button does nothing until then, so doCheck is not reached with the version fields still
	 * null.
	 */
	private boolean isRead = false;
    private AlertDialog mDownloadInformDialog;
	/**
	 * Inflates the layout and wires it up through init, which also registers the operator
	 * callback; the returned view is what onResume later attaches the key listener to.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View newLayout = inflater.inflate(R.layout.fragment_firmware, container, false);
		
		init(newLayout);
		
		return newLayout; 
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// The version request is repeated on each resume, so returning to the screen refreshes the
		// labels once the callback answers.
		super.onResume();
		// send FOTA version get command to get firmware
		fo.sendFotaVersionGetCommand(0x4);	
		
		// The view must be focusable in touch mode and hold focus, otherwise its key listener
		// never sees the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isProcessed = false;
				// Only the key release is handled, so one press triggers a single navigation;
				// other keys return false and fall through to default handling.
				if(event.getAction() == KeyEvent.ACTION_UP){
					if(keyCode == KeyEvent.KEYCODE_BACK){
						// Back behaves like the back button: inside MainActivity the settings
						// fragment replaces this one, elsewhere MainActivity is started and the
						// host activity closed.
						if(getActivity().getClass() == MainActivity.class){
							changeFragment(new SettingsFragment());
						}else{
							intentMain();
						}
						isProcessed = true;
					}
				}
				return isProcessed;
			}
			
		});
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		// Teardown posts a dialog-show event, ends the RockService session and unregisters the
		// callback before dismissing the two dialogs this fragment may still have open.
		MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DIALOG_SHOW);
		EventBusManager.postMsgEvent(messageEvent);
		RockService.cancelSession();
		// The callback registered in init goes with the view, so the operator keeps no reply
		// path to a view that is gone.
		fo.unregisterFotaCallback(mFotaCallback);
		
		if (mDownloadConfirmDialog != null && mDownloadConfirmDialog.isShowing()) {
            mDownloadConfirmDialog.dismiss();
		}
		
		if (mVersionUpdateDialog != null && mVersionUpdateDialog.isShowing()) {
			mVersionUpdateDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			if(getActivity().getClass() == MainActivity.class){
				changeFragment(new SettingsFragment());
			}else{
				intentMain();
			}
			break;
		case R.id.btn_check:
			// Ignored until isRead is set by the version callback.
			if(isRead){
				onClickCheckButton();
			}
			break;
		}
	}
	
	private void onClickCheckButton(){
		doCheck();
	}

	private void init(View newLayout){
		fo = FotaOperator.getInstance(getActivity());
		// The callback is registered on the operator instance returned for this activity, and
		// version replies reach this fragment through it until onDestroyView.
		fo.registerFotaCallback(mFotaCallback);
		
		text_version = (TextView) newLayout.findViewById(R.id.text_version);
		text_date = (TextView) newLayout.findViewById(R.id.text_date);
		
		ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
		Button btn_check = (Button) newLayout.findViewById(R.id.btn_check);
		btn_back.setOnClickListener(this);
		btn_check.setOnClickListener(this);
	}

	/**
	 * Swaps the given fragment into content_frame with all four animations set to zero, so the
	 * change happens without a transition.
	 */
	protected void changeFragment(Fragment fragment){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(0, 0, 0, 0);
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}

	/**
	 * Pushes the cached version and release date into the labels and marks the data as read, which
	 * enables the check button.
	 */
	private void updateVersionAndReleaseDate() {
		text_version.setText(mVersionString);
		text_date.setText(mReleaseNoteString);
		isRead = true;
	}

	/**
	 * Builds the dialog offering the version from a check; its positive button starts the
	 * download, and a successful download leads on to showVersionUpdateDialog. Nothing is built
	 * when the fragment is detached.
	 */
	private void showDownloadConfirmDialog(String version, String releaseNote) {
		if(getActivity() != null){
			// prepare firmware download confirm dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.new_version_exist);
			View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.version_download_confirm_dialog_layout, null);
			TextView versionView = (TextView) v.findViewById(R.id.which_version_text_view);
			TextView releaseNoteView = (TextView) v.findViewById(R.id.which_release_date_text_view);
			versionView.setText(version);
			releaseNoteView.setText(releaseNote);
			builder.setView(v);
			builder.setPositiveButton(R.string.download_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// The download result decides the next step: success opens the install dialog
					// with the version stored by doCheck, while errors are only logged.
					RockService.downloadFirmware(FotaUtils.getDpFile(getActivity()),new ICallBack() {
						@Override
						public void onSuccess(FirmwareInfo fi) {
							Log.d(TAG, "[mDownloadVersionCallback] [onSuccessed] enter");
							hasClicked = false;
							showVersionUpdateDialog(mNewVersionString,mNewReleaseNoteString);
						}
						@Override
						public void onError(int code) {
							if( 2 == code){
								Log.d(TAG, "[onSystemError] enter");
								hasClicked = false;
								Log.w(TAG," fail : 2131230786");
							}else {
								Log.d(TAG, "[mDownloadVersionCallback] [onNetworkError] enter");
								hasClicked = false;
								Log.w(TAG," check : 2131230787");
							}
						}
						@Override
						public void onDownloading(int progress) {
							hasClicked = false;						
						}
					});
				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Not cancelable, so the user must pick download or cancel explicitly.
			builder.setCancelable(false);
			mDownloadConfirmDialog = builder.create();
			if (!mIsDestroyed) {
				mDownloadConfirmDialog.show();
			}
		}
	}

	/**
	 * Offers installing the downloaded firmware; the positive button goes to
	 * UpdateFirmwareActivity when the wearable link is available and to the Bluetooth prompt
	 * otherwise.
	 */
	private void showVersionUpdateDialog(String version, String releaseNote) {
		if(getActivity() != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.firmware_to_the_newest_version);
			View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.firmware_download_confirm_dialog_layout, null);
			TextView versionView = (TextView) v.findViewById(R.id.new_version_content_text);
			TextView releaseNoteView = (TextView) v.findViewById(R.id.release_note_content_text);
			versionView.setText(version);
			releaseNoteView.setText(releaseNote);
			builder.setView(v);
			builder.setPositiveButton(R.string.update_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "[mFirmwareUpdateDialogClickListener] POSITIVE button clicked");
					// Checked at click time rather than when the dialog opened, so a link lost
					// while the dialog is open still leads to the Bluetooth prompt.
					if(!WearableManager.getInstance().isAvailable()){ // BT device not connected
						showConnectInformDialog();
					} else {
						startFirmwareActivity();
					}
					dialog.dismiss();
				}
			});
	
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "[mFirmwareUpdateDialogClickListener] NEGATIVE button clicked");
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			mVersionUpdateDialog = builder.create();
			if (!mIsDestroyed) {
				mVersionUpdateDialog.show();
			}
		}
	}

	/**
	 * Prompts for a Bluetooth connection and opens the system Bluetooth settings on OK; returns at
	 * once when the fragment is detached.
	 */
	private void showConnectInformDialog() {
		if (getActivity() == null) {
			return;
		}
		Log.d(TAG, "[showInformDialog] enter");
		// prepare OTA via BT connect alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.connect_to_bt);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG,"[showInformDialog] FIRMWARE_VIA_BT");
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intent);
			}
		});
		mConnectInformDialog = builder.create();
		mConnectInformDialog.show();
	}

	/**
	 * Hands the installer the current device model, version, id and brand from the last version
	 * reply, plus a fixed value of 4 under firmware_way.
	 */
	private void startFirmwareActivity() {
		Intent itn = new Intent(getActivity(), UpdateFirmwareActivity.class);
		itn.putExtra("firmware_way", 4);
		itn.putExtra("intent_model", mModuleString);
		itn.putExtra("intent_version", mVersionString);
		itn.putExtra("intent_dev_id", mDeviceId);
		itn.putExtra("intent_brand", mBrandString);
		getActivity().startActivity(itn);
	}
	
	/**
	 * Order matters: RockService receives the device info through setDevInfo before checkFirmware
	 * runs.
	 */
	private void doCheck() {
		String mChannel = "mtk";
		FotaHelper fotaHelper = new FotaHelper(getActivity());
		fotaHelper.genDevInfo();	
		// The map comes from the running service's helper; the device id from the version reply is
		// added under sn.
		HashMap<String,String> di =  ZeService.getInstance().fotaHelper.getCustomDevInfo();
		di.put("sn", mDeviceId);
		RockService.setDevInfo(mBrandString, mModuleString, mVersionString, mChannel, di);
		// Every manual check pushes the next automatic poll back.
		resetPollingAlarm();
		RockService.checkFirmware(new ICallBack() {
			@Override
			public void onSuccess(FirmwareInfo fi) {
				// A null result means no newer firmware, so only a toast is shown; otherwise the
				// offer is stored and the download dialog opened.
				if(fi == null){
					Log.d(TAG,"[mCheckNewVersionCallback] [no update]");					
					Toast.makeText(getActivity(), getResources().getString(R.string.last_update), Toast.LENGTH_SHORT).show();
				}else{
					Log.d(TAG,"[mCheckNewVersionCallback] [onSuccessed] enter nerVersion : "+fi.targetVer+", newReleaseNote : "+fi.releaseNote);
					mNewVersionString = fi.targetVer;
					mNewReleaseNoteString = fi.releaseNote;
					showDownloadConfirmDialog(fi.targetVer,fi.releaseNote);
				}
			}
			
			@Override
			public void onError(int errorCode) {
				if (2 == errorCode) {
                    Log.d(TAG,"[mCheckNewVersionCallback] [onNetworkError] enter");
				}else {
					 Log.d(TAG,"[mCheckNewVersionCallback] [onSystemError] enter");
				}         
			}
			
			@Override
			public void onDownloading(int progress) {
			}
		});
		
	}

	/**
	 * Schedules AlarmReceiver to fire every twelve hours, starting twelve hours and ten seconds
	 * from now. startTime is now plus 10,000 ms and delayTime is 43,200,000 ms, so the first
	 * trigger is 43,210,000 ms ahead.
	 */
	private void resetPollingAlarm() {
		AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);

		// The same request code and intent with FLAG_UPDATE_CURRENT yield a matching PendingIntent
		// each time, so AlarmManager replaces the earlier alarm rather than adding a second.
		PendingIntent appIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		long startTime = SystemClock.elapsedRealtime() + 1000 * 10;

		long delayTime = 1000 * 60 * 60 * 12;

		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime + delayTime, delayTime, appIntent);

	}

	/**
	 * Starts MainActivity and finishes the host activity so back does not return here.
	 */
	private void intentMain() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
	
	/**
	 * Only version replies are acted on; every other operator event is ignored.
	 */
	private IFotaOperatorCallback mFotaCallback = new IFotaOperatorCallback() {
		@Override
		public void onFotaTypeReceived(int type) {
		}

		@Override
		public void onCustomerInfoReceived(String info) {
		}

		@Override
		public void onFotaVersionReceived(FotaVersion version) {
			Log.d(TAG, "[onFotaVersionReceived] enter" );
			// A null version leaves the fields and labels unchanged, and the check button stays
			// disabled.
			if (version == null) {
				Log.d(TAG, "get_smart_device_version_fail");
			} else {
				mVersionString = version.mVersionString;
				mReleaseNoteString = version.mReleaseDateString;
				mPlatformString = version.mPlatformString;
				mDeviceId = version.mDeviceIdString;
				mIsFeaturePhoneLowPower = version.mIsFeaturePhoneLowPower;
				// The module string may carry brand and model split by four slashes, with one
				// character dropped at each end. For "xAB////CDy", pos is 3, brand is
				// substring(1,3) "AB", and model is substring(7,9) "CD". Without the separator, or
				// with it at index 0, the whole string is the model and the brand falls back to
				// the literal.
				String mdAndBr = version.mModuleString;
				int pos = mdAndBr.indexOf("////");
				if(pos>0){
					mBrandString = mdAndBr.substring(1, pos);
					int startPos = pos + "////".length();
					int endPos = mdAndBr.length()-1;
					mModuleString = mdAndBr.substring(startPos, endPos);
				}else{
					mModuleString = mdAndBr;
					mBrandString = "MTK";
				}
				// A non-empty brand field in the reply overrides whatever was parsed.
				if(version.mBrandString != null && !version.mBrandString.isEmpty()){
					mBrandString = version.mBrandString;
				}
				Log.d(TAG,"[mFotaCallback][onFotaVersionReceived] mVersionString : " + mVersionString);
				Log.d(TAG,"[mFotaCallback][onFotaVersionReceived] mReleaseNote : " + mReleaseNoteString);
				Log.d(TAG,"[mFotaCallback][onFotaVersionReceived] mModule : " + mModuleString);
				Log.d(TAG,"[mFotaCallback][onFotaVersionReceived] mPlatformString : " + mPlatformString);
				Log.d(TAG,"[mFotaCallback][onFotaVersionReceived] mDeviceId : " + mDeviceId);
				Log.d(TAG,"[mFotaCallback][onFotaVersionReceived] mBrandString : " + mBrandString);
				Log.d(TAG,"[mFotaCallback][onFotaVersionReceived] mIsFeaturePhoneLowPower : " + mIsFeaturePhoneLowPower);
				String mChannel = "mtk";
				// Preferences and labels are updated only when both the service and the activity
				// exist; otherwise the fields are set but isRead stays false.
				if(ZeService.getInstance() != null && getActivity() != null){
					
					HashMap<String,String> di =  ZeService.getInstance().fotaHelper.getCustomDevInfo();
					// Persists the parsed values together with the service's device-info map in
					// the private FotaInfo preferences; apply writes them asynchronously.
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FotaInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("brand", mBrandString);
					editor.putString("model", mModuleString);
					editor.putString("curVersion", mVersionString);
					editor.putString("channel", mChannel);
					editor.putString("app", di.get("app"));
					editor.putString("app_v", di.get("app_v"));
					editor.putString("sd", di.get("sd"));
					editor.putString("os", di.get("os"));
					editor.putString("os_v", di.get("os_v"));
					editor.putString("lang", di.get("lang"));
					editor.putString("country", di.get("country"));
					editor.putString("sa", di.get("sa"));
					editor.putString("sn", mDeviceId);
					editor.apply();
					updateVersionAndReleaseDate();
				}
			}
		}
		@Override
		public void onStatusReceived(int status) {
		}
		@Override
		public void onConnectionStateChange(int state) {
		}

		@Override
		public void onProgress(int percent) {
		}
	};
}
