/*
 * Shows the four daily targets (steps, distance, calories, sleep) as a list, lets the user change
 * them through a picker hosted by MainActivity, and saves them locally and to the server. The
 * values live in mStrValue, which the adapter shares by reference. init fills it from
 * MySharedPreferences, each picker result arrives as a MessageEvent that overwrites one slot and
 * refreshes the list, and Save reads it back. Row position, array index and picker type line up,
 * with the type equal to the position plus one. Going back, by key or button, replaces the content
 * with a new SettingsFragment.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.ZeApplication;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class GoalFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = GoalFragment.class.getSimpleName();
    /**
     * Picker types passed to MainActivity.ShowPicker; each equals the matching list row position
     * plus one.
     */
    public static final int TYPE_STEP = 1;
    public static final int TYPE_DISTANCE = 2;
    public static final int TYPE_CALORIES = 3;
    public static final int TYPE_SLEEP = 4;

    private ListView list_goal = null;
    private MyAdapter myAdapter = null;
    private MainActivity mainActivity;

    /**
     * Current targets as text: index 0 is steps, 1 distance, 2 calories and 3 sleep. The same
     * array object is handed to MyAdapter, so a write here shows in the list once
     * notifyDataSetChanged runs.
     */
    private String mStrValue[] = new String[4];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_goal, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fragment is registered only while started, so picker results posted while it is
        // stopped are not delivered here.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBusManager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus to receive key events, including Back,
        // through the listener below.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back navigates, so one press replaces the fragment once.
                // Every other key falls through to default handling. The picker is closed first,
                // as the back button does.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    mainActivity.ClosePicker();
                    changeFragment(new SettingsFragment());
                    return true;
                } else
                    return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_save:
                onClickSaveButton();
                break;
        }
    }

    /**
     * Takes the same steps as the Back key handler in onResume.
     */
    private void onClickBackButton() {
        mainActivity.ClosePicker();
        changeFragment(new SettingsFragment());
    }

    /**
     * Saves the targets in three places, in this order: preferences, the cached profile string,
     * then the server. The local writes happen before the request, so they remain even if the
     * request fails. The settings screen is shown only after a successful response.
     */
    private void onClickSaveButton() {
        mainActivity.showSaveProgress();

        mainActivity.ClosePicker();

        // The stored goal value is reset to 0 when steps, distance or calories differ from the
        // stored ones. A change to sleep alone does not reset it.
        if (MySharedPreferences.GetStep(getActivity()) != Integer.valueOf(mStrValue[0]) ||
                MySharedPreferences.GetDistance(getActivity()) != Integer.valueOf(mStrValue[1]) ||
                MySharedPreferences.GetCalories(getActivity()) != Integer.valueOf(mStrValue[2])) {
            MySharedPreferences.SetGoal(getActivity(), 0);
        }

        MySharedPreferences.SetStep(getActivity(), Integer.valueOf(mStrValue[0]));
        MySharedPreferences.SetDistance(getActivity(), Integer.valueOf(mStrValue[1]));
        MySharedPreferences.SetCalories(getActivity(), Integer.valueOf(mStrValue[2]));
        MySharedPreferences.SetSleep(getActivity(), Integer.valueOf(mStrValue[3]));

        // The stored profile is parsed, given the new targets and written back, so the cached copy
        // matches what is sent to the server.
        ZrMemberInfo zrMemberInfo = ZrMemberInfo.parse(MySharedPreferences.GetProfile(getActivity()));
        zrMemberInfo.steptarget = mStrValue[0];
        zrMemberInfo.distancetarget = mStrValue[1];
        zrMemberInfo.calorietarget = mStrValue[2];
        zrMemberInfo.sleeptarget = mStrValue[3];
        MySharedPreferences.SetProfile(getActivity(), zrMemberInfo.toString());

        try {
            // Sends every profile field, including the four targets just set, in a single update
            // call; the result comes back through the listener below.
            ZrHttpClient.getInstance().updateOrCreateUserProfile("4",
                    zrMemberInfo.password,
                    zrMemberInfo.email,
                    zrMemberInfo.displayname,
                    zrMemberInfo.surname,
                    zrMemberInfo.givenname,
                    zrMemberInfo.gender,
                    zrMemberInfo.height,
                    zrMemberInfo.heightunit,
                    zrMemberInfo.weight,
                    zrMemberInfo.weightunit,
                    zrMemberInfo.birthday,
                    zrMemberInfo.country,
                    zrMemberInfo.lang,
                    zrMemberInfo.city,
                    zrMemberInfo.zip,
                    zrMemberInfo.fburl,
                    zrMemberInfo.twitterurl,
                    zrMemberInfo.stridelen,
                    zrMemberInfo.runninglen,
                    zrMemberInfo.actcoefficient,
                    zrMemberInfo.steptarget,
                    zrMemberInfo.distancetarget,
                    zrMemberInfo.calorietarget,
                    zrMemberInfo.encrypted,
                    zrMemberInfo.thumbnailfile,
                    zrMemberInfo.sleeptarget,
                    zrMemberInfo.wechaturl,
                    new ZrHttpClient.IZrHttpClientListener() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse : " + response);
                            // The fragment may be detached by the time the response arrives;
                            // getActivity() is then null, and no toast or navigation happens.
                            if (getActivity() != null) {
                                // The toast and the fragment replacement are posted through
                                // runOnUiThread, which runs them at once if already on the UI
                                // thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(),
                                                getResources().getString(R.string.goal_save),
                                                Toast.LENGTH_SHORT).show();
                                        //move to previous fragment
                                        changeFragment(new SettingsFragment());
                                    }
                                });
                                mainActivity.dismissProgress();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // On error the screen stays as it is, with the values already saved
                            // locally; only the progress indicator is dismissed.
                            Log.w(TAG, "onError : " + message);
                            mainActivity.dismissProgress();
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles picker results posted on the event bus. It stores the KEY_DATA value, or an empty
     * string, in the slot for that target and redraws the list.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_STEP_TARGET:
                mStrValue[0] = event.getString("KEY_DATA", "");
                myAdapter.notifyDataSetChanged();
                break;
            case MessageEvent.MSG_ID_DISTANCE_TARGET:
                mStrValue[1] = event.getString("KEY_DATA", "");
                myAdapter.notifyDataSetChanged();
                break;
            case MessageEvent.MSG_ID_CALORIES_TARGET:
                mStrValue[2] = event.getString("KEY_DATA", "");
                myAdapter.notifyDataSetChanged();
                break;
            case MessageEvent.MSG_ID_SLEEP_TARGET:
                mStrValue[3] = event.getString("KEY_DATA", "");
                myAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Loads the stored targets into mStrValue, sends the derived picker positions to MainActivity,
     * then wires up the list and the buttons.
     */
    private void init(View newLayout) {
        mStrValue[0] = String.valueOf(MySharedPreferences.GetStep(getActivity()));
        mStrValue[1] = String.valueOf(MySharedPreferences.GetDistance(getActivity()));
        mStrValue[2] = String.valueOf(MySharedPreferences.GetCalories(getActivity()));
        mStrValue[3] = String.valueOf(MySharedPreferences.GetSleep(getActivity()));

        // The host activity is cast to MainActivity; all picker and progress calls go through this
        // reference.
        mainActivity = (MainActivity) getActivity();

        if (!mStrValue[0].equals("") && !mStrValue[1].equals("") && !mStrValue[2].equals("") && !mStrValue[3].equals("")) {
            // Steps are divided by 1000 and calories by 50, then one is subtracted from each;
            // distance and sleep pass unchanged. For example, 10000 steps gives 9 and 300 calories
            // gives 5. Integer division drops remainders, so 10500 steps also gives 9.
            int nGoal[] = {Integer.valueOf(mStrValue[0]) / 1000 - 1, Integer.valueOf(mStrValue[1]), Integer.valueOf(mStrValue[2]) / 50 - 1, Integer.valueOf(mStrValue[3])};
            mainActivity.setGoalPosition(nGoal);
        }

        list_goal = (ListView) newLayout.findViewById(R.id.list_goal);
        myAdapter = new MyAdapter(getActivity(), mStrValue);
        list_goal.setAdapter(myAdapter);
        list_goal.setOnItemClickListener(listener);

        Button btn_save = (Button) newLayout.findViewById(R.id.btn_save);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    /**
     * Replaces the content frame with no animation and without adding to the back stack, which is
     * why Back is handled by the key listener instead.
     */
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row opens the picker for its own target; the picked value comes back through
            // onEventMainThread.
            switch (position) {
                case 0:
                    mainActivity.ShowPicker(TYPE_STEP);
                    break;
                case 1:
                    mainActivity.ShowPicker(TYPE_DISTANCE);
                    break;
                case 2:
                    mainActivity.ShowPicker(TYPE_CALORIES);
                    break;
                case 3:
                    mainActivity.ShowPicker(TYPE_SLEEP);
                    break;
            }
        }
    };

    /**
     * Four fixed rows. getItem and getItemId carry no data, so click handling relies on the
     * position alone.
     */
    class MyAdapter extends BaseAdapter {

        private Context context = null;
        private LayoutInflater myInflater;
        /**
         * Row titles in the same order as mStrValue and the icon switch in getView.
         */
        private String strings[] = {getResources().getString(R.string.steps), getResources().getString(R.string.distance),
                getResources().getString(R.string.calories), getResources().getString(R.string.sleep)};
        private String strValue[] = null;

        public MyAdapter(Context context, String strValue[]) {
            this.context = context;
            myInflater = LayoutInflater.from(context);
            this.strValue = strValue;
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

            // A new row is inflated once and its views are cached in a ViewTag; a recycled row
            // reuses that tag instead of looking its views up again.
            if (null == convertView) {
                convertView = myInflater.inflate(R.layout.list_goal, null);

                viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.img_icon),
                        (TextView) convertView.findViewById(R.id.text_title),
                        (TextView) convertView.findViewById(R.id.text_value));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            switch (position) {
                case 0:
                    viewTag.icon.setImageResource(R.drawable.goal_step);
                    break;
                case 1:
                    viewTag.icon.setImageResource(R.drawable.goal_distance);
                    break;
                case 2:
                    viewTag.icon.setImageResource(R.drawable.goal_calories);
                    break;
                case 3:
                    viewTag.icon.setImageResource(R.drawable.goal_sleep);
                    break;
            }

            viewTag.title.setText(strings[position]);
            // The value text is read from the shared array on every bind, so refreshed values
            // appear without a new adapter.
            viewTag.value.setText(strValue[position]);

            return convertView;
        }

        class ViewTag {
            ImageView icon;
            TextView title;
            TextView value;

            public ViewTag(ImageView icon, TextView title, TextView value) {
                this.icon = icon;
                this.title = title;
                this.value = value;
            }
        }
    }
}
