/*
 * Lets the user pick one of six watch faces in a grid and upload it, talking to the rest of the
 * app through EventBusManager messages. init builds the face and choice lists, the grid and a
 * progress dialog, then posts MSG_ID_GET_ID; the reply in onEventMainThread marks the face
 * currently in use. A grid tap moves the single selection and shows the set text. Tapping the set
 * text posts MSG_ID_SEND_IMAGE with the matching raw resource and shows the dialog until a set
 * success or failure event arrives. listFace and listChoice are shared by reference with
 * GridviewAdapter, and both the back button and the back key go to SettingsFragment.
 */
package com.teldalia.zeround.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;

public class WatchFragment extends BaseFragment implements View.OnClickListener {

    private final String        TAG = WatchFragment.class.getSimpleName();
    private GridView            gridView;
    private GridviewAdapter     mAdapter;
    private TextView            mTextSet;
    /**
     * listChoice holds 1 for the selected face and 0 elsewhere, index-aligned with listFace.
     * nStyle is the selected index, or -1 while nothing is selected.
     */
    private ArrayList<Integer>  listChoice;
    private ArrayList<Integer>  listFace;
    private int                 nStyle = -1;
    /**
     * Created in init and shown while an upload is pending; the set success and set failure events
     * dismiss it.
     */
    private ProgressDialog      dialog = null;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        View newLayout = inflater.inflate(R.layout.fragment_watch, container, false);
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
        // Focus is required so that the root view's key listener receives the back key; only the
        // up event of the back key is handled.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        flag = true;
                        changeFragment(new SettingsFragment());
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

            changeFragment(new SettingsFragment());

