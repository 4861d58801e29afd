/*
 * MyAdapter fills a two-row list whose positions are the SOUND and WEATHER constants. Row taps,
 * the back button and the Back key all go through changeFragment, which swaps the fragment shown
 * in content_frame with no animation. The key listener is attached in onResume, so it is set again
 * each time the fragment comes back.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import android.widget.Toast;

import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround.R;

/**
 * Advanced settings list, opened from Settings: Sound (the watch's ring mode, needs the watch
 * connected) and Weather. Back returns to Settings.
 */
public class AdvancedSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Row positions. They must match the order of titles and icons in MyAdapter, or a tap opens
     * the wrong screen.
     */
    private final int SOUND = 0;
    private final int WEATHER = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_advanced_settings, container, false);
        ListView list_advanced = (ListView) newLayout.findViewById(R.id.list_advanced);
        list_advanced.setAdapter(new MyAdapter(inflater));
        list_advanced.setOnItemClickListener(listener);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view has to take focus, or the key listener never receives the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // setOnKeyListener replaces any earlier listener, so repeated resumes never stack
        // handlers.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back switches screens, so one press changes the fragment
                // once; every other key returns false and goes on to the usual handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new SettingsFragment());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            changeFragment(new SettingsFragment());
        }
    }

    /**
     * Positions other than the two constants fall through and do nothing.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case SOUND:
                    // The sound screen reads the ring mode from the watch as it opens.
                    if (WearableManager.getInstance().isAvailable()) {
                        changeFragment(new SoundFragment());
                    } else {
                        // Without a connected watch the list stays in place and only the toast
                        // appears.
                        Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
                    }
                    break;
                case WEATHER:
                    changeFragment(new WeatherFragment());
                    break;
            }
        }
    };

    /**
     * The transaction is not added to the back stack, so the replaced fragment is dropped. commit
     * schedules the swap on the main thread rather than running it at once.
     */
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // All four animation ids are 0, so the swap shows no transition.
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * The rows, in the order of SOUND and WEATHER, in the Settings row layout.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Parallel arrays indexed by row position. getCount follows titles, so icons must keep the
         * same length.
         */
        private final int[] titles = {R.string.sound, R.string.weather};
        private final int[] icons = {android.R.drawable.ic_lock_silent_mode_off, android.R.drawable.ic_menu_day};
        private LayoutInflater myInflater;

        MyAdapter(LayoutInflater inflater) {
            myInflater = inflater;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are told apart by position alone; there are no item objects.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, with only their icon and title overwritten.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.list_setting, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(icons[position]);
            ((TextView) convertView.findViewById(R.id.text_title)).setText(titles[position]);
            return convertView;
        }
    }
}
