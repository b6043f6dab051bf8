/*
 * Loads a list of services in the background and shows it as a searchable, fast-scrolling list,
 * then forwards the user's pick to another screen. onCreate shows a progress dialog, reads the
 * optional user name and secret extras, and starts InitServicesInBackground. That task fills
 * listPublicServices through initPublicServices, and its onPostExecute calls init, which builds
 * the adapter, wires the listeners and dismisses the dialog. Typing in the search box filters the
 * adapter, scrolling updates the letter header, and a click strips markers from the chosen name
 * before opening the next activity.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenvedex.saaspass.adapters.AuthenticatorChooserAdapter;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ProgressDialog;
import com.fenvedex.saaspass.dialogs.InfoDialog;
import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;
import com.fenvedex.saaspass.widget.listview.IndexableListView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public final class AuthenticatorChooserActivity extends BaseActivity
        implements OnItemClickListener,
        OnScrollListener, TextWatcher {

    public static final String EXTRA_SELECTED_AUTH = "EXTRA_SELECTED_AUTH";
    public static final String IS_FROM_CAPTURE_ACTIVITY = "is_from_capture_activity";
    public static final String EXTRA_APP_NAME = "extra_app_name";
    private InfoDialog dialog;
    private ArrayAdapter<NewPublicService> servicesAdapter;
    private IndexableListView listViewServices;
    private EditText txtSearch;
    private TextView litCurrentSelectedHeader;
    private FileInputStream inputStream;
    /**
     * Starts empty and is replaced, not filled, by initPublicServices, so an adapter built before
     * loading would keep showing this empty list.
     */
    private List<NewPublicService> listPublicServices = new ArrayList<NewPublicService>();
    /**
     * Set on the background thread in initPublicServices, then read by init and onItemClick on the
     * UI thread.
     */
    private boolean isPassManager;
    private String userName;
    private String secretKey;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.country_chooser);
        // The dialog stays visible until init dismisses it once the list has been loaded.
        dialog = ProgressDialog.getInstance(getString(R.string.INFORMATION_TEXT), "");
        DialogControler.showDialog(this.activity, dialog);
        if (getIntent().getBooleanExtra("IS_PUBLIC_SERVICE_FOR_LOGIN_ITEMS", false)) {
            setTitleActionBar(getResources().getString(R.string.CAPSULE_LOGIN_ITEM_TIT));
        } else {
            setTitleActionBar(getResources().getString(R.string.CAPSULE_AUTHENTICATOR_TIT));
        }
        // Both extras may be absent; a null value is simply not forwarded by onItemClick.
        userName = getIntent().getStringExtra("EMAIL/USERNAME");
        secretKey = getIntent().getStringExtra("SECRET KEY");
        new InitServicesInBackground().execute();
    }

    private void init() {
        litCurrentSelectedHeader = (TextView) findViewById(R.id.litCurrentSelectedHeader);
        listViewServices = (IndexableListView) findViewById(R.id.listViewCountries);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        txtSearch = (EditText) findViewById(R.id.txtSearch);

        Drawable drawable;
        // The getDrawable overload that takes a theme only exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.abc_ic_search_api_material, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.abc_ic_search_api_material);
        }
        int color_white = ContextCompat.getColor(getApplicationContext(), R.color.sky_blue);
        int d = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), d);
        // The drawable is wrapped before tinting so DrawableCompat can apply the tint on older
        // platform versions too.
        final Drawable searchIcon = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(searchIcon, color_white);

        txtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, searchIcon, null);


        // Created only here, after loading, because it must receive the new list object and the
        // final isPassManager value.
        servicesAdapter = new AuthenticatorChooserAdapter(this, listPublicServices, true, isPassManager);
        listViewServices.setAdapter(servicesAdapter);
        listViewServices.setFastScrollEnabled(true);
        listViewServices.setOnItemClickListener(this);
        listViewServices.setOnScrollListener(this);
        txtSearch.addTextChangedListener(this);
        onSwipeView();
        // A failure while dismissing is only logged, so the list stays usable.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra picks the source: true gives the pass manager list and sets isPassManager, while
     * false or missing gives the authenticator list.
     */
    private void initPublicServices(FileInputStream file) {
        if (getIntent().getBooleanExtra("IS_PUBLIC_SERVICE_FOR_LOGIN_ITEMS", false)) {
            isPassManager = true;
            listPublicServices = Engine.getInstance().getPassManagerList(this);
        } else {
            isPassManager = false;
            listPublicServices = Engine.getInstance().getAuthList(this);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

        if (isPassManager) {
            Intent intent = new Intent(getApplicationContext(), PasswordManagerCreateActivity.class);
            // Both branches remove every "$" and then every "+ ", so "$+ Foo" becomes "+ Foo" and
            // then "Foo".
            String authName = ((AuthenticatorChooserAdapter) servicesAdapter).getService(position).getN();
            authName = authName.replace("$", "");
            authName = authName.replace("+ ", "");
            intent.putExtra(EXTRA_SELECTED_AUTH, authName);

            // The result is set for a caller that expects one, and the next screen is also started
            // before this one finishes.
            setResult(Activity.RESULT_OK, intent);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), PublicServiceDetailsActivity.class);
            String authName = ((AuthenticatorChooserAdapter) servicesAdapter).getService(position).getN();
            authName = authName.replace("$", "");
            authName = authName.replace("+ ", "");
            intent.putExtra(EXTRA_APP_NAME, authName);
            intent.putExtra(IS_FROM_CAPTURE_ACTIVITY, true);
            // Only the values that are present are forwarded, under keys ending in
            // "_FROM_CHOOSER".
            if (userName != null) {
                intent.putExtra("EMAIL/USERNAME_FROM_CHOOSER", userName);
            }
            if (secretKey != null) {
                intent.putExtra("SECRET KEY_FROM_CHOOSER", secretKey);
            }
            setResult(Activity.RESULT_OK, intent);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ((AuthenticatorChooserAdapter) servicesAdapter).isHeaderVisible(firstVisibleItem);
        NewPublicService holder = ((AuthenticatorChooserAdapter) servicesAdapter).getService(firstVisibleItem);
        // A missing service or an empty name leaves the previous header text in place.
        if (holder == null || holder.getN() == null || holder.getN().length() == 0) {
            return;
        }

        // Only the first character is shown, upper-cased, and "$" is displayed as a star: "gmail"
        // gives "G", "$abc" gives "☆".
        String header = holder.getN().subSequence(0, 1).toString().toUpperCase();
        header = header.replace("$", "☆");
        litCurrentSelectedHeader.setText(header);
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollStatus) {
        //Not in use
    }

    @Override
    public final void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
        // Filter.filter runs asynchronously, so the list updates once filtering completes.
        servicesAdapter.getFilter().filter(text);
        listViewServices.invalidate();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Returns no meaningful result; its only job is loading the list before init runs on the UI
     * thread.
     */
    private class InitServicesInBackground extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                try {
                    // If the file is missing, the exception is logged and loading still proceeds.
                    inputStream = openFileInput("public_services.json");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                initPublicServices(inputStream);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            init();
        }
    }
}
