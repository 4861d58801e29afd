/*
 * Shows two switch rows, ring and vibration, and keeps them in step with the device ring mode
 * through EventBusManager messages. init builds the list and posts MSG_ID_GET_RING_MODE. The reply
 * reaches onEventMainThread, which writes the two-slot strSwitch array and refreshes the list.
 * MyAdapter holds the same array object, so a tap on a switch flips its slot, turns the pair into
 * one RINGMODE value and posts MSG_ID_SET_RING_MODE. The fragment is registered with
 * EventBusManager between onStart and onStop, and both the back button and the back key replace
 * this screen with AdvancedSettingsFragment.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround.R;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;

public class SoundFragment extends BaseFragment implements View.OnClickListener {

    private ListView        list_sound = null;
    private MyAdapter       adapter = null;
    /**
     * Slot 0 is the ring switch and slot 1 the vibration switch, each "1" for on and "0" for off.
     * The same array object is handed to MyAdapter, so writes here show in the list after
     * notifyDataSetChanged.
     */
    private String[]        strSwitch = {"0", "0"};
    /**
     * Row taps do nothing; toggling happens only through the switch image listener each row gets
     * in MyAdapter.getView.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_sound, container, false);
        init(newLayout);
        return newLayout;
    }

     @Override
    public void onStart() {
        super.onStart();
        //Register EventBus
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
    	super.onStop();
        //UnRegister EventBus
    	EventBusManager.unregister(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused so that its key listener receives the
        // hardware back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only the back key's up event returns true and is treated as handled; the down
                // event and all other keys return false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        flag = true;
                        changeFragment(new AdvancedSettingsFragment());
                    }
                }
                return flag;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            changeFragment(new AdvancedSettingsFragment());
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent msgEvent){
    	switch (msgEvent.getMessageId()) {
		case MessageEvent.MSG_ID_GET_RING_MODE_SUCCESS:
            	// Maps the reported mode onto the two slots; for example, RM_VIBERATION gives ring
            	// "0" and vibration "1". A value that matches none of the four modes leaves both
            	// slots as they were but still refreshes the list.
            	int nMode = msgEvent.getInt("KEY_DATA", 0);
            	if (nMode == WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_RINGVIBRATION)){
            		strSwitch[0] = "1";
            		strSwitch[1] = "1";
            	}else if(nMode == WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_VIBERATION)){
            		strSwitch[0] = "0";
            		strSwitch[1] = "1";
            	}else if(nMode == WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_RING)){
            		strSwitch[0] = "1";
            		strSwitch[1] = "0";
            	}else if(nMode == WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_SLIENT)){
            		strSwitch[0] = "0";
            		strSwitch[1] = "0";
            	}
            adapter.notifyDataSetChanged();
			break;
        case MessageEvent.MSG_ID_GET_RING_MODE_FAIL:
        	// On failure both switches are shown as off.
        	strSwitch[0] = "0";
        	strSwitch[1] = "0";
            adapter.notifyDataSetChanged();
            break;
		default:
			break;
		}
    }
    
    private void init(View newLayout) {
        list_sound = (ListView)newLayout.findViewById(R.id.list_sound);
        
		// The adapter gets this fragment's own strSwitch array rather than a copy, which lets
		// onEventMainThread and the switch taps share the same state.
		adapter = new MyAdapter(getActivity(), strSwitch);
		list_sound.setAdapter(adapter);
		list_sound.setOnItemClickListener(listener);
        
        ImageButton btn_back = (ImageButton)newLayout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        // The current mode is requested once per view creation; until the reply arrives both
        // switches show the default "0" (off).
        MessageEvent msgEvent = new MessageEvent(MessageEvent.MSG_ID_GET_RING_MODE);
        EventBusManager.postMsgEvent(msgEvent);
    }
    
    protected void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction =  fragmentManager
                .beginTransaction();
        // All four animation resources are 0, so the replace has no transition, and the
        // transaction is not added to the back stack.
        transaction.setCustomAnimations(0,
                0,
                0,
                0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }
    
    /**
     * This is an inner class so that its field initializer can call the fragment's getResources.
     * It is created in init, while the fragment is attached.
     */
    class MyAdapter extends BaseAdapter {

        private Context         context = null;
        private LayoutInflater  myInflater;
        /**
         * Row titles in slot order: ringtone for slot 0 and vibration for slot 1. Because getCount
         * reads this array, the list always has two rows.
         */
        private String[]        strings = {
                getResources().getString(R.string.ringtone),
                getResources().getString(R.string.vibration)
        };
        private String[]        strSwitch = null;

        public MyAdapter(Context context, String[] strSwitch) {

            this.context = context;
            myInflater = LayoutInflater.from(context);
            this.strSwitch = strSwitch;
        }

        public int getCount() {
            return strings.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewTag viewTag = null;

            // Rows are inflated once and their views are cached in a ViewTag; a recycled row
            // reuses its tag.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.list_sound, null);

                viewTag = new ViewTag((TextView) convertView.findViewById(R.id.text_title),
                        (ImageView) convertView.findViewById(R.id.img_switch));

                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            // The listener is set again on every bind because a recycled row may now show a
            // different position. The final position parameter captures the position for this
            // bind.
            viewTag.img_switch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switch (position) {
                    case 0:
                        if (strSwitch[0].equals("1")) {
                            strSwitch[0] = "0";
                        } else {
                            strSwitch[0] = "1";
                        }
                        break;
                    case 1:
                        if (strSwitch[1].equals("1")) {
                            strSwitch[1] = "0";
                        } else {
                            strSwitch[1] = "1";
                        }
                        break;
                    default:
                        break;
                    }

                    // Encodes the new pair as one mode; for example, ring "1" with vibration "0"
                    // gives RM_RING. The switch image is redrawn right away from strSwitch,
                    // without waiting for any reply.
                    MessageEvent msgEvent = new MessageEvent(MessageEvent.MSG_ID_SET_RING_MODE);
                    String    strRing     = strSwitch[0];
                    String    strVibration    = strSwitch[1];
                    if (strRing.equals("1") && strVibration.equals("1")){
                    	msgEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_RINGVIBRATION));
                    }else if(strRing.equals("0") && strVibration.equals("1")){
                    	msgEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_VIBERATION));
                    }else if(strRing.equals("1") && strVibration.equals("0")){
                    	msgEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_RING));
                    }else if(strRing.equals("0") && strVibration.equals("0")){
                    	msgEvent.putInt("KEY_DATA", WiDATATYPE.RingModeToInt(WiDATATYPE.RINGMODE.RM_SLIENT));
                    }
                    EventBusManager.postMsgEvent(msgEvent);
                    MyAdapter.this.notifyDataSetChanged();
                }
            });

            // The image follows the shared slot value, so it reflects both local toggles and
            // reported modes.
            if (strSwitch[position].equals("1")) {
                viewTag.img_switch.setImageResource(R.drawable.switch_open);
            } else {
                viewTag.img_switch.setImageResource(R.drawable.switch_close);
            }

            viewTag.title.setText(strings[position]);

            return convertView;
        }

        class ViewTag {

            TextView  title;
            ImageView img_switch;

            public ViewTag(TextView title, ImageView img_switch) {
                this.title = title;
                this.img_switch = img_switch;
            }
        }
    }
}
