/*
 * Shows the reminders saved in shared preferences as a list, where each one can be switched on or
 * off, and in edit mode deleted or opened for editing, and new ones can be added. init parses the
 * saved string into zrReminderListGroup, and the adapter displays that object's own data list, so
 * changes made to the list appear after notifyDataSetChanged. Changes reach the watch through the
 * event bus: a MSG_ID_CLEAR_REMINDER post shows a progress dialog, and the
 * MSG_ID_CLEAR_REMINDER_SUCCESS handler then dismisses it and posts MSG_ID_SET_REMINDER with the
 * whole list. The text_edit button toggles bMode, and saving writes the list back to preferences
 * before the watch is updated.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.apk.wible.WiDATATYPE.REMINDERTYPE;
import com.teldalia.apk.wible.WiDATATYPE.REPEATTYPE;
import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.client.json.ZrReminderInfoGroup;
import com.teldalia.zeround.client.json.ZrReminderListGroup;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 功能描述：编辑提醒界面
 */
public class ReminderEditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in init and used for showProgress before each clear and for dismissProgress when the
     * clear succeeds.
     */
    private MainActivity mainActivity; //主界面
    private ListView list_reminder = null; //ListView
    /**
     * Created in init over zrReminderListGroup.data, so every removal or flag change on that list
     * needs notifyDataSetChanged to redraw.
     */
    private MyAdapter myAdapter = null; //适配器
    private TextView text_edit = null; //编辑（保存）
    private RelativeLayout rl_add_reminder; //添加提醒
    /**
     * False is the normal view with on/off switches. True is edit mode, where text_edit reads
     * save, the add row is hidden and rows show delete and arrow icons.
     */
    private boolean bMode = false; //模式

    /**
     * In-memory copy of the saved list. Deletions change only this copy until Save, but switch
     * toggles write it to preferences at once.
     */
    private ZrReminderListGroup zrReminderListGroup; //提醒列表信息

    /**
     * Total number of weekday bits over all listed reminders, computed in init and lowered as
     * reminders are deleted. Adding is refused at 20 or more, e.g. three reminders on 7, 7 and 6
     * days give 20.
     */
    private int nReminderCount = 0; //提醒数量

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View layout = inflater.inflate(R.layout.fragment_reminder_edit, container, false);
        // init must run before the view is returned, because it fills the list and may already
        // start clearing the watch.
        init(layout);

        return layout;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registered only while started, so clear replies that arrive after onStop are not handled
        // here.
        EventBusManager.register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press of back, which delivers both a down and
                // an up event, changes the screen once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    int count = 0;
                    // The count comes from the saved preferences, not from zrReminderListGroup, so
                    // deletions not yet saved in edit mode do not change which screen follows.
                    if (!MySharedPreferences.GetReminderListGroup(getActivity()).equals("")) {
                        ZrReminderListGroup zrReminderListGroup = ZrReminderListGroup.parse(MySharedPreferences.GetReminderListGroup(getActivity()));
                        count = zrReminderListGroup.data.size();
                    }
                    // A new ReminderEditFragment rebuilds from the saved list, so back in edit
                    // mode leaves edit mode and drops unsaved changes; with nothing saved it goes
                    // to RemindersFragment instead.
                    if(count > 0)
                        changeFragment(new ReminderEditFragment());
                    else
                        changeFragment(new RemindersFragment());
                    // Returning true consumes the key, so the activity does not also handle back.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called on the main thread for bus posts while registered, and it completes the
     * clear-then-set sequence begun by init, Save or turning a switch off.
     */
    public void onEventMainThread(MessageEvent event){
        switch(event.getMessageId()){
            case MessageEvent.MSG_ID_CLEAR_REMINDER_SUCCESS:
                mainActivity.dismissProgress();
                // With an empty list nothing is sent, so the watch stays cleared.
                if(zrReminderListGroup.data.size() > 0) {
                    MessageEvent msg = new MessageEvent(MessageEvent.MSG_ID_SET_REMINDER);
                    // KEY_DATA carries the same toString form that is stored in preferences.
                    msg.putString("KEY_DATA", zrReminderListGroup.toString());
                    EventBusManager.postMsgEvent(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_edit:
                // In edit mode this click is Save; in normal mode it enters edit mode.
                if(bMode){
                    MySharedPreferences.SetReminderListGroup(getActivity(), zrReminderListGroup.toString());
                    // With no reminders left the screen switches to RemindersFragment, which
                    // clears the watch. Otherwise the watch is cleared (1052) under a progress
                    // dialog, and the 1053 reply writes the list.
                    if(zrReminderListGroup.data.size() == 0){
                        changeFragment(new RemindersFragment());
                        break;
                    }
                    else {
                        MySharedPreferences.SetReminderListGroup(getActivity(), zrReminderListGroup.toString());
                        mainActivity.showProgress();
                        MessageEvent msg = new MessageEvent(MessageEvent.MSG_ID_CLEAR_REMINDER);
                        EventBusManager.postMsgEvent(msg);
                        // After a successful save the screen returns to normal mode and the add
                        // row reappears.
                        text_edit.setText(getResources().getString(R.string.edit));
                        bMode = false;
                        rl_add_reminder.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // Edit mode can be entered only while the watch is available; otherwise a
                    // toast is shown and bMode stays false.
                    if((WearableManager.getInstance().isAvailable())) {
                        text_edit.setText(getResources().getString(R.string.save));
                        bMode = true;
                        rl_add_reminder.setVisibility(View.GONE);
                    }
                    else{
                        Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_watch), Toast.LENGTH_SHORT).show();
                    }
                }
                // Rows rebind so delete icons, arrows and switches match the new mode; the
                // empty-list branch breaks before this because the fragment is replaced.
                myAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_add_reminder:
                // The watch check comes first, so with no connection the limit is not checked at
                // all.
                if ((WearableManager.getInstance().isAvailable())) {
                    if (nReminderCount >= 20)
                        Toast.makeText(getActivity(), getResources().getString(R.string.reminder_under), Toast.LENGTH_SHORT).show();
                    else
                        changeFragment(new ReminderAddFragment());
                }
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_watch), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Row clicks do nothing outside edit mode. In edit mode the row's list index is passed as
     * KEY_ID to ReminderAddFragment.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?>adapterView, View view, int position, long id) {
            if(bMode) {
                Bundle args = new Bundle();
                args.putInt("KEY_ID", position);

                ReminderAddFragment reminderAddFragment = new ReminderAddFragment();
                reminderAddFragment.setArguments(args);
                changeFragment(reminderAddFragment);
            }
        }
    };

    private void init(View layout){
        mainActivity = (MainActivity) getActivity();
        text_edit = (TextView) layout.findViewById(R.id.text_edit);
        text_edit.setOnClickListener(this);
        list_reminder = (ListView) layout.findViewById(R.id.list_reminder);
        // The parsed list is the same object later shared with the adapter and edited by Save,
        // delete and the switches.
        zrReminderListGroup = ZrReminderListGroup.parse(MySharedPreferences.GetReminderListGroup(getActivity()));

        // Sums the weekday bits of every reminder, e.g. entries with weekday 127 and 3 give 7 + 2
        // = 9.
        for(int i = 0; i < zrReminderListGroup.data.size(); i++){
            nReminderCount += GetReminderWeek(zrReminderListGroup.data.get(i).weekday);
        }

        // Each time the view is built the watch is cleared (1052), and the 1053 reply sends the
        // full saved list, so no slot of an edited or deleted reminder is left.
        if(zrReminderListGroup.data.size() > 0) {
            mainActivity.showProgress();
            MessageEvent msg = new MessageEvent(MessageEvent.MSG_ID_CLEAR_REMINDER);
            EventBusManager.postMsgEvent(msg);
        }

        // The adapter keeps the reference to zrReminderListGroup.data, not a copy, so removals in
        // the delete listener show up in it directly.
        myAdapter = new MyAdapter(getActivity(), zrReminderListGroup.data);
        list_reminder.setAdapter(myAdapter);

        list_reminder.setOnItemClickListener(listener);

        rl_add_reminder = (RelativeLayout) layout.findViewById(R.id.rl_add_reminder);
        rl_add_reminder.setOnClickListener(this);
    }

    /**
     * The transaction is not added to the back stack, so back navigation from here is handled by
     * the key listener set in onResume.
     */
    protected void changeFragment(Fragment targetFragment){
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.replace(R.id.content_frame, targetFragment);
        fragmentTransaction.commit();
    }

    // 计算一周内设置提醒的天数（按位统计）
    private int GetReminderWeek(int nWeek){
        // Subtracts 64, 32, 16, 8, 4, 2 and 1 in turn and counts each one that fits, which for 0
        // to 127 is the number of set bits; e.g. 85 → 21 → 5 → 1 → 0 counts 4, and 0 gives 0.
        int nCount = 0, nWeekDay = nWeek;

        if (nWeekDay >= 64){
            nWeekDay -= 64;
            nCount ++;
        }
        if (nWeekDay >= 32){
            nWeekDay -= 32;
            nCount ++;
        }
        if (nWeekDay >= 16){
            nWeekDay -= 16;
            nCount ++;
        }
        if (nWeekDay >= 8){
            nWeekDay -= 8;
            nCount ++;
        }
        if (nWeekDay >= 4){
            nWeekDay -= 4;
            nCount ++;
        }
        if (nWeekDay >= 2){
            nWeekDay -= 2;
            nCount ++;
        }
        if(nWeekDay >= 1){
            nWeekDay -= 1;
            nCount ++;
        }

        return nCount;
    }

    /**
     * Uses the same subtraction as GetReminderWeek, but marks which bit was set: value 1 is Monday
     * and value 64 is Sunday.
     */
    private String GetReminderWeekString(int nWeek){
        String strWeek = "";
        int nWeekDay = nWeek;
        boolean[] isWeek = new boolean[7];

        if (nWeekDay >= 64){
            nWeekDay -= 64;
            isWeek[6] = true;
        }
        if (nWeekDay >= 32){
            nWeekDay -= 32;
            isWeek[5] = true;
        }
        if (nWeekDay >= 16){
            nWeekDay -= 16;
            isWeek[4] = true;
        }
        if (nWeekDay >= 8){
            nWeekDay -= 8;
            isWeek[3] = true;
        }
        if (nWeekDay >= 4){
            nWeekDay -= 4;
            isWeek[2] = true;
        }
        if (nWeekDay >= 2){
            nWeekDay -= 2;
            isWeek[1] = true;
        }
        if(nWeekDay >= 1){
            nWeekDay -= 1;
            isWeek[0] = true;
        }

        // Names are added in order from Monday to Sunday, each followed by a space, e.g. 65 sets
        // isWeek[0] and isWeek[6] and gives the Monday then the Sunday text; 0 gives an empty
        // string.
        for(int i = 0; i < isWeek.length; i++){
            if(isWeek[i]){
                switch(i){
                    case 0:
                        strWeek += getResources().getString(R.string.mon) + " ";
                        break;
                    case 1:
                        strWeek += getResources().getString(R.string.tues) + " ";
                        break;
                    case 2:
                        strWeek += getResources().getString(R.string.wed) + " ";
                        break;
                    case 3:
                        strWeek += getResources().getString(R.string.thur) + " ";
                        break;
                    case 4:
                        strWeek += getResources().getString(R.string.fri) + " ";
                        break;
                    case 5:
                        strWeek += getResources().getString(R.string.sat) + " ";
                        break;
                    case 6:
                        strWeek += getResources().getString(R.string.sun) + " ";
                        break;
                    default:
                        break;
                }
            }
        }

        return strWeek;
    }

    private String DateToTime(Date date){
        // HH gives 24-hour time, e.g. a reminder at 7:05 pm reads 19:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String dateString;

        dateString = sdf.format(date);

        return dateString;
    }

    private String DateToDay(Date date){
        SimpleDateFormat sdf;
        String dateString;

        // DATE_FORMAT_ASIA puts the year first, DATE_FORMAT_ENGLISH the month first, and any other
        // value the day first.
        switch(getDateFormatType()){
            case DATE_FORMAT_ASIA:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case DATE_FORMAT_ENGLISH:
                sdf = new SimpleDateFormat("MM/dd/yyyy");
                break;
            default:
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                break;
        }
        dateString = sdf.format(date);

        return dateString;
    }

    /**
     * Reads bMode and zrReminderListGroup from the enclosing fragment, so one adapter serves both
     * modes and row listeners change the fragment's list directly.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater myInflater; // 动态布局映射
        private Context context = null;
        private List<ZrReminderInfoGroup> reminderInfos = null;
        private boolean mode = false;

        public MyAdapter(Context context, List<ZrReminderInfoGroup> reminderInfos) {
            this.context = context;
            myInflater = LayoutInflater.from(context);
            this.reminderInfos = reminderInfos;
        }

        @Override
        public int getCount() {
            return reminderInfos.size();
        }

        /**
         * No item or id is given out; rows read reminderInfos by position, and clicks use only the
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            // A new row inflates its layout once and keeps its views in a ViewTag, while a
            // recycled row takes them back from its tag.
            if (convertView == null) {
                // 获得容器
                convertView = myInflater.inflate(R.layout.list_reminder, null);
                // 初始化组件
                viewTag = new ViewTag(
                        (ImageView) convertView.findViewById(R.id.img_delete)
                        , (ImageView) convertView.findViewById(R.id.img_icon)
                        , (TextView) convertView.findViewById(R.id.text_time)
                        , (TextView) convertView.findViewById(R.id.text_day)
                        , (ImageView) convertView.findViewById(R.id.img_switch)
                        , (ImageView) convertView.findViewById(R.id.img_arrow)
                );
                // 给converView设置标签
                convertView.setTag(viewTag);

            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            if(bMode){
                viewTag.img_arrow.setVisibility(View.VISIBLE);
                viewTag.img_delete.setVisibility(View.VISIBLE);
                viewTag.img_delete.setImageResource(R.drawable.reminder_remove);

                // The icon is chosen by comparing reminderType with each REMINDERTYPE value
                // converted through WiDATATYPE.ReminderTypeToInt.
                if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_SPORT))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_sport);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_SLEEP))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_sleep);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_EAT))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_eat);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_MEDICINE))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_medicine);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_WAKEUP))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_wake);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_MEETING))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_meeting);

                viewTag.text_time.setText(DateToTime(reminderInfos.get(position).date));

                // Weekly reminders list their weekdays and one-time reminders show their date.
                if(reminderInfos.get(position).repeatType == WiDATATYPE.RepeatTypeToInt(REPEATTYPE.REPEAT_EVERYWEEK))
                    viewTag.text_day.setText(GetReminderWeekString(reminderInfos.get(position).weekday));
                else if(reminderInfos.get(position).repeatType == WiDATATYPE.RepeatTypeToInt(REPEATTYPE.REPEAT_NEVER))
                    viewTag.text_day.setText(DateToDay(reminderInfos.get(position).date));

                // Clearing the bitmap hides the on/off switch while deleting is possible.
                viewTag.img_switch.setImageBitmap(null);
                viewTag.img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The weekday bits are subtracted before the entry is removed, because
                        // after remove the same index points at the next reminder.
                        nReminderCount -= GetReminderWeek(zrReminderListGroup.data.get(position).weekday);
                        zrReminderListGroup.data.remove(position);
                        // The deletion is not saved or sent to the watch here; that happens when
                        // Save is pressed.
                        myAdapter.notifyDataSetChanged();
                    }
                });
            }
            else{
                viewTag.img_arrow.setVisibility(View.GONE);
                // In normal mode the delete icon is gone, so rows can only be switched on or off.
                viewTag.img_delete.setVisibility(View.GONE);
                if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_SPORT))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_sport);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_SLEEP))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_sleep);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_EAT))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_eat);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_MEDICINE))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_medicine);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_WAKEUP))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_wake);
                else if(reminderInfos.get(position).reminderType == WiDATATYPE.ReminderTypeToInt(REMINDERTYPE.REMIND_MEETING))
                    viewTag.img_icon.setImageResource(R.drawable.reminder_meeting);

                viewTag.text_time.setText(DateToTime(reminderInfos.get(position).date));

                if(reminderInfos.get(position).repeatType == WiDATATYPE.RepeatTypeToInt(REPEATTYPE.REPEAT_EVERYWEEK))
                    viewTag.text_day.setText(GetReminderWeekString(reminderInfos.get(position).weekday));
                else if(reminderInfos.get(position).repeatType == WiDATATYPE.RepeatTypeToInt(REPEATTYPE.REPEAT_NEVER))
                    viewTag.text_day.setText(DateToDay(reminderInfos.get(position).date));

                // flag is the reminder's on/off state and picks the switch image.
                if(reminderInfos.get(position).flag)
                    viewTag.img_switch.setImageResource(R.drawable.switch_open);
                else
                    viewTag.img_switch.setImageResource(R.drawable.switch_close);

                viewTag.img_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if((WearableManager.getInstance().isAvailable())) {
                            // Turning off saves and clears the watch, and the clear-success
                            // handler then sends the whole list, including this reminder with flag
                            // false.
                            if (zrReminderListGroup.data.get(position).flag) {
                                zrReminderListGroup.data.get(position).flag = false;
                                MySharedPreferences.SetReminderListGroup(getActivity(), zrReminderListGroup.toString());
                                mainActivity.showProgress();
                                MessageEvent msg = new MessageEvent(MessageEvent.MSG_ID_CLEAR_REMINDER);
                                EventBusManager.postMsgEvent(msg);

                                myAdapter.notifyDataSetChanged();
                            } else {
                                // Turning on saves and sends the whole list at once, with no clear
                                // first and no progress dialog.
                                zrReminderListGroup.data.get(position).flag = true;
                                MySharedPreferences.SetReminderListGroup(getActivity(), zrReminderListGroup.toString());
                                MessageEvent msg = new MessageEvent(MessageEvent.MSG_ID_SET_REMINDER);
                                msg.putString("KEY_DATA", zrReminderListGroup.toString());
                                EventBusManager.postMsgEvent(msg);
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                        else{
                            Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_watch), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return convertView;
        }

        // 组件集合，对应list_reminder.xml中的控件
        class ViewTag {
            /**
             * Holds the row's views after the first lookup, so recycled rows skip findViewById.
             */
            ImageView img_delete;
            ImageView img_icon;
            TextView text_time;
            TextView text_day;
            ImageView img_switch;
            ImageView img_arrow;


            public ViewTag(ImageView img_delete, ImageView img_icon, TextView text_time, TextView text_day, ImageView img_switch, ImageView img_arrow){
                this.img_delete = img_delete;
                this.img_icon = img_icon;
                this.text_time = text_time;
                this.text_day = text_day;
                this.img_switch = img_switch;
                this.img_arrow = img_arrow;
            }
        }
    }

}
