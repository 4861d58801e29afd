/*
 * Shows the settings screen: a header with the watch's battery level and last sync time, and a
 * ten-row list whose taps open other fragments or act on the connected wearable. onStart asks for
 * battery and date/time over the event bus when WearableManager reports the device available, and
 * onEventMainThread turns the replies into header updates. The header time is kept fresh by
 * runGetTime, which reposts itself on mHandler every three seconds and saves the phone's current
 * time as the sync time. The list positions, the constants PROFILE to LOG_OUT, the adapter's
 * string array and the click listener all share one order.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.ZeApplication;
import com.teldalia.zeround.Utility.FileChooser;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.ConnectActivity;
import com.teldalia.zeround.activity.SplashActivity;
import com.teldalia.zeround.bluetooth.LocalPxpFmpController;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.provider.DbUtility;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.wearable.DeviceInfo;
import com.mediatek.wearable.DeviceInfoListener;
import com.mediatek.wearable.WearableManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsFragment extends BaseFragment {
    private final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Location of the saved profile photo; clearData deletes this file on log-out.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/photo.jpg";

    /**
     * Row positions in the list: MyAdapter's strings array, its icon switch and the click listener
     * all index by these, so adding or moving a row means changing all of them together.
     */
    private final int PROFILE = 0;
    private final int GOAL = 1;
    private final int FIND_ME = 2;
    private final int WATCH_FACE = 3;
    private final int ADVANCE_SETTING = 4;
    private final int CONNECT = 5;
    private final int FIRMWARE_UPDATE = 6;
    private final int HELP = 7;
    private final int ABOUT_US = 8;
    private final int LOG_OUT = 9;

    private ListView list_setting = null;
    private MyAdapter adapter;

    /**
     * Bound to the looper of the thread that builds the fragment; runBattery, runTime and
     * runGetTime are all queued on it, which lets onStop and the event handler cancel them by
     * reference.
     */
    private Handler mHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_settings, container, false);
        // init builds the adapter and header views here, so onStart, which calls
        // adapter.setConnected, relies on onCreateView having run first.
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is what lets onEventMainThread receive events; onStop undoes it, so replies
        // that arrive while stopped are not delivered here.
        EventBusManager.register(this);

        if (WearableManager.getInstance().isAvailable()) {
            // Both requests wait 100 ms and are sent only while the wearable is available.
            mHandler.postDelayed(runBattery, 100);
            mHandler.postDelayed(runTime, 100);
        }

        if (WearableManager.getInstance().isAvailable()) {
            // Each start re-announces the current LE device as connected, then relabels the
            // CONNECT row with the disconnect text.
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_CONNECT);
            messageEvent.putParcelable("KEY_DATA", WearableManager.getInstance().getLERemoteDevice());
            EventBusManager.postMsgEvent(messageEvent);

            adapter.setConnected(true);
        } else {
            adapter.setConnected(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);

        // Cancels the delayed battery request if it has not run yet, and the sync-time loop; the
        // battery reply that onStart asks for starts the loop again.
        mHandler.removeCallbacks(runBattery);
        mHandler.removeCallbacks(runTime);
        mHandler.removeCallbacks(runGetTime);
    }

    /**
     * Called by the event bus on the main thread for each posted MessageEvent while registered;
     * ids other than the three handled below are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_DEV_LOST_CONNECT:
                // Stopping the loop first keeps it from overwriting the stored sync time that the
                // header falls back to.
                mHandler.removeCallbacks(runGetTime);
                text_battery.setText(getResources().getString(R.string.battery_def));
                img_battery.setImageResource(R.drawable.battery_0);
                text_sync.setText(getResources().getString(R.string.last_sync));
                text_sync_time.setText(MySharedPreferences.GetSyncTime(getActivity()));
                break;

            case MessageEvent.MSG_ID_GET_BATTERY_SUCCESS:
                int nBattery = event.getInt("KEY_DATA", 0);
                MySharedPreferences.SetBattery(getActivity(), nBattery);

                text_battery.setText(getResources().getString(R.string.battery) + " " + nBattery + "%");

                // Only the exact values 0, 25, 50, 75 and 100 change the icon; a reading of 60
                // updates the text to "60%" but leaves the previous icon in place.
                switch (nBattery) {
                    case 0:
                        img_battery.setImageResource(R.drawable.battery_0);
                        break;
                    case 25:
                        img_battery.setImageResource(R.drawable.battery_25);
                        break;
                    case 50:
                        img_battery.setImageResource(R.drawable.battery_50);
                        break;
                    case 75:
                        img_battery.setImageResource(R.drawable.battery_75);
                        break;
                    case 100:
                        img_battery.setImageResource(R.drawable.battery_100);
                        break;
                }

                // Removing before posting keeps a single runGetTime in the queue, so repeated
                // battery replies never start parallel three-second loops.
                mHandler.removeCallbacks(runGetTime);
                mHandler.post(runGetTime);
                break;

            case MessageEvent.MSG_ID_GET_DATE_TIME_SUCCESS:
                // The Date is formatted with the user's chosen format only when the event carries
                // one. The periodic refresh stops first, or its next tick would replace it.
                if (event.getSerializable("KEY_DATA") != null) {
                    mHandler.removeCallbacks(runGetTime);
                    Date date = (Date) event.getSerializable("KEY_DATA");
                    text_sync_time.setText(DateToString(date));
                }
                break;
        }
    }

    /**
     * init view
     */
    private void init(View root) {
        // The listener field is already set here, because field initializers run when the fragment
        // is constructed, before onCreateView.
        list_setting = (ListView) root.findViewById(R.id.list_setting);
        adapter = new MyAdapter(getActivity());
        list_setting.setAdapter(adapter);
        list_setting.setOnItemClickListener(listener);

        img_battery = (ImageView) root.findViewById(R.id.img_battery);
        text_battery = (TextView) root.findViewById(R.id.text_battery);
        text_sync = (TextView) root.findViewById(R.id.text_sync);
        text_sync_time = (TextView) root.findViewById(R.id.text_sync_time);

        // While connected, the sync time comes from the running loop; otherwise the stored string
        // is shown, or the no-sync text when nothing has been stored yet.
        if (WearableManager.getInstance().isAvailable()) {
            mHandler.post(runGetTime);
        } else {
            if (MySharedPreferences.GetSyncTime(getActivity()).equals("")) {
                text_sync_time.setText(getResources().getString(R.string.last_sync_no));
            } else {
                text_sync_time.setText(MySharedPreferences.GetSyncTime(getActivity()));
            }
        }

        // -1 marks an unknown battery level; clearData and the CONNECT row set it. A stored level
        // is shown only while the device is available, and its icon follows the same exact-step
        // rule as the event handler.
        if (MySharedPreferences.GetBattery(getActivity()) == -1) {
            text_battery.setText(getResources().getString(R.string.battery_def));
        } else if (WearableManager.getInstance().isAvailable()) {
            int nBattery = MySharedPreferences.GetBattery(getActivity());
            text_battery.setText(getResources().getString(R.string.battery) + " " + nBattery + "%");

            switch (nBattery) {
                case 0:
                    img_battery.setImageResource(R.drawable.battery_0);
                    break;
                case 25:
                    img_battery.setImageResource(R.drawable.battery_25);
                    break;
                case 50:
                    img_battery.setImageResource(R.drawable.battery_50);
                    break;
                case 75:
                    img_battery.setImageResource(R.drawable.battery_75);
                    break;
                case 100:
                    img_battery.setImageResource(R.drawable.battery_100);
                    break;
            }
        } else {
            text_battery.setText(getResources().getString(R.string.battery_def));
        }
    }

    /**
     * date to string, in the user's chosen date format
     */
    private String DateToString(Date date) {
        SimpleDateFormat sdf;
        // getDateFormatType picks the layout; any value other than the two named constants falls
        // to the day-first pattern. The letter k counts hours 1 to 24, so five past midnight
        // prints as 24:05, not 00:05.
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                sdf = new SimpleDateFormat("yyyy/MM/dd k:mm");
                break;
            case DATE_FORMAT_ENGLISH:
                sdf = new SimpleDateFormat("MM/dd/yyyy k:mm");
                break;
            default:
                sdf = new SimpleDateFormat("dd/MM/yyyy k:mm");
                break;

        }
        String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * unpair device
     */
    private void unpairDevice(BluetoothDevice btDevice) {
        try {
            // removeBond is not in the public BluetoothDevice API, so it is looked up and invoked
            // by reflection; any failure, including a missing method, is only logged and not
            // passed on.
            Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(btDevice, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * pair device
     */
    private void pairDevice(BluetoothDevice btDevice) {
        try {
            // Same reflective approach as unpairDevice, calling createBond; failures are only
            // logged.
            Method m = btDevice.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(btDevice, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * intent connect
     */
    private void intentConnect() {
        Intent intent = new Intent(getActivity(), ConnectActivity.class);
        // Started through the activity, so the result goes to the activity's onActivityResult
        // rather than to this fragment's.
        intent.putExtra("KEY_MODE", 100);
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * clear data
     */
    private void clearData() {
        // Removes the saved photo, drops the bond and connection if a remote device is known, then
        // resets cached and stored user state and the database table, so the next launch starts
        // empty.
        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
        if (cropFile.exists()) {
            cropFile.delete();
        }

        if (WearableManager.getInstance().getRemoteDevice() != null) {
            unpairDevice(WearableManager.getInstance().getRemoteDevice());
            // The disconnect event goes out before WearableManager.disconnect, the same order the
            // CONNECT row uses.
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_DISCONNECT);
            EventBusManager.postMsgEvent(messageEvent);
            WearableManager.getInstance().disconnect();
        }
        ZeApplication.getInstance().mBitmapPhoto = null;

        // -1 is the unknown-battery marker that init checks before showing a level.
        MySharedPreferences.SetBattery(getActivity(), -1);
        MySharedPreferences.SetProfile(getActivity(), "");
        MySharedPreferences.SetAccount(getActivity(), "");
        MySharedPreferences.SetIMEI(getActivity(), "");
        MySharedPreferences.SetReminderListGroup(getActivity(), "");
        MySharedPreferences.SetLastStep(getActivity(), 0);

        DbUtility.deleteTable(getActivity());
    }

    /**
     * intent splash
     */
    private void intentSplash() {
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        getActivity().startActivity(intent);
        // Finishing the current activity keeps Back from returning to screens of the logged-out
        // user.
        getActivity().finish();
    }

    /**
     * Supplies the ten setting rows; getItem and getItemId return placeholders, so the click
     * listener works from the row position alone.
     */
    class MyAdapter extends BaseAdapter {
        private Context context = null;

        private LayoutInflater myInflater;

        /**
         * Filled when the adapter is constructed, using the fragment's getResources, so the
         * fragment must be attached at that point; only the CONNECT entry changes afterwards.
         */
        private String[] strings = {getResources().getString(R.string.my_profile),
                getResources().getString(R.string.goals),
                getResources().getString(R.string.find_me),
                getResources().getString(R.string.watch_face),
                getResources().getString(R.string.adv_setting),
                getResources().getString(R.string.con_zeround),
                getResources().getString(R.string.firmware_update),
                getResources().getString(R.string.help),
                getResources().getString(R.string.about),
                getResources().getString(R.string.log_out)
        };

        public MyAdapter(Context context) {
            this.context = context;
            myInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            // A new row view is inflated only when none is recycled; the ViewTag stored on it
            // saves repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.list_setting, null);

                viewTag = new ViewTag(
                        (ImageView) convertView.findViewById(R.id.img_icon),
                        (TextView) convertView.findViewById(R.id.text_title)
                );
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            switch (position) {
                case PROFILE:
                    viewTag.icon.setImageResource(R.drawable.setting_profile);
                    break;
                case GOAL:
                    viewTag.icon.setImageResource(R.drawable.goals_setting);
                    break;
                case FIND_ME:
                    viewTag.icon.setImageResource(R.drawable.find_me_setting);
                    break;
                case WATCH_FACE:
                    viewTag.icon.setImageResource(R.drawable.watch_setting);
                    break;
                case ADVANCE_SETTING:
                    viewTag.icon.setImageResource(R.drawable.advanced_setting);
                    break;
                case CONNECT:
                    viewTag.icon.setImageResource(R.drawable.connect_setting);
                    break;
                case FIRMWARE_UPDATE:
                    viewTag.icon.setImageResource(R.drawable.firmware_update_setting);
                    break;
                case HELP:
                    viewTag.icon.setImageResource(R.drawable.help_setting);
                    break;
                case ABOUT_US:
                    viewTag.icon.setImageResource(R.drawable.about_setting);
                    break;
                case LOG_OUT:
                    viewTag.icon.setImageResource(R.drawable.logout_setting);
                    break;

            }
            viewTag.title.setText(strings[position]);

            return convertView;
        }

        /**
         * Swaps the CONNECT label between the disconnect and connect texts; notifyDataSetChanged
         * makes the list redraw the row with the new string.
         */
        private void setConnected(boolean bConnect) {
            if (bConnect) {
                strings[CONNECT] = getResources().getString(R.string.disconnect);
                notifyDataSetChanged();
            } else {
                strings[CONNECT] = getResources().getString(R.string.con_zeround);
                notifyDataSetChanged();
            }
        }

        /**
         * Holder for one row's icon and title, kept as the row view's tag.
         */
        class ViewTag {
            ImageView icon;
            TextView title;

            public ViewTag(ImageView icon, TextView title) {
                this.icon = icon;
                this.title = title;
            }
        }
    }


    /**
     * Dispatches a tap by row position; rows that talk to the watch check WearableManager
     * availability first and show a toast when it is not connected.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case PROFILE:
                    changeFragment(new ProfileFragment());
                    break;

                case GOAL:
                    changeFragment(new GoalFragment());
                    break;

                case FIND_ME:
                    if (WearableManager.getInstance().isAvailable()) {
                        // Requests device info with a listener whose callback is empty, so nothing
                        // here uses the result.
                        WearableManager.getInstance().getDeviceInfo(new DeviceInfoListener() {
                            @Override
                            public void notifyDeviceInfo(DeviceInfo deviceInfo) {
                            }
                        });

                        // toggle find me depending on the current status
                        int nFindMeStatus = PxpFmStatusRegister.getInstance().getFindMeStatus();
                        // Toggles on the value in the status register: a status of 2 sends 0 to
                        // findTargetDevice, and any other status sends 2.
                        if (nFindMeStatus == 2) {
                            LocalPxpFmpController.findTargetDevice(0);
                        } else {
                            LocalPxpFmpController.findTargetDevice(2);
                        }

                        // Dropping any pending message 1 first keeps at most one queued;
                        // mFindMeHandler only logs the message's what value.
                        mFindMeHandler.removeMessages(1);
                        mFindMeHandler.obtainMessage(1).sendToTarget();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
                    }
                    break;

                case WATCH_FACE:
                    if (WearableManager.getInstance().isAvailable()) {
                        changeFragment(new WatchFragment());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
                    }
                    break;

                case ADVANCE_SETTING:
                    changeFragment(new AdvancedSettingsFragment());
                    break;

                case CONNECT:
                    if (WearableManager.getInstance().isAvailable()) {
                        // Tapping while connected disconnects: unbond, relabel the row, forget the
                        // battery level, reset the header to the stored sync time, and stop the
                        // loop so it cannot overwrite that time.
                        unpairDevice(WearableManager.getInstance().getRemoteDevice());
                        adapter.setConnected(false);
                        MySharedPreferences.SetBattery(getActivity(), -1);

                        img_battery.setImageResource(R.drawable.battery_0);

                        if (MySharedPreferences.GetSyncTime(getActivity()).equals("")) {
                            text_sync_time.setText(getResources().getString(R.string.last_sync_no));
                        } else {
                            text_sync_time.setText(MySharedPreferences.GetSyncTime(getActivity()));
                        }

                        text_battery.setText(getResources().getString(R.string.battery_def));

                        mHandler.removeCallbacks(runGetTime);

                        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_DISCONNECT);
                        EventBusManager.postMsgEvent(messageEvent);
                        WearableManager.getInstance().disconnect();
                    } else {
                        // Not connected: the same row opens the connect screen instead.
                        intentConnect();
                    }

                    break;

                case FIRMWARE_UPDATE:
                    if (WearableManager.getInstance().isAvailable()) {
                        changeFragment(new FirmwareFragment());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
                    }
                    break;

                case HELP:
                    changeFragment(new HelpFragment());
                    break;

                case ABOUT_US:
                    changeFragment(new AboutFragment());
                    break;

                case LOG_OUT:
                    // Stored data is cleared before the splash screen starts and this activity
                    // finishes.
                    clearData();
                    intentSplash();
                    break;
            }
        }
    };

    /**
     * fragment switch
     *
     * @param fragment -- Fragment
     */
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Zero resource ids mean no enter, exit or pop animations. The transaction is not added to
        // the back stack, so Back does not reverse the replacement.
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * Logs each message it receives; its switch has no cases, so message 1 from the FIND_ME row
     * only produces a log line.
     */
    private Handler mFindMeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mFindMeHandler handleMessage, msg.what = " + msg.what);
            switch (msg.what) {
            }
        }
    };

    private static final int MESSAGE_UPDATE = 1;

    /**
     * Header views filled in by init and later updated by onEventMainThread, the CONNECT row and
     * runGetTime.
     */
    private ImageView img_battery;
    private TextView text_battery;
    private TextView text_sync;
    private TextView text_sync_time;

    private Runnable runGetTime = new Runnable() {

        @Override
        public void run() {
            // A detached fragment has no activity, so the loop ends here without rescheduling
            // itself.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Shows the phone's current time and stores the same formatted string as
                        // the last sync time, which the disconnected header reads back.
                        text_sync_time.setText(DateToString(new Date()));
                        MySharedPreferences.SetSyncTime(getActivity(), DateToString(new Date()));
                    }
                });

                // Reschedules itself every 3000 ms until removed from mHandler or the fragment
                // detaches.
                mHandler.postDelayed(runGetTime, 3000);
            }
        }
    };

    private Runnable runBattery = new Runnable() {

        @Override
        public void run() {
            // Asks for the battery level over the event bus; onEventMainThread handles the
            // MSG_ID_GET_BATTERY_SUCCESS event.
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_BATTERY);
            EventBusManager.postMsgEvent(messageEvent);
        }
    };

    private Runnable runTime = new Runnable() {

        @Override
        public void run() {
            // Asks for the date and time; a MSG_ID_GET_DATE_TIME_SUCCESS event that carries a Date
            // stops the loop and shows that Date instead.
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_DATE_TIME);
            EventBusManager.postMsgEvent(messageEvent);
        }
    };
}
