/*
 * Builds a switch list with three fixed rows (anti-lost alert, call service, SMS service) followed
 * by one row per installed non-system app, and applies each switch tap at once. onCreateView
 * creates the lists and adapter through init, then onViewCreated fills the app list from the
 * package manager and redraws. The adapter and the switch handlers share mPersonalAppList, so any
 * list row at position 3 or above is app entry position minus 3. Toggling an app row writes to
 * IgnoreList and BlockList. Toggling a service row starts or stops it on ZeService and saves the
 * choice in MySharedPreferences.
 */
package com.teldalia.zeround.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.teldalia.zeround.Utility.BlockList;
import com.teldalia.zeround.Utility.IgnoreList;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.bluetooth.AlertSettingReadWriter;
import com.teldalia.zeround.bluetooth.LocalPxpFmpController;
import com.teldalia.zeround.service.ZeService;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NotificationsFragment extends BaseFragment {
 /**
  * Keys of each app entry map. VIEW_ITEM_CHECKBOX holds a Boolean that is true when the package is
  * on neither the ignore list nor the block list.
  */
 private static final String VIEW_ITEM_ICON = "package_icon";
 private static final String VIEW_ITEM_TEXT = "package_text";
 private static final String VIEW_ITEM_NAME = "package_name";
 private static final String VIEW_ITEM_CHECKBOX = "package_switch";
/**
 * Preference key written with the same value as the alert preference whenever the anti-lost row is
 * toggled.
 */
public static final String DISCONNECT_WARNING_PREFERENCE = "disconnect_warning_preference";
 private static final String VIEW_ITEM_INDEX = "item_index";
 private final String TAG = NotificationsFragment.class.getSimpleName();
 private ListView list_notifications = null;
 private MyAdapter adapter = null;

 /**
  * App entries shown below the three fixed rows. The adapter holds this same list object, and
  * loadPackageList fills it and passes it to MainActivity.
  */
 private List<Map<String,Object>> mPersonalAppList = null;
 private List<Map<String,Object>> mBlockAppList = null;
 /**
  * System packages get an entry here with no keys filled in. Only loadPackageList and
  * sortPackageList touch it.
  */
 private List<Map<String,Object>> mSystemAppList = null;
 private MainActivity mainActivity;
 @Nullable
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     View newLayout = inflater.inflate(R.layout.fragment_notifications, container, false);
     init(newLayout);
     return newLayout;

 }

