/*
 * Presents the country list passed in by the caller, lets the user narrow it with a search field,
 * and returns the tapped country as the activity result. The list is indexable with fast scroll.
 * During scrolling a header shows the first letter of the topmost visible country. The search
 * field carries a search icon tinted at setup, and leaving with the back key applies a custom
 * transition.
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

public final class CountryChooserActivity extends BaseActivity {

    /**
     * Intent keys: the caller passes the country list under the first and gets the chosen country
     * back under the second.
     */
    public static final String EXTRA_COUNTRIES = "extra_countries";
    public static final String EXTRA_SELECTED_COUNTRY = "extra_country";
    private ArrayAdapter<Country> countryAdapter;
    private ArrayList<Country> listCountry;
    private IndexableListView listViewCountries;
    private TextView litCurrentSelectedHeader;
    private EditText txtSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.country_chooser);
        setTitleActionBar(getResources().getString(R.string.MOBILE_NUMBER_CHOOSE_COUNTRY_TIT));
        litCurrentSelectedHeader = (TextView) findViewById(R.id.litCurrentSelectedHeader);
        init();
    }

    private void init() {
        listCountry = getIntent().getParcelableArrayListExtra(EXTRA_COUNTRIES);
        listViewCountries = (IndexableListView) findViewById(R.id.listViewCountries);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        final int version = Build.VERSION.SDK_INT;
        Drawable myIcon;
        // Below API 21 the app's own search icon is used; from API 21 on, the material search icon
        // is loaded through ContextCompat.
        if (version < 21) {
            myIcon = getResources().getDrawable(R.drawable.ic_search);
        } else {
            myIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_search_api_material);
        }
        int dpi = myIcon.getIntrinsicHeight();
        // Bounds are set to the intrinsic width and height so the drawable has a size before it is
        // wrapped and placed.
        myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), dpi);
        // Wrapping through DrawableCompat lets the tint below apply on every API level.
        Drawable wrapDrawable = DrawableCompat.wrap(myIcon);
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getApplicationContext(), R.color.sky_blue));
        txtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapDrawable, null);

        this.gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        onSwipeView();
        countryAdapter = new CountryChooserAdapter(this, listCountry, true);

        listViewCountries.setAdapter((CountryChooserAdapter) countryAdapter);
        listViewCountries.setFastScrollEnabled(true);
        listViewCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1,
                                    int position, long arg3) {
                // The chosen country is fetched through the adapter's getCountry, so the position
                // is resolved against the adapter's current list; it is returned with RESULT_OK
                // and the screen closes.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SELECTED_COUNTRY, ((CountryChooserAdapter) countryAdapter).getCountry(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        listViewCountries.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView lw, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                ((CountryChooserAdapter) countryAdapter)
                        .isHeaderVisible(firstVisibleItem);
                // Keeps the floating header in step with the list: the adapter is told the first
                // visible row, and the header shows the upper-cased first letter of that row's
                // country name. For example, a top row named "germany" shows "G"; a null country
                // leaves the previous letter in place.
                Country country = ((CountryChooserAdapter) countryAdapter)
                        .getCountry(firstVisibleItem);
                if (country != null) {
                    String c = country.getName().subSequence(0, 1).toString()
                            .toUpperCase();
                    litCurrentSelectedHeader.setText(c);
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-runs the adapter's filter with the full current text, not just
                // the typed characters.
                CountryChooserActivity.this.countryAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition runs after the back handling has begun finishing, so these two
        // animations replace the default exit transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_stay_anim, R.anim.slide_out_up);
    }
}
