/*
 * Adds a new email address, or shows an existing one, depending on a boolean intent extra. Setup
 * is deferred: onCreate starts an AsyncTask that does no background work, and its onPostExecute
 * calls init on the UI thread. Submitting in add mode checks the text against a regular
 * expression; a match sends an EMAIL_ADD request, while a mismatch or empty field turns the label
 * red and gives the field a validation background. A text watcher puts back the black style once
 * typed text begins with a digit and matches the same pattern, and tapping the field gives it the
 * focus style.
 */
package com.fenvedex.saaspass;

import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.EmailAddress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmailAddressAddActivity extends BaseActivity {

    /**
     * Intent extra key: true opens the screen for a new address, false for an existing one passed
     * under the "Email" extra.
     */
    public static String IS_ADD_EMAIL = "isAddEmail";
    private EmailAddress emailAddress;
    private Button btnEmailAddress;
    private EditText txtEmailAddress;
    private boolean isAddEmails;
    private TextView emailTit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_address_add);
        setTitleActionBar(getResources().getString(R.string.ADD_EMAIL_LBL));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // init is not called directly; it runs from the task's onPostExecute on the UI thread,
        // after onCreate has returned.
        InitInBackground initInBackground = new InitInBackground();
        initInBackground.execute();
    }

    private void init() {
        this.emailTit = (TextView) findViewById(R.id.emailtitle_lbl);
        this.txtEmailAddress = (EditText) findViewById(R.id.email_address_add);
        btnEmailAddress = (Button) findViewById(R.id.add_new_email_submit);
        this.gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        // Defaults to false when the extra is missing, which takes the edit path and reads the
        // "Email" parcelable.
        isAddEmails = getIntent().getExtras().getBoolean(IS_ADD_EMAIL, false);

        if (!isAddEmails) {
            emailAddress = getIntent().getParcelableExtra("Email");
            txtEmailAddress.setText(emailAddress.getEmailAddress());
        }

        Listener listener = new Listener();
        txtEmailAddress.setFocusableInTouchMode(true);

        btnEmailAddress.setOnClickListener(listener);
        txtEmailAddress.requestFocus();

        // The watcher is given this same field, so its mEditText and txtEmailAddress refer to one
        // view.
        txtEmailAddress.addTextChangedListener(new CustomTextWatcher(txtEmailAddress));

        txtEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lollipop and later use the theme-aware getDrawable with a null theme; older
                // versions use the single-argument forms. The same split recurs wherever a
                // background changes below.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    txtEmailAddress.setBackground(getResources()
                            .getDrawable(R.drawable.focus_edit_text, null));
                } else {
                    txtEmailAddress.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.focus_edit_text));
                }
                emailTit.setTextColor(ContextCompat.getColor(EmailAddressAddActivity.this, R.color.dark_blue_sp));
            }
        });
    }

    /**
     * The background step returns null at once; the task only postpones init until onPostExecute
     * runs on the UI thread.
     */
    private class InitInBackground extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(final String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            EmailAddressAddActivity.this.init();
        }
    }

    /**
     * Sends the raw field text as the EMAIL_ADD request when it is non-empty; an empty field gets
     * the validation background and a red label instead.
     */
    private void addNewEmailAddress() {
        if (txtEmailAddress.getText().toString() != null
                && !"".equals(txtEmailAddress.getText().toString())) {
            String emailAddress = txtEmailAddress.getText().toString();
            Connection connection = new Connection(EmailAddressAddActivity.this);
            connection.showDialog(RequestType.EMAIL_ADD);
            connection.execute(RequestType.EMAIL_ADD.name(), emailAddress);
        } else {
            if (txtEmailAddress.getText().toString().length() == 0) {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    txtEmailAddress.setBackground(getResources()
                            .getDrawable(R.drawable.validation_edit_text, null));
                } else {
                    txtEmailAddress
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.validation_edit_text));
                }
                emailTit.setTextColor(Color.RED);
            }
        }
    }

    private class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Submit acts only in add mode; in edit mode a button click has no effect here.
            if (v == btnEmailAddress) {
                if (isAddEmails) {
                    String pattern = "(\\w.+@[^-_]+[^_]+[\\w.\\-][^_]\\w)";
                    Pattern regexCompiled = Pattern.compile(pattern);
                    Matcher matcher = regexCompiled.matcher(txtEmailAddress
                            .getText().toString());
                    // A mismatch only restyles the field and label; no request is made until the
                    // pattern matches.
                    if (!matcher.matches()) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            txtEmailAddress.setBackground(getResources()
                                    .getDrawable(R.drawable.validation_edit_text, null));
                        } else {
                            txtEmailAddress
                                    .setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.validation_edit_text));
                        }
                        emailTit.setTextColor(Color.RED);
                    } else {
                        addNewEmailAddress();
                    }
                }
            }
        }
    }

    /**
     * Puts back the black field style and label as the user types, with the same pattern as
     * submit.
     */
    private class CustomTextWatcher implements TextWatcher {

        private final EditText mEditText;

        public CustomTextWatcher(EditText e) {
            mEditText = e;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Returning early on empty text keeps charAt(0) from being called on an empty string.
            if (s.toString().length() == 0)
                return;
            // Restyling happens only when the first character is a digit; text starting with a
            // letter leaves any red error style in place.
            if (Character.isDigit(s.charAt(0))) {
                if (mEditText.getText().toString().length() > 0) {
                    String pattern = "(\\w.+@[^-_]+[^_]+[\\w.\\-][^_]\\w)";
                    Pattern regexCompiled = Pattern.compile(pattern);
                    Matcher matcher = regexCompiled.matcher(txtEmailAddress.getText()
                            .toString());
                    // A non-matching value changes nothing, so earlier error styling stays until
                    // the text matches.
                    if (matcher.matches()) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            txtEmailAddress.setBackground(getResources()
                                    .getDrawable(R.drawable.validation_edit_text_black, null));
                        } else {
                            txtEmailAddress
                                    .setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.validation_edit_text_black));
                        }
                        emailTit.setTextColor(Color.BLACK);
                    }
                }
            }
        }
    }
}
