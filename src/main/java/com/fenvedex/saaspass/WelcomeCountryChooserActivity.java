/*
 * Shows a searchable, indexed list of the countries the caller passes under EXTRA_COUNTRIES and
 * returns the tapped one with RESULT_OK under EXTRA_SELECTED_COUNTRY. Each change in the search
 * box filters the adapter, and each scroll sets a header letter from the first visible row. One
 * CountryChooserAdapter instance serves the list, the filter, the header and the result lookup,
 * which is why rows are always read through its getCountry rather than from listCountry.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenvedex.saaspass.adapters.CountryChooserAdapter;
import com.fenvedex.saaspass.model.Country;
import com.fenvedex.saaspass.widget.listview.IndexableListView;

import java.util.ArrayList;

public final class WelcomeCountryChooserActivity extends BaseActivityWelcome implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher {

    public static final String EXTRA_SELECTED_COUNTRY = "extra_country";
    public static final String EXTRA_COUNTRIES = "extra_countries";
    private IndexableListView listViewCountries;
    private EditText txtSearch;
    private ArrayList<Country> listCountry;

    private TextView litCurrentSelectedHeader;

    /**
     * Declared as ArrayAdapter but always built as CountryChooserAdapter in init, and the casts in
     * the click and scroll handlers rely on that.
     */
    private ArrayAdapter<Country> countryAdapter;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.country_chooser);
        SetTitleActionBar(getResources().getString(R.string.MOBILE_NUMBER_CHOOSE_COUNTRY_TIT));
        litCurrentSelectedHeader = (TextView) findViewById(R.id.litCurrentSelectedHeader);

        init();
    }

    private final void init() {
        listCountry = getIntent().getParcelableArrayListExtra(EXTRA_COUNTRIES);
        listViewCountries = (IndexableListView) findViewById(R.id.listViewCountries);
        txtSearch = (EditText) findViewById(R.id.txtSearch);

        final Drawable searchIcon;

        // On API 21 and above the material search icon is used; older versions fall back to
        // ic_search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_search_api_material);
        } else {
            searchIcon = getResources().getDrawable(R.drawable.ic_search);
        }

        final int h = searchIcon.getIntrinsicHeight();
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), h);

        // Wrapping lets setTint work on versions without native drawable tinting.
        final Drawable newIcon = DrawableCompat.wrap(searchIcon);
        DrawableCompat.setTint(newIcon, ContextCompat.getColor(getApplicationContext(), R.color.sky_blue));

        // The tinted icon goes in the end slot of the search box, with no other compound
        // drawables.
        txtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, newIcon, null);

        countryAdapter = new CountryChooserAdapter(WelcomeCountryChooserActivity.this, listCountry, true);

        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        listViewCountries.setAdapter(countryAdapter);
        listViewCountries.setFastScrollEnabled(true);
        listViewCountries.setOnItemClickListener(this);
        listViewCountries.setOnScrollListener(this);

        txtSearch.addTextChangedListener(this);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so this slide-out replaces the default closing
        // animation.
        overridePendingTransition(R.anim.slide_stay_anim, R.anim.slide_out_up);
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Intent returnIntent = new Intent();
        // The row is looked up through the adapter, since the list shows the adapter's rows rather
        // than listCountry directly.
        returnIntent.putExtra(EXTRA_SELECTED_COUNTRY, ((CountryChooserAdapter) countryAdapter).getCountry(position));
        setResult(RESULT_OK, returnIntent);
        finish();

    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {

        ((CountryChooserAdapter) countryAdapter).isHeaderVisible(firstVisibleItem);

        // Example: if the first visible row is "Germany", the header shows "G". Rows where
        // getCountry returns null leave the header unchanged.
        Country country = ((CountryChooserAdapter) countryAdapter).getCountry(firstVisibleItem);
        if (country != null) {
            String s = country.getName().subSequence(0, 1).toString().toUpperCase();
            litCurrentSelectedHeader.setText(s);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Runs on every edit, and each call replaces the filter's previous query with the full
        // current text.
        countryAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(final Editable s) {

    }
}
