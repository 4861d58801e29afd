/*
 * Runs the weather settings screen, where the user picks automatic weather or a manually chosen
 * city. The mode is read from MySharedPreferences when the view is built, drawn by switchMode, and
 * each toggle is passed to the shared WeatherService. In manual mode, typing in the city field
 * runs AutocompleteAdapter's filter, which asks PlaceSuggestionFactory for suggestions under a
 * session token. A picked suggestion is held in selectWeather until OK saves it and asks the
 * service to refresh by coordinates or by place ID. The token is created in onStart or lazily by
 * the filter, and is cleared after each place-ID refresh.
 */
package com.teldalia.zeround.fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.Utility.PlaceSuggestionFactory;
import com.teldalia.zeround.Utility.WeatherInfo;
import com.teldalia.zeround.weather.ManualWeather;
import com.teldalia.zeround.weather.WeatherService;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class WeatherFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTitleTv;
    private ImageView mManualSwitch, mAutoSwitch, mOkSearchImg;
    private View citySetV;
    private AutoCompleteTextView mEditCity;
    private TextView mTvOk;
    /**
     * Mirrors the stored mode; changeMode flips it and switchMode redraws from it.
     */
    private boolean isAuto = false;
    /**
     * Shared by the filter's background thread and the OK handler; set to null after every
     * refreshManual call, so the next search or refresh works under a new token.
     */
    private String sessonToken;
    /**
     * Null until a suggestion is picked, or until OK loads the saved selection.
     */
    private ManualWeather selectWeather;
    private String lat;
    private String lnt;

    /**
     * One service instance, shared with the rest of the app through getInstance.
     */
    private WeatherService weatherService = WeatherService.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View newLayout = inflater.inflate(R.layout.fragment_weather, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new token each time the fragment starts, so a visit's searches and its refresh share
        // one session.
        sessonToken = UUID.randomUUID().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the root view regains focus and its back-key handler.
        getFocus();
    }

    private void init(View newLayout) {

        mBtnBack = (ImageButton) newLayout.findViewById(R.id.btn_back);
        mTitleTv = (TextView) newLayout.findViewById(R.id.text_tittle);
        mManualSwitch = (ImageView) newLayout.findViewById(R.id.manual_switch);
        mOkSearchImg = (ImageView) newLayout.findViewById(R.id.ok_search_img);
        mEditCity = (AutoCompleteTextView) newLayout.findViewById(R.id.edit_city);
        mTvOk = (TextView) newLayout.findViewById(R.id.tv_ok);
        mAutoSwitch = (ImageView) newLayout.findViewById(R.id.auto_switch);
        citySetV = newLayout.findViewById(R.id.city_set_view);


        mTitleTv.setText(getResources().getString(R.string.weather));

        mBtnBack.setOnClickListener(this);
        mManualSwitch.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        mAutoSwitch.setOnClickListener(this);

        // The keyboard's Done key ends editing like a pick does, but leaves selectWeather
        // unchanged, so typed text alone never becomes the selection.
        mEditCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    resetItemStatus();
                    handled = true;
                }
                return handled;
            }
        });
        // Final so the item-click listener can read this adapter's result list.
        final AutocompleteAdapter adapter = new AutocompleteAdapter(getActivity(), R.layout.autocomplete_item);
        mEditCity.setAdapter(adapter);
        mEditCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes resultList directly, because getCount and getItem also read
                // from it.
                selectWeather = adapter.getResultList().get(position);
                resetItemStatus();
            }
        });
        // While the field is being edited, the OK button is swapped for a search icon;
        // resetItemStatus swaps it back.
        mEditCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mTvOk.setVisibility(View.GONE);
                    mOkSearchImg.setVisibility(View.VISIBLE);
                    mOkSearchImg.setImageResource(R.drawable.city_search);
                }
            }
        });

        // Consumes the release of the back key sent to the field, so it goes no further.
        mEditCity.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        // The stored mode is applied before the service listener is registered.
        isAuto = MySharedPreferences.GetAutomatically(getActivity());
        switchMode(isAuto);

        // Paired with unregisterListener in onDestroyView, so the listener lives as long as this
        // view.
        weatherService.registerListener(weatherUpdateListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        weatherService.unregisterListener(weatherUpdateListener);
    }

    private WeatherService.WeatherUpdateListener weatherUpdateListener = new WeatherService.WeatherUpdateListener() {
        @Override
        public void onWeatherUpdate(String city, WeatherInfo weatherInfo) {

        }

        @Override
        public void onRefreshWeatherFail() {
            // The toast is posted to the UI thread, whichever thread the service reports the
            // failure on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getResources().getString(R.string.getWeatherFail), Toast.LENGTH_SHORT).show();
                }
            });

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // The keyboard is hidden before this fragment is replaced.
                hideSoftInput();
                changeFragment(new AdvancedSettingsFragment());
                break;
            case R.id.tv_ok:
                // If no suggestion was picked in this view, the last saved selection is reused. If
                // none was saved either, the fixed default city is stored, shown and refreshed by
                // place ID. The selection's own name is shown and kept as the city, whatever was
                // typed since, as the weather is fetched for it.
                if (selectWeather == null) {
                    if (MySharedPreferences.getSelectCity() != null) {
                        selectWeather = MySharedPreferences.getSelectCity();
                        mEditCity.setText(selectWeather.description, false);
                        // The city name given to the service is the shown selection description,
                        // trimmed.
                        weatherService.setCity(mEditCity.getText().toString().trim());
                        // With the China setting, the coordinates are used and the token is kept;
                        // otherwise the place ID and token are sent and the token is dropped.
                        if (MySharedPreferences.GetIsChina(getActivity())) {
                            weatherService.refreshManualInCn(selectWeather.latitude, selectWeather.longtiude);
                        } else {
                            weatherService.refreshManual(selectWeather.placeId, sessonToken);
                            sessonToken = null;
                        }
                    } else {
                        // Only the city name is stored, not a selection, so OK takes this branch
                        // again until a suggestion is picked; switchMode shows this name next
                        // time.
                        MySharedPreferences.SetWeatherCity(getActivity(), "Geneva");
                        mEditCity.setText("Geneva");
                        weatherService.setCity(mEditCity.getText().toString().trim());
                        weatherService.refreshManual("ChIJ6-LQkwZljEcRObwLezWVtqA", sessonToken);
                        sessonToken = null;
                    }
                } else {
                    // Persisted, so a later OK with no new pick reuses it.
                    MySharedPreferences.setSelectCity(selectWeather);
                    mEditCity.setText(selectWeather.description, false);
                    weatherService.setCity(mEditCity.getText().toString().trim());
                    if (MySharedPreferences.GetIsChina(getActivity())) {
                        weatherService.refreshManualInCn(selectWeather.latitude, selectWeather.longtiude);
                    } else {
                        weatherService.refreshManual(selectWeather.placeId, sessonToken);
                        sessonToken = null;
                    }
                }

                break;
            case R.id.manual_switch:
            case R.id.auto_switch:
                changeMode();
                break;
        }
    }

    /**
     * The new fragment replaces this one in content_frame; no back-stack entry is added here.
     */
    protected void changeFragment(Fragment f) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // All four animation resources are 0, meaning no animation.
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, f);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted or refused, the automatic refresh runs; without location it fails as before.
        if (requestCode == 300) {
            weatherService.refreshWeather();
        }
    }

    /**
     * Flips the mode, hands it to the service and refreshes immediately. On API 23 and later,
     * automatic mode first asks for location; the refresh then runs from
     * onRequestPermissionsResult with request code 300.
     */
    private void changeMode() {
        // Turning automatic mode on hides the keyboard, as the city section is hidden too.
        if (isAuto) {
            isAuto = false;
        } else {
            hideSoftInput();
            isAuto = true;
        }
        switchMode(isAuto);
        weatherService.setAuto(isAuto);
        // Below API 23, location permissions are granted at install time, so the refresh runs at
        // once.
        if (isAuto && Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissions(perms, 300);
        } else weatherService.refreshWeather();
    }

    /**
     * The parameter shadows the field. Automatic mode hides the city section; manual mode shows
     * the stored city name and enables OK only when that name is not empty.
     */
    private void switchMode(boolean isAuto) {
        if (isAuto) {
            mManualSwitch.setImageResource(R.drawable.switch_close);
            mAutoSwitch.setImageResource(R.drawable.switch_open);
            citySetV.setVisibility(View.GONE);
        } else {
            mManualSwitch.setImageResource(R.drawable.switch_open);
            mAutoSwitch.setImageResource(R.drawable.switch_close);
            citySetV.setVisibility(View.VISIBLE);
            mEditCity.setVisibility(View.VISIBLE);
            mEditCity.setText(MySharedPreferences.GetWeatherCity(getActivity()));
            mOkSearchImg.setVisibility(View.GONE);
            mTvOk.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mEditCity.getText())) {
                mTvOk.setBackgroundResource(R.drawable.ok_disclick_bg);
                mTvOk.setClickable(false);
            } else {
                mTvOk.setBackgroundResource(R.drawable.ok_clickable_bg);
                mTvOk.setClickable(true);
            }
        }
    }

    /**
     * Called after Done or a pick: the field loses focus, OK returns, and it is clickable only
     * when the field has text.
     */
    private void resetItemStatus() {
        hideSoftInput();
        mEditCity.clearFocus();
        mOkSearchImg.setVisibility(View.GONE);
        mTvOk.setVisibility(View.VISIBLE);
        mTvOk.setText(getString(R.string.ok));
        if (TextUtils.isEmpty(mEditCity.getText())) {
            mTvOk.setBackgroundResource(R.drawable.ok_disclick_bg);
            mTvOk.setClickable(false);
        } else {
            mTvOk.setBackgroundResource(R.drawable.ok_clickable_bg);
            mTvOk.setClickable(true);
        }
    }

    /**
     * The dropdown reads from resultList rather than ArrayAdapter's own storage. Each filter run
     * with results replaces the list on the UI thread.
     */
    class AutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
        /**
         * Null until the first filter run that returns at least one suggestion.
         */
        private List<ManualWeather> resultList;

        public List<ManualWeather> getResultList() {
            return resultList;
        }

        public AutocompleteAdapter(Context context, int resource) {
            super(context, resource);
        }


        @Override
        public int getCount() {
            return resultList.size();
        }

        @Nullable
        @Override
        public String getItem(int position) {
            // Each row, and the text put in the field on a pick, is the suggestion's description.
            return resultList.get(position).description;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // A new Filter is built on every call.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // A null constraint returns empty results with count 0, so publishResults
                    // invalidates the list.
                    FilterResults filterResults = new FilterResults();
                    if (charSequence != null) {
                        // The default locale's language code goes with each query.
                        String language = Locale.getDefault().getLanguage();
                        // Restores a token after an OK dropped it, so later searches start a new
                        // session.
                        if (sessonToken == null) {
                            sessonToken = UUID.randomUUID().toString();
                        }
                        PlaceSuggestionFactory suggestionF = new PlaceSuggestionFactory(charSequence.toString(), language, sessonToken, MySharedPreferences.GetIsChina(getActivity()));
                        // Built apart from resultList, which the UI thread reads; publishResults
                        // hands it over.
                        List<ManualWeather> suggestions = suggestionF.createSuggestion().getSuggestion();

                        filterResults.values = suggestions;
                        filterResults.count = suggestions.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // With zero results the old resultList is kept and only invalidated; typing
                    // text with no matches leaves the previous suggestions in the list.
                    if (filterResults != null && filterResults.count > 0) {
                        resultList = (List<ManualWeather>) filterResults.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * The root view takes focus so its key listener sees the back key; on release it opens
     * AdvancedSettingsFragment instead of the default back handling.
     */
    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        changeFragment(new AdvancedSettingsFragment());
                        return true;
                    }
                }
                return false;
            }

        });
    }
}