@Override
 public void onViewCreated(View view, Bundle savedInstanceState) {
     super.onViewCreated(view, savedInstanceState);
     // The list can only be filled after init has created it. Because the adapter holds the same
     // list object, notifying it is enough to show the new entries.
     loadPackageList();
     adapter.notifyDataSetChanged();
 }

 private void init(View newLayout) {
     mainActivity = (MainActivity) getActivity();
     mPersonalAppList = new ArrayList<>();
     mBlockAppList = new ArrayList<>();
     mSystemAppList = new ArrayList<>();
     list_notifications = (ListView) newLayout.findViewById(R.id.list_notifications);
     adapter = new MyAdapter(getActivity(), mPersonalAppList);
     list_notifications.setAdapter(adapter);
     list_notifications.setOnItemClickListener(listener);
     // Seeds the anti-lost row from the saved preference before any row is drawn.
     adapter.SetAnti(MySharedPreferences.GetAntiLost(getActivity()));

 }

 private String[] strings = new String[]{"1"};
 /**
  * A row tap only redraws the list. State changes happen through each row's switch image instead.
  */
 private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         adapter.notifyDataSetChanged();
     }
 };

 /**
  * Adapter over the shared app list plus three fixed rows. bOpen is the anti-lost state that row 0
  * shows and that its switch flips.
  */
 class MyAdapter extends BaseAdapter {

     private Context context = null;
     private LayoutInflater myInflater;
     private List<Map<String,Object>> list;
     private boolean bOpen = true;

     public MyAdapter(Context context, List<Map<String,Object>> list) {
         this.context = context;
         this.myInflater = LayoutInflater.from(context);
         this.list = list;
     }

     @Override
     public int getCount() {
         // The three fixed rows come before the apps, so 5 apps give 8 rows.
         return list.size() + 3;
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
     public View getView(final int position, View convertView, ViewGroup parent) {
         ViewTag viewTag = null;
         if (convertView == null) {
             // Rows are inflated once and then reused. ViewTag caches the three child views so
             // findViewById runs only when a row is inflated.
             convertView = myInflater.inflate(R.layout.list_notification, null);
             viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.img_icon),
                     (TextView) convertView.findViewById(R.id.text_title),
                     (ImageView) convertView.findViewById(R.id.img_switch));
             convertView.setTag(viewTag);
         } else {
             viewTag = (ViewTag) convertView.getTag();

         }
         final ViewTag tag = viewTag;
         // A new listener is set on every bind because a reused view may now stand for another
         // position, and the listener captures the current one.
         viewTag.img_switch.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 boolean bResult = false;
                 if (position >= 3) {
                     // Example: position 5 maps to app entry 2.
                     Map<String, Object> packageItem = mPersonalAppList.get(position - 3);
                     Boolean checkbox = (Boolean) packageItem.get(VIEW_ITEM_CHECKBOX);
                     // bResult ends up as the inverse of the stored flag.
                     if (!checkbox) {
                         bResult = true;
                     }
                     if (packageItem != null) {
                         packageItem.remove(VIEW_ITEM_CHECKBOX);
                         packageItem.put(VIEW_ITEM_CHECKBOX, bResult);
                         String packageName = (String) packageItem.get(VIEW_ITEM_NAME);

                         // Turning an app off only adds it to the ignore list. Turning it on
                         // clears it from both the ignore and block lists, which matches how
                         // loadPackageList derives the flag. Each list is saved right after its
                         // change.
                         if (!bResult) {
                             IgnoreList.getInstance().addIgnoreItem(packageName);
                             IgnoreList.getInstance().saveIgnoreList();

                             //change ui;
                             tag.img_switch.setImageResource(R.drawable.switch_close);
                         } else {

                             IgnoreList.getInstance().removeIgnoreItem(packageName);
                             IgnoreList.getInstance().saveIgnoreList();
                             BlockList.getInstance().removeBlockItem(packageName);
                             BlockList.getInstance().saveBlockList();

                             //change ui;
                             tag.img_switch.setImageResource(R.drawable.switch_open);
                         }
                     }
                 } else if (position == 1) {
                     Boolean bopen = ZeService.getInstance().getCallServiceStatus();
                     // The saved value is the inverse of the current service state, that is, the
                     // state about to be set.
                     MySharedPreferences.SetCallServiceStatus(getActivity(), !bopen);
                     if (bopen) {
                         ZeService.getInstance().stopCallService();
                         tag.img_switch.setImageResource(R.drawable.switch_close);
                     } else {
                         ZeService.getInstance().startCallService();
                         tag.img_switch.setImageResource(R.drawable.switch_open);
                     }
                 } else if (position == 2) {
                     Boolean bopen = ZeService.getInstance().getSmsServiceStatus();
                     MySharedPreferences.SetSMSServiceStatus(getActivity(), !bopen);
                     if (bopen) {
                         ZeService.getInstance().stopSmsService();
                         tag.img_switch.setImageResource(R.drawable.switch_close);
                     } else {
                         ZeService.getInstance().startSmsService();
                         tag.img_switch.setImageResource(R.drawable.switch_open);
                     }
                 } else if (position == 0) {
                     // The anti-lost switch changes only while a wearable is connected. Otherwise
                     // a toast is shown and bOpen stays as it was.
                     if (WearableManager.getInstance().isAvailable()) {
                         if (bOpen) {
                             bOpen = false;
                             tag.img_switch.setImageResource(R.drawable.switch_close);
                         } else {
                             bOpen = true;
                             tag.img_switch.setImageResource(R.drawable.switch_open);
                         }
                         // The alert and disconnect-warning preferences get the same value, each
                         // followed by a PXP parameter update. The value is also kept in
                         // MySharedPreferences so init can restore it next time.
                         AlertSettingReadWriter.setSwtichPreferenceEnabled(getActivity(), LocalPxpFmpController.ALERT_SET_PREFERENCE, bOpen);
                         LocalPxpFmpController.updatePxpParams(getActivity());
                         AlertSettingReadWriter.setSwtichPreferenceEnabled(getActivity().getApplicationContext(), DISCONNECT_WARNING_PREFERENCE, bOpen);
                         LocalPxpFmpController.updatePxpParams(getActivity().getApplicationContext());
                         MySharedPreferences.SetAntiLost(getActivity(), bOpen);
                     } else {
                         Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
                     }
                 }
             }
         });
         // Binding mirrors the click branches: app rows read their entry map, rows 1 and 2 read
         // the live ZeService status, and row 0 reads bOpen.
         if (position >= 3) {
             Map<String, Object> packageItem = mPersonalAppList.get(position - 3);
             Drawable icondata = (Drawable) packageItem.get(VIEW_ITEM_ICON);
             viewTag.icon.setImageDrawable(icondata);
             String label = (String) packageItem.get(VIEW_ITEM_TEXT);
             viewTag.title.setText(label);
             Boolean checkbox = (Boolean) packageItem.get(VIEW_ITEM_CHECKBOX);
             if (checkbox) {
                 viewTag.img_switch.setImageResource(R.drawable.switch_open);
             } else {
                 viewTag.img_switch.setImageResource(R.drawable.switch_close);
             }
         } else if (position == 1) {
             viewTag.icon.setImageResource(R.drawable.call_service);
             viewTag.title.setText(R.string.call_preference_title);
             Boolean bOpen = ZeService.getInstance().getCallServiceStatus();
             if (bOpen) {
                 viewTag.img_switch.setImageResource(R.drawable.switch_open);
             } else {
                 viewTag.img_switch.setImageResource(R.drawable.switch_close);
             }
         } else if (position == 2) {
             viewTag.icon.setImageResource(R.drawable.message_service);
             viewTag.title.setText(R.string.sms_preference_title);
             Boolean bOpen = ZeService.getInstance().getSmsServiceStatus();
             if (bOpen) {
                 viewTag.img_switch.setImageResource(R.drawable.switch_open);
             } else {
                 viewTag.img_switch.setImageResource(R.drawable.switch_close);
             }
         } else if (position == 0) {
             if (bOpen) {
                 viewTag.img_switch.setImageResource(R.drawable.switch_open);
             } else {
                 viewTag.img_switch.setImageResource(R.drawable.switch_close);
             }
             viewTag.icon.setImageResource(R.drawable.anti_icon);
             viewTag.title.setText(R.string.anti_lost);
         }
         return convertView;
     }

     /**
      * Sets the anti-lost state and redraws so that row 0 shows it.
      */
     public void SetAnti(boolean bOpen) {
         this.bOpen = bOpen;
         notifyDataSetChanged();
     }

     class ViewTag {

         ImageView icon;
         TextView title;
         ImageView img_switch;

         public ViewTag(ImageView icon, TextView title, ImageView img_switch) {
             this.icon = icon;
             this.title = title;
             this.img_switch = img_switch;

         }

     }
 }

 /**
  * Appends an entry for every installed package that is not on the exclusion list. The lists are
  * not cleared first, but init creates new ones each time the view is created. It is synchronized
  * on the fragment, together with sortPackageList.
  */
 private synchronized void loadPackageList() {
     HashSet<String> ignoreList = IgnoreList.getInstance().getIgnoreList();
     HashSet<CharSequence> blockList = BlockList.getInstance().getBlockList();
     HashSet<String> exclusionList = IgnoreList.getInstance().getExclusionList();

     List<PackageInfo> packagelist = getActivity().getPackageManager().getInstalledPackages(0);
     for (PackageInfo packageInfo : packagelist) {
         if ((null != packageInfo) && !exclusionList.contains(packageInfo.packageName)) {
             Map<String, Object> packageItem = new HashMap<String, Object>();
             // isSystemApp also puts system packages on the ignore list as a side effect.
             if (!isSystemApp(packageInfo.applicationInfo)) {
                 Drawable icon = getActivity().getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                 packageItem.put(VIEW_ITEM_ICON, icon);
                 String text = getActivity().getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
                 packageItem.put(VIEW_ITEM_TEXT, text);
                 packageItem.put(VIEW_ITEM_NAME, packageInfo.packageName);
                 // Example: a package on the block list but not on the ignore list starts switched
                 // off.
                 packageItem.put(VIEW_ITEM_CHECKBOX, (!ignoreList.contains(packageInfo.packageName)) && (!blockList.contains(packageInfo.packageName)));

                 mPersonalAppList.add(packageItem);
             } else {
                 mSystemAppList.add(packageItem);
             }
         }
     }
     mainActivity.setPersonalAppList(mPersonalAppList);
     Log.i(TAG, "loadPackageList(), PersonalAppList=" + mPersonalAppList);
 }

 /**
  * Sorts both lists by label, ignoring case, using PackageItemComparator.
  */
 private synchronized void sortPackageList() {
     PackageItemComparator comparator = new PackageItemComparator();
     if (null != mPersonalAppList) {
         Collections.sort(mPersonalAppList, comparator);
     }
     if (null != mSystemAppList) {
         Collections.sort(mSystemAppList, comparator);
     }
     Log.i(TAG, "sortPackageList(), PersonalAppList=" + mPersonalAppList);
 }

 /**
  * A package counts as system if either the system flag or the updated-system flag is set. Such
  * packages are added to the in-memory ignore list, but the list is not saved here.
  */
 public static boolean isSystemApp(ApplicationInfo appInfo) {
     boolean isSystem = false;
     if ((((appInfo).flags & ApplicationInfo.FLAG_SYSTEM) != 0) || (((appInfo).flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
         isSystem = true;
         IgnoreList.getInstance().addIgnoreItem((appInfo).packageName);
     }
     return isSystem;
 }

 /**
  * Orders entries by their VIEW_ITEM_TEXT label using compareToIgnoreCase, so "alpha" sorts before
  * "Beta".
  */
 class PackageItemComparator implements Comparator<Map<String, Object>> {
     private final String mKey;

     public PackageItemComparator() {
         mKey = VIEW_ITEM_TEXT;
     }

     @Override
     public int compare(Map<String, Object> item1, Map<String, Object> item2) {
         String label1 = (String) item1.get(mKey);
         String label2 = (String) item2.get(mKey);
         return label1.compareToIgnoreCase(label2);
     }
 }

}
