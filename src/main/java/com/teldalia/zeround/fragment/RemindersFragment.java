/*
 * Shown when no reminders are saved. On creation, if the watch is available, it clears the watch's
 * reminders under a progress dialog, which the clear-success event dismisses. The add row opens
 * ReminderAddFragment only while the watch is available.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

/**
 * 功能描述：提醒界面
 */
public class RemindersFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in init only when the watch is available, the same case in which the clear is
     * posted.
     */
    private MainActivity mainActivity; //主界面

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View layout = inflater.inflate(R.layout.fragment_reminders, container, false);
        // The status bar color can only be set from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            // 黑色状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xff000000);
        }
        init(layout);

        return layout;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registered only while started, so the clear-success reply is handled while this screen
        // is shown.
        EventBusManager.register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBusManager.unregister(this);
    }

    public void onEventMainThread(MessageEvent event){
        switch(event.getMessageId()){
            case MessageEvent.MSG_ID_CLEAR_REMINDER_SUCCESS:
                // Closes the progress dialog opened in init; no list is sent afterwards, so the
                // watch is left without reminders.
                mainActivity.dismissProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_add_reminder:
                // With no watch connection a toast is shown instead of opening the add screen.
                if((WearableManager.getInstance().isAvailable())) {
                    changeFragment(new ReminderAddFragment());
                }
                else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_watch), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void init(View layout){
        RelativeLayout rl_add_reminder = (RelativeLayout) layout.findViewById(R.id.rl_add_reminder);

        rl_add_reminder.setOnClickListener(this);

        // Clearing here removes reminders left on the watch once the saved list is empty.
        if((WearableManager.getInstance().isAvailable())) {
            mainActivity = (MainActivity) getActivity();
            mainActivity.showProgress();
            MessageEvent msg = new MessageEvent(MessageEvent.MSG_ID_CLEAR_REMINDER);
            EventBusManager.postMsgEvent(msg);
        }
    }

    /**
     * Swaps content_frame with no animation and adds nothing to the back stack.
     */
    protected void changeFragment(Fragment targetFragment){
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.replace(R.id.content_frame, targetFragment);
        fragmentTransaction.commit();
    }
}
