/*
 * Scans for wearable devices through WearableManager, lists them and connects to the one the user
 * ticks. Scan results and connection outcomes arrive as MessageEvents on the main thread while the
 * fragment is registered between onStart and onStop. The list and tick lists run in parallel: tick
 * entry i is "1" when device i is selected, and the adapter reads both. Two handlers time the
 * work: one drives a ten second scan with its animation, the other fails a connect that gets no
 * answer within fifteen seconds; both connect outcomes replace the connect frame with
 * ConnectStatusFragment.
 */
package com.teldalia.zeround.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.zeround.R;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = ScanFragment.class.getSimpleName();

    /**
     * Scan length in milliseconds; runStopScan is posted with this delay.
     */
    private final int STOP_SCAN = 10 * 1000;
    /**
     * Connect timeout in milliseconds before runNoResponse reports failure.
     */
    private final int NO_RESPONSE = 15 * 1000;

    /**
     * Devices in the order they were reported, with no duplicate check; tick holds one entry per
     * device at the same index, and both are added to and cleared together.
     */
    private List<BluetoothDevice> list = new ArrayList<>();
    private List<String> tick = new ArrayList<>();

    private ImageView mImgSearch = null;
    private Button btn_next = null;
    private ListView list_dev = null;
    private LinearLayout ll_search;

    /**
     * Runs the animation frames and the scan stop.
     */
    private Handler mHandler = new Handler();
    private MyAdapter myAdapter;

    /**
     * Next animation frame, 0 to 8; reset to 0 when it wraps and on retry.
     */
    private int nIndex = 0;
    private ProgressDialog progressDialog;

    /**
     * Holds only the connect timeout runnable.
     */
    private Handler handlerNoResponse = new Handler();

    /**
     * Fires when no connect outcome arrived within NO_RESPONSE; it posts the same fail event a
     * real failure sends, so onEventMainThread handles both alike.
     */
    private Runnable runNoResponse = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_CONNECT_FAIL);
            EventBusManager.postMsgEvent(messageEvent);
        }
    };

    // Cycles through the nine search animation frames
    private Runnable runSearchAnimation = new Runnable() {
        @Override
        public void run() {
            // Frame 9 does not exist, so the index wraps: 0, 1, up to 8, then 0 again, each frame
            // shown for 100 ms and a full cycle taking 900 ms.
            if (nIndex == 9) {
                nIndex = 0;
            }
            setImg(nIndex);
            nIndex++;
            // Reposts itself, so the loop runs until removed by runStopScan, cancel or a retry.
            mHandler.postDelayed(runSearchAnimation, 100);
        }
    };

    /**
     * Ends the scan after STOP_SCAN: stops the animation loop, tells the manager to stop scanning
     * and hides the search panel.
     */
    private Runnable runStopScan = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(runSearchAnimation);
            WearableManager.getInstance().scanDevice(false);
            ll_search.setVisibility(View.GONE);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_scan, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so onEventMainThread only runs between the two.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new StartConnectFragment());
                break;
            case R.id.btn_cancel:
            case R.id.btn_back2:
                // Cancel stops the scan at once and drops the pending stop so it does not run
                // again later.
                mHandler.removeCallbacks(runSearchAnimation);
                WearableManager.getInstance().scanDevice(false);
                ll_search.setVisibility(View.GONE);
                mHandler.removeCallbacks(runStopScan);
                break;
            case R.id.text_try:
                // Retry starts from an empty list; the ticks are cleared too so both lists keep
                // the same length.
                list.clear();
                tick.clear();
                myAdapter.notifyDataSetChanged();
                WearableManager.getInstance().scanDevice(true);
                ll_search.setVisibility(View.VISIBLE);
                // Restarts the animation from the first frame, and the ten seconds in full: the
                // earlier scan's pending frame and stop are removed first.
                mHandler.removeCallbacks(runSearchAnimation);
                mHandler.removeCallbacks(runStopScan);
                nIndex = 0;
                mHandler.post(runSearchAnimation);
                mHandler.postDelayed(runStopScan, STOP_SCAN);
                break;
            case R.id.btn_next:
                // Finds the first ticked device; with none ticked nothing happens. For example
                // ticks "0","1","0" connect list.get(1).
                for (int i = 0; i < tick.size(); i++) {
                    if (tick.get(i).equals("1")) {
                        // Further taps are blocked while connecting; both outcome events replace
                        // this fragment.
                        btn_next.setClickable(false);
                        list_dev.setClickable(false);
                        // The timeout is armed before connecting so a connect that never reports
                        // still ends on the fail screen.
                        handlerNoResponse.postDelayed(runNoResponse, NO_RESPONSE);
                        Log.e(TAG, "connect name :" + list.get(i).getName() + "  address : " + list.get(i).getAddress());
                        WearableManager.getInstance().setRemoteDevice(list.get(i));
                        WearableManager.getInstance().connect();
                        progressDialog.show();
                        break;
                    }
                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 300 matches requestPermissions in init, and grantResults[0] is the fine location
        // result; the scan is stopped and started again once it is granted.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            WearableManager.getInstance().scanDevice(false);
            WearableManager.getInstance().scanDevice(true);
        }
    }

    /**
     * Called by the event bus on the main thread for each posted MessageEvent; other message ids
     * are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_DEV_SCAN:
                Log.d(TAG,"Get Dev List");
                // The device comes from the event under KEY_DATA; the matching "0" keeps the tick
                // list aligned and unticked.
                list.add(event.getParcelable("KEY_DATA"));
                tick.add("0");
                myAdapter.notifyDataSetChanged();
                break;

            case MessageEvent.MSG_ID_DEV_CONNECTED:
                // Both outcomes dismiss the progress and cancel the timeout, so a late timeout
                // cannot post a second failure.
                progressDialog.dismiss();
                handlerNoResponse.removeCallbacks(runNoResponse);
                Bundle bundleOK = new Bundle();
                // KEY_MODE carries the outcome to ConnectStatusFragment as an argument.
                bundleOK.putInt("KEY_MODE", ConnectStatusFragment.CONNECT_OK);
                ConnectStatusFragment connect_ok = new ConnectStatusFragment();
                connect_ok.setArguments(bundleOK);
                changeFragment(connect_ok);
                break;
            case MessageEvent.MSG_ID_DEV_CONNECT_FAIL:
                progressDialog.dismiss();
                handlerNoResponse.removeCallbacks(runNoResponse);
                Bundle bundleFail = new Bundle();
                bundleFail.putInt("KEY_MODE", ConnectStatusFragment.CONNECT_FAIL);
                ConnectStatusFragment connect_fail = new ConnectStatusFragment();
                connect_fail.setArguments(bundleFail);
                changeFragment(connect_fail);
                break;
        }
    }

    private void init(View newLayout) {

        // Created before any click so the next button can show it; it is cancelable, and
        // dismissing it does not cancel the timeout.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.connecting));
        progressDialog.setCancelable(true);


        myAdapter = new MyAdapter(getActivity(), list, tick);
        list_dev = (ListView) newLayout.findViewById(R.id.list_dev);
        list_dev.setAdapter(myAdapter);
        list_dev.setOnItemClickListener(listener);

        // A device already set on the manager is listed first, unticked, so it can be picked again
        // without waiting for the scan.
        if (WearableManager.getInstance().getRemoteDevice() != null) {
            list.add(WearableManager.getInstance().getRemoteDevice());
            tick.add("0");
            myAdapter.notifyDataSetChanged();
        }

        mImgSearch = (ImageView) newLayout.findViewById(R.id.img_search);
        ImageButton btn_back2 = (ImageButton) newLayout.findViewById(R.id.btn_back2);
        Button btn_cancel = (Button) newLayout.findViewById(R.id.btn_cancel);
        btn_back2.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // The first scan's animation and stop are scheduled here; a retry reschedules them.
        mHandler.post(runSearchAnimation);
        mHandler.postDelayed(runStopScan, STOP_SCAN);

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_next = (Button) newLayout.findViewById(R.id.btn_next);
        TextView text_try = (TextView) newLayout.findViewById(R.id.text_try);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        text_try.setOnClickListener(this);
        // An existing connection is dropped before the new scan begins.
        if (WearableManager.getInstance().isAvailable()) {
            Log.d(TAG,"disconnect");
            WearableManager.getInstance().disconnect();
        }
        // On API 23 and later the LE scan finds nothing without location. It is asked for here,
        // and a grant starts the scan over in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissions(perms, 300);
        }
        WearableManager.getInstance().scanDevice(true);
        // Assigned here and used by runStopScan and the cancel buttons; the stop runs only after
        // STOP_SCAN has passed.
        ll_search = (LinearLayout) newLayout.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.VISIBLE);
    }

    /**
     * Maps frame index 0 to 8 onto search_1 to search_9; other values leave the image unchanged.
     */
    private void setImg(int index) {
        switch (index) {
            case 0:
                mImgSearch.setImageResource(R.drawable.search_1);
                break;
            case 1:
                mImgSearch.setImageResource(R.drawable.search_2);
                break;
            case 2:
                mImgSearch.setImageResource(R.drawable.search_3);
                break;
            case 3:
                mImgSearch.setImageResource(R.drawable.search_4);
                break;
            case 4:
                mImgSearch.setImageResource(R.drawable.search_5);
                break;
            case 5:
                mImgSearch.setImageResource(R.drawable.search_6);
                break;
            case 6:
                mImgSearch.setImageResource(R.drawable.search_7);
                break;
            case 7:
                mImgSearch.setImageResource(R.drawable.search_8);
                break;
            case 8:
                mImgSearch.setImageResource(R.drawable.search_9);
                break;
        }
    }

    /**
     * Replaces the content of connect_frame with no animation and without adding to the back
     * stack.
     */
    protected void changeFragment(Fragment targetFragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, 0, 0, 0);
        ft.replace(R.id.connect_frame, targetFragment);
        ft.commit();
    }

    /**
     * Single selection: every tick is reset, then the tapped row is set to "1"; tapping position 2
     * of three rows gives "0","0","1".
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < tick.size(); i++) {
                tick.set(i, "0");
            }
            tick.set(position, "1");
            myAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Holds the fragment's own lists, not copies, so notifyDataSetChanged after changing them is
     * enough to refresh the rows.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private List<BluetoothDevice> devices;
        private List<String> strTick;

        public MyAdapter(Context context, List<BluetoothDevice> devices, List<String> strTick) {
            myInflater = LayoutInflater.from(context);
            this.devices = devices;
            this.strTick = strTick;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewTag viewTag;
            // Inflates and tags a row once, then reuses the tagged views when a row is recycled.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.list_dev, null);
                viewTag = new ViewTag((TextView) convertView.findViewById(R.id.text_dev_name),
                        (ImageView) convertView.findViewById(R.id.img_tick));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }
            // Any value other than "0" shows the tick.
            if (strTick.get(position).equals("0")) {
                viewTag.img_tick.setVisibility(View.GONE);
            } else {
                viewTag.img_tick.setVisibility(View.VISIBLE);
            }
            // A device that reports no name gives null here, which the TextView shows as empty.
            viewTag.text_dev_name.setText(devices.get(position).getName());
            return convertView;
        }

        /**
         * Caches the row's name and tick views so getView skips findViewById on reuse.
         */
        class ViewTag {
            TextView text_dev_name;
            ImageView img_tick;

            public ViewTag(TextView name, ImageView tick) {
                text_dev_name = name;
                img_tick = tick;
            }
        }
    }
}
