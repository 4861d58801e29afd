/*
 * Shows a help menu of five rows: user guide, FAQ, terms, app version and contact support. Tapping
 * the guide, FAQ or terms row opens its address in an app that can view it, the contact row opens
 * an email chooser, and the version row does nothing. Back, by key or button, replaces the content
 * with a new SettingsFragment. The version row's title gets the installed version name appended
 * when init builds the adapter.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import com.teldalia.zeround.R;

public class HelpFragment extends BaseFragment implements View.OnClickListener{

    private ListView list_help;
    private MyAdapter adapter;

    /**
     * Addresses opened by rows 1, 2 and 0; the support address and subject below prefill the
     * contact email.
     */
    private final String FAQ_URL = "https://helpdesk.example/hc/en-us";
    private final String TERMS_URL = "http://www.vendor.example/credits-legal-mentions/";
    private final String GUILD_URL = "http://www.vendor.example/assets/user-guide.pdf";
    private final String SUPPORT_EMAIL = "support@vendor.example";
    private final String EMAIL_SUBJECT = "[ZeRound Android APP request]";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_help, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view needs focus to receive the Back key through this listener, and only the
        // key release navigates.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    changeFragment(new SettingsFragment());
                    return true;
                }
                else
                    return false;
            }
        } );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                changeFragment(new SettingsFragment());
                break;
        }
    }

    private void init(View newLayout){
        list_help = (ListView) newLayout.findViewById(R.id.list_help);
        adapter = new MyAdapter(getActivity());
        list_help.setAdapter(adapter);
        list_help.setOnItemClickListener(listener);

        // This call must follow the adapter's creation because it appends to that adapter's own
        // title array. Since init builds a new adapter each time, the version is appended only
        // once per adapter.
        adapter.ChangeVersion();

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);

        btn_back.setOnClickListener(this);
    }

    /**
     * Replaces the content frame with no animation and without adding to the back stack, so Back
     * is handled by the key listener.
     */
    protected void changeFragment(Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 3 only displays information and ignores clicks.
            switch (position){
                case 0:
                    intentURL(GUILD_URL);
                    break;
                case 1:
                    intentURL(FAQ_URL);
                    break;
                case 2:
                    intentURL(TERMS_URL);
                    break;
                case 3:
                    break;
                case 4:
                    intentEmail();
                    break;
            }
        }
    };

    /**
     * ACTION_VIEW lets the system choose an app that handles the address's scheme.
     */
    private void intentURL(String strURL){
        Uri uri = Uri.parse(strURL);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    private void intentEmail(){

        // SENDTO with a mailto URI limits the handlers to email apps. The recipient comes from the
        // URI and the subject from the extra, and the chooser title comes from a string resource.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", SUPPORT_EMAIL, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.chooser)));
    }

    class MyAdapter extends BaseAdapter {

        private Context context = null;
        private LayoutInflater myInflater;
        /**
         * Row titles in display order; ChangeVersion changes index 3 after construction.
         */
        private String strings[] = {getResources().getString(R.string.guild), getResources().getString(R.string.frequently),
                                    getResources().getString(R.string.terms_service), getResources().getString(R.string.zeround_version),
                                    getResources().getString(R.string.contact_support)};

        public MyAdapter(Context context){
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

            // A new row is inflated once and its views are cached in a ViewTag; a recycled row
            // reuses that tag.
            if( null == convertView ) {
                convertView = myInflater.inflate(R.layout.list_help, null);

                viewTag = new ViewTag((TextView) convertView.findViewById(R.id.text_title),
                        (TextView) convertView.findViewById(R.id.text_content),
                        (ImageView) convertView.findViewById(R.id.img_arrow),
                        (ImageView) convertView.findViewById(R.id.img_guide));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            if(position == 3){
                viewTag.img_guide.setVisibility(View.GONE);
                viewTag.text_content.setVisibility(View.VISIBLE);
                viewTag.img_arrow.setVisibility(View.GONE);
                viewTag.title.setText(strings[position]);
                viewTag.text_content.setText(getResources().getString(R.string.copyright));
            } else {
                viewTag.img_guide.setVisibility(View.GONE);
                viewTag.text_content.setVisibility(View.GONE);
                viewTag.img_arrow.setVisibility(View.VISIBLE);
                viewTag.title.setText(strings[position]);
            }

            // Only the guide row shows the guide image, after the branch above has hidden it for
            // every row.
            if(position == 0){
                viewTag.img_guide.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Reads this package's versionName with flags 0 and appends it, after a space, to the
         * version row's title, then refreshes the list.
         */
        private void ChangeVersion(){
            String version = null;
            PackageInfo pInfo = null;
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            version = pInfo.versionName;

            strings[3] = strings[3] + " " +  version;

            notifyDataSetChanged();
        }

        class ViewTag{
            TextView title;
            TextView text_content;
            ImageView img_arrow;
            ImageView img_guide;

            public ViewTag(TextView text_title, TextView text_content, ImageView img_arrow,ImageView img_guide){
                title = text_title;
                this.text_content = text_content;
                this.img_arrow = img_arrow;
                this.img_guide = img_guide;
            }
        }
    }
}