            break;
        case R.id.text_set:
            // nStyle stays -1 until a grid tap or an id reply picks a face, so tapping set with no
            // selection only shows the no_set toast.
            if (nStyle >= 0) {
                Log.d(TAG, "select : " + nStyle);

                // Selection index n (0 to 5) maps to raw resource watch_face_(n+1); for example,
                // nStyle 2 sends R.raw.watch_face_3.
                int  nResource = 0;
                switch (nStyle) {
                case 0:
                    nResource = R.raw.watch_face_1;
                    break;
                case 1:
                    nResource = R.raw.watch_face_2;
                    break;
                case 2:
                    nResource = R.raw.watch_face_3;
                    break;
                case 3:
                    nResource = R.raw.watch_face_4;
                    break;
                case 4:
                    nResource = R.raw.watch_face_5;
                    break;
                case 5:
                    nResource = R.raw.watch_face_6;
                    break;
                default:
                    break;
                }

                MessageEvent msgEvent = new MessageEvent(MessageEvent.MSG_ID_SEND_IMAGE);
                msgEvent.putInt("KEY_DATA", nResource);
                EventBusManager.postMsgEvent(msgEvent);

        		Log.d(TAG, "setWatchImgsendImgEvent");
        		dialog.show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_set), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        default:
            break;
        }
    }
    
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent msgEvent) {
    	switch (msgEvent.getMessageId()) {
        case MessageEvent.MSG_ID_SET_WATCH_SUCCESS:
            dialog.dismiss();
        	break;
        case MessageEvent.MSG_ID_SET_WATCH_FAIL:
            dialog.dismiss();

            // After a failed upload, if WearableManager reports it is available, a device connect
            // request is posted carrying its current LE remote device.
            if (WearableManager.getInstance().isAvailable()){
                MessageEvent msg = new MessageEvent(MessageEvent.MSG_ID_DEV_CONNECT);
                msg.putParcelable("KEY_DATA", WearableManager.getInstance().getLERemoteDevice());
                EventBusManager.postMsgEvent(msg);
            }
        	break;
        case MessageEvent.MSG_ID_GET_ID_SUCCESS:
        	// The character at index 6 of the returned string is read as the face number 1 to 6,
        	// and the selection index is one lower. For example, "3" there selects index 2.
        	String watchface_key = msgEvent.getString("KEY_DATA", "");
        	int nChoice = Integer.valueOf(watchface_key.substring(6, 7));

            // Each pass clears slot i and then sets the chosen slot again, so after the loop only
            // the chosen slot holds 1. For nChoice 2, pass 1 clears slot 1 but sets it again at
            // once, and every other pass leaves its own slot at 0. A number outside 1 to 6 clears
            // every slot and leaves nStyle unchanged.
            for (int i = 0; i < listChoice.size(); i++) {
                listChoice.set(i, 0);
                switch (nChoice) {
                case 1:
                    listChoice.set(0, 1);
                    nStyle = 0;
                    break;
                case 2:
                    listChoice.set(1, 1);
                    nStyle = 1;
                    break;
                case 3:
                    listChoice.set(2, 1);
                    nStyle = 2;
                    break;
                case 4:
                    listChoice.set(3, 1);
                    nStyle = 3;
                    break;
                case 5:
                    listChoice.set(4, 1);
                    nStyle = 4;
                    break;
                case 6:
                    listChoice.set(5, 1);
                    nStyle = 5;
                    break;
                default:
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        	break;
        case MessageEvent.MSG_ID_GET_ID_FAIL:
        	// With no known current face the set text is hidden; a later grid tap makes it visible
        	// again.
        	mTextSet.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.getWatchIdFail), Toast.LENGTH_SHORT).show();
        	break;
		default:
			break;
		}
    }
    
    private void init(View newLayout) {

    	// Both lists must exist before the adapter is built, because the adapter keeps these same
    	// list objects.
    	prepareList();
    	
        // An indeterminate dialog with the uploading message; it is shown only from onClick.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("");
        dialog.setMessage(getResources().getString(R.string.uploading));
        dialog.setIndeterminate(true);
    	
        mAdapter = new GridviewAdapter(getActivity(), listFace, listChoice);
        gridView = (GridView) newLayout.findViewById(R.id.gridView);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one slot ends up as 1, the tapped position, which also becomes nStyle.
                for (int i = 0; i < listChoice.size(); i++) {
                    if (i == position) {
                        listChoice.set(i, 1);
                        nStyle = position;
                    } else {
                        listChoice.set(i, 0);
                    }
                }

                // mTextSet is assigned later in init, but this code runs only on a tap, after init
                // has finished.
                if (mTextSet.getVisibility() == View.GONE) {
                    mTextSet.setVisibility(View.VISIBLE);
                }

                mAdapter.notifyDataSetChanged();
            }
        });

        mTextSet = (TextView) newLayout.findViewById(R.id.text_set);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);

        btn_back.setOnClickListener(this);
        mTextSet.setOnClickListener(this);

        // Asks for the face currently in use; the reply preselects it in the grid.
        MessageEvent msgEvent = new MessageEvent(MessageEvent.MSG_ID_GET_ID);
        EventBusManager.postMsgEvent(msgEvent);
    }

    public void prepareList(){
        listFace = new ArrayList<Integer>();

        // The order of these drawables defines grid positions 0 to 5, which line up with the
        // watch_face raw resources in onClick and the face numbers in the id reply.
        listFace.add(R.drawable.watch_1);
        listFace.add(R.drawable.watch_2);
        listFace.add(R.drawable.watch_3);
        listFace.add(R.drawable.watch_4);
        listFace.add(R.drawable.watch_5);
        listFace.add(R.drawable.watch_6);

        listChoice = new ArrayList<Integer>();

        // One 0 per face, so nothing is selected at first.
        listChoice.add(0);
        listChoice.add(0);
        listChoice.add(0);
        listChoice.add(0);
        listChoice.add(0);
        listChoice.add(0);
    }

    // Change fragment
    protected void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Zero animation resources mean no transition, and the replaced fragment is not added to
        // the back stack.
        transaction.setCustomAnimations(0,
                0,
                0,
                0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * Binds each grid cell from the shared lists: the face image comes from listFace and a
     * background marking the selection comes from listChoice.
     */
    class GridviewAdapter extends BaseAdapter {

        private ArrayList<Integer> listFace;
        private ArrayList<Integer> listChoice;

        private Activity           activity;

        public GridviewAdapter(Activity activity, ArrayList<Integer> listFace,
                ArrayList<Integer> listChoice) {
            this.listFace = listFace;
            this.listChoice = listChoice;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // The cell count follows listFace, so listChoice needs at least as many entries for
            // getView's lookup.
            return listFace.size();
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflator = activity.getLayoutInflater();
            ViewHolder view;

            // New cells get a ViewHolder stored as the tag, and recycled cells reuse it instead of
            // looking the views up again.
            if (convertView == null) {
                view = new ViewHolder();
                convertView = inflator.inflate(R.layout.gridview_row, null);

                view.imgViewFace = (ImageView) convertView
                        .findViewById(R.id.img_watch);
                view.imageViewBg = (ImageView) convertView
                        .findViewById(R.id.img_watch_bg);

                convertView.setTag(view);
            } else {
                view = (ViewHolder) convertView.getTag();
            }

            view.imgViewFace.setImageResource(listFace.get(position));

            // A 0 draws watch_none and any other value draws watch_choice.
            if (listChoice.get(position) == 0) {
                view.imageViewBg.setImageResource(R.drawable.watch_none);
            } else {
                view.imageViewBg.setImageResource(R.drawable.watch_choice);
            }
            return convertView;
        }

        public class ViewHolder {

            public ImageView imgViewFace;
            public ImageView imageViewBg;
        }
    }
}
