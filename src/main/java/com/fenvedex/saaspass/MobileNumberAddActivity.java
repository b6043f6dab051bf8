/*
 * Lets the user enter a mobile number as a country prefix plus a local part, formats and checks
 * both fields as they are typed, and on the button either sends a phone-add request or updates an
 * existing Phone. onCreate wires the views, the two text watchers and a focus listener that both
 * fields share. The country chooser screen returns through onActivityResult, which fills in the
 * prefix and reformats the number. The field phoneNumber holds the local digits with spaces,
 * dashes and brackets stripped, and the isTextChanged flag stops the number watcher from reacting
 * to its own setText. Red text marks invalid input, and focus changes, clicks and prefix edits set
 * the normal colours back.
 */
package com.fenvedex.saaspass;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.helpers.PhoneNumber;
import com.fenvedex.saaspass.helpers.PhoneNumberFormater;
import com.fenvedex.saaspass.model.Country;
import com.fenvedex.saaspass.model.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MobileNumberAddActivity extends BaseActivity {

    private Button buttonAdd;

    private EditText editMobileNumberAdd;

    /**
     * Read from the intent under the ACTION_TYPE_EDIT key; the button calls editMobNum when true
     * and addNewMobNum when false.
     */
    private boolean isEdit;


    /**
     * Loaded once in onCreate, searched by getCountryByPrefix and passed whole to the country
     * chooser.
     */
    private List<Country> listCountry;
    private RelativeLayout rlCountryChooser;

    private EditText editPrefix;

    private TextView litChooseCountry;

    /**
     * Set only in edit mode, from the "Phone" extra; editMobNum writes the accepted number into
     * it.
     */
    private Phone phone;

    public static final String EXTRA_IS_FROM_MOBILE_NUM = "isFromMobileNum";
    /**
     * Holds the latest result of PhoneNumberFormater; both formatting paths overwrite it.
     */
    private PhoneNumber tmpPhone;

    public static String ACTION_TYPE_EDIT = "phone_number_edit";

    private Country lastSelectedCountry = null;

    /**
     * Local part only, without the prefix, e.g. "061 123-456" in the field gives "061123456".
     */
    private String phoneNumber = "";

    /**
     * Set just before a watcher-driven setText on the number field, so the next afterTextChanged
     * of mobileNumberTextWatcher only clears it instead of formatting again in an endless loop.
     */
    private boolean isTextChanged = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.mobile_number_add);

        listCountry = DBController.getAllCountries(getApplicationContext());

        buttonAdd = (Button) findViewById(R.id.bt_add_mobile_number);
        editMobileNumberAdd = (EditText) findViewById(R.id.ed_add_mobile_number);
        editMobileNumberAdd.setHintTextColor(getResources().getColor(R.color.dark_gray));

       gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
       onSwipeView();

        editPrefix = (EditText) findViewById(R.id.editPrefix);

        litChooseCountry = (TextView) findViewById(R.id.litChooseCountry);

        // getExtras() must not be null here, so the launching intent has to carry extras.
        isEdit = this.getIntent().getExtras().getBoolean(ACTION_TYPE_EDIT);

        if (isEdit)
        {
            // In edit mode the intent must hold a Phone under "Phone"; its number is put in the
            // field before the watchers are attached, so it is shown unformatted until the user
            // changes it.
            phone = (Phone) getIntent().getParcelableExtra("Phone");

            buttonAdd.setText(getResources().getString(R.string.GENERIC_BTN_SAVE));
            editMobileNumberAdd.setText(phone.getPhoneNumber());

        }
        else
        {
            this.setTitleActionBar(getResources().getString(R.string.MOBILE_NUMBER_ADD_TIT));
        }

        Listener listener = new Listener();
        buttonAdd.setOnClickListener(listener);
        editMobileNumberAdd.setOnClickListener(listener);
        editPrefix.setOnClickListener(listener);


        rlCountryChooser = (RelativeLayout) findViewById(R.id.rlCountryChooser);
        // Sets the colours back to normal and opens CountryChooserActivity with request code 0;
        // the chosen country arrives in onActivityResult.
        rlCountryChooser.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                editMobileNumberAdd.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                editMobileNumberAdd.setHintTextColor(getResources().getColor(R.color.dark_gray));
                editPrefix.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                litChooseCountry.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                Intent intent = new Intent(getApplicationContext(), CountryChooserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The cast needs the list returned by DBController to be an ArrayList.
                intent.putParcelableArrayListExtra("extra_countries", (ArrayList<? extends Parcelable>) listCountry);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_up0, R.anim.slide_stay_anim);
                
            }
        });

        // Focus starts in the prefix with the cursor at its end; the watchers are added
        // afterwards, so this setup does not run them.
        editPrefix.requestFocus();
        Selection.setSelection(editPrefix.getEditableText(), editPrefix.getText().length());
        editPrefix.addTextChangedListener(prefixTextWatcher);
        editMobileNumberAdd.addTextChangedListener(mobileNumberTextWatcher);
        editMobileNumberAdd.setOnFocusChangeListener(focusChangeListener);
        editPrefix.setOnFocusChangeListener(focusChangeListener);
    }


    /**
     * Works on the full number as typed in the number field, which must start with "+"; an empty
     * field or one without "+" leaves everything unchanged.
     */
    private void editMobNum()
    {
        if (editMobileNumberAdd.getText().toString() == null || "".equals(editMobileNumberAdd.getText().toString()) || !editMobileNumberAdd.getText().toString().startsWith("+"))
        {
            return;
        }
        else
        {
            String strPhoneNumber = editMobileNumberAdd.getText().toString();

            // Only "+" followed by digits is accepted: "+38761123456" is stored on phone, while
            // "+387 61 123" has spaces and turns the field red.
            Pattern p = Pattern.compile("\\+[0-9]+");
            Matcher m = p.matcher(editMobileNumberAdd.getText().toString());

            if (m.matches())
            {
                phone.setPhoneNumber(strPhoneNumber);
            }
            else
            {
                editMobileNumberAdd.setTextColor(Color.RED);
            }

            // A prefix of length 1 is just "+" with no country code, and it is flagged whatever
            // the number check gave.
            if (editPrefix.getText().toString().length() == 1)
            {
                editPrefix.setTextColor(Color.RED);
                litChooseCountry.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Builds the full number from the prefix and phoneNumber and sends a PHONE_ADD request only
     * when every check passes; each failed check just colours fields red and sends nothing.
     */
    private void addNewMobNum()
    {
        // remove 0`s from start of phone number
        while(phoneNumber.startsWith("0"))
        {
            // Each setText fires mobileNumberTextWatcher, which recomputes phoneNumber from this
            // already stripped text and reformats the field; "0061234" ends as "61234".
            phoneNumber = dropZeroChar(phoneNumber);
            editMobileNumberAdd.setText(phoneNumber);
        }
        // For example prefix "+387" and local part "61123456" give "+38761123456".
        String strPhoneNumber = editPrefix.getText().toString()+phoneNumber;
        
        if(editMobileNumberAdd.length() == 0)
        {
        	editMobileNumberAdd.setHint(R.string.MOBILE_NUMBER_HINT_YOUR_PHONE_NUMBER);
        	editMobileNumberAdd.setHintTextColor(Color.RED);
        }
        
        // The local part must have 5 to 15 characters: "1234" and a 16-digit number are both
        // marked red.
        if(phoneNumber.length() < 5)
        	editMobileNumberAdd.setTextColor(Color.RED);
        	
        if (phoneNumber.length() > 15)
        	editMobileNumberAdd.setTextColor(Color.RED);
        	
        if(!strPhoneNumber.startsWith("+"))
        	editMobileNumberAdd.setTextColor(Color.RED);
        
        // A missing country code or an unknown one (the label shows the invalid-code text) blocks
        // the request and marks the prefix and label red.
        if (editPrefix.getText().toString().length() == 1 || litChooseCountry.getText().toString().equals(getResources().getString(R.string.MOBILE_NUMBER_INVALID_COUNTRY_CODE)))
        {
            editPrefix.setTextColor(Color.RED);
            litChooseCountry.setTextColor(Color.RED);
        }
        else if(!(strPhoneNumber == null || "".equals(strPhoneNumber) || (phoneNumber.length() < 5) || (phoneNumber.length() > 15) || !strPhoneNumber.startsWith("+")))
        {
            // The else-if above repeats the length and "+" checks, so only input that passed them
            // gets here; the regex still rejects anything left in the local part that is not a
            // digit, such as "+38761a234".
            Pattern p = Pattern.compile("\\+[0-9]+");
            Matcher m = p.matcher(strPhoneNumber);

            if (m.matches())
            {
                Connection connection = new Connection(this);
                // The dialog is shown before execute starts; execute gets the request type's name
                // and the full number.
                connection.showDialog(RequestType.PHONE_ADD);
                connection.execute(new String[]{RequestType.PHONE_ADD.toString(), strPhoneNumber});
            }
            else
            {
                editMobileNumberAdd.setTextColor(Color.RED);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK changes anything; data is then expected to be non-null and carry the
        // country under "extra_country".
        if (resultCode == RESULT_OK)
        {
            Bundle extras = data.getExtras();
            Country country = (Country) extras.getParcelable("extra_country");

            if (country != null)
            {
                // This setText fires prefixTextWatcher, which overwrites phoneNumber from the
                // field text. The cleaned value is computed again below.
                editPrefix.setText(country.getPhonePrefix());
                litChooseCountry.setText(country.getName());
                editMobileNumberAdd.requestFocus();

                int pos = editMobileNumberAdd.getText().length();

                Selection.setSelection(editMobileNumberAdd.getText(), pos);

                // With an empty number field only focus and cursor move; otherwise the number is
                // stripped and formatted for the new prefix.
                if (!(pos <= 0))
                {
                    phoneNumber = editMobileNumberAdd.getText().toString().replace(" ", "").replace("-","").replace("(", "").replace(")", "");

                    //Update phone when country code changes
                    if (!editPrefix.getText().toString().equals("+"))
                    {
                        // The prefix without its "+" must be digits only, e.g. "+387" gives 387;
                        // parseInt throws NumberFormatException for anything else.
                        int countryCode = Integer.parseInt(editPrefix.getText().toString().replace("+",""));
                        PhoneNumber number = PhoneNumberFormater.formatAsYourType(editPrefix.getText().toString() + phoneNumber, countryCode, editPrefix.getText().toString());
                        tmpPhone = number;
                        // Set so the number watcher ignores the setText on the next line.
                        isTextChanged = true;
                        editMobileNumberAdd .setText(number.getFormatedNumber());
                    }

                    Selection.setSelection(editMobileNumberAdd.getText(), editMobileNumberAdd.getText().length());
                }
            }
        }
    }

    /**
     * Linear search for the first country whose prefix string, "+" included, equals the given text
     * exactly; returns null if none matches.
     */
    private Country getCountryByPrefix(final String prefix)
    {
        Country country = null;
        for (int i=0;i<listCountry.size();i++)
        {
            if (listCountry.get(i).getPhonePrefix().equals(prefix))
            {
                country = listCountry.get(i);
                break;
            }
        }

        return country;
    }

    @Override
    public void onBackPressed()
    {
    	// When the screen was opened from the tutorial, the menu screen is opened with
    	// EXTRA_IS_FROM_MOBILE_NUM set and the activities above it cleared.
    	if(this.getIntent().getBooleanExtra("isFromTutorial", false))
        {
            Intent intentMenu = new Intent(this, MenuScreenActivity.class);
               intentMenu.putExtra(EXTRA_IS_FROM_MOBILE_NUM, true);
               intentMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMenu);
            
            this.finish();
        }        
        super.onBackPressed();
    }

    /**
     * Shared by both fields: any gain or loss of focus clears the error colours, and focusing the
     * number field also removes any hint addNewMobNum turned red.
     */
    final private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            editMobileNumberAdd.setTextColor(getResources().getColor(R.color.dark_blue_sp));
            editPrefix.setTextColor(getResources().getColor(R.color.dark_blue_sp));
            litChooseCountry.setTextColor(getResources().getColor(R.color.dark_blue_sp));

            if (v.equals(editMobileNumberAdd) && hasFocus)
            {
                editMobileNumberAdd.setHint("");
            }
        }
    };



    final private TextWatcher prefixTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s)
                              {
            // phoneNumber is refreshed on every prefix edit, including the ones caused by this
            // watcher's own setText calls.
            phoneNumber = editMobileNumberAdd.getText().toString().replace(" ", "").replace("-","").replace("(", "").replace(")", "");
            
            if (editPrefix.length() == 1)
            {
                //If removed all symbols, remove country title
                lastSelectedCountry = null;
                litChooseCountry.setText(getResources().getString(R.string.MOBILE_NUMBER_COUNTRY_CODE));
            }

            if (editPrefix.length() == 0)
            {
                // Deleting the "+" puts it back; that setText runs this watcher again with length
                // 1, which resets the country label.
                editPrefix.setText("+");
                Selection.setSelection(editPrefix.getText(), editPrefix.getText().length());
            }
            else if (editPrefix.length() > 1)
            {
                Country country = getCountryByPrefix(editPrefix.getText().toString());
                
                if (country == null)
                {
                    litChooseCountry.setText(getResources().getString(R.string.MOBILE_NUMBER_INVALID_COUNTRY_CODE));
                }
                else
                {
                    litChooseCountry.setText(country.getName());
                    lastSelectedCountry = country;
                }
                    
                // Six characters means the user typed past a known code into the number: "+38761"
                // after matching "+387" becomes prefix "+387", number "61" and phoneNumber "61",
                // with focus moved to the number.
                if(editPrefix.length() == 6 && lastSelectedCountry != null)
                {
                    String newCountryCodeText = editPrefix.getText().toString();
                    
                    // This setText runs this watcher again with the shorter prefix, which finds
                    // the country once more.
                    editPrefix.setText(lastSelectedCountry.getPhonePrefix().replace(" ",""));
                    editMobileNumberAdd.setText(newCountryCodeText.replace(lastSelectedCountry.getPhonePrefix(), ""));
                    phoneNumber= newCountryCodeText.replace(lastSelectedCountry.getPhonePrefix(), "");
                    editMobileNumberAdd.requestFocus();
                    Selection.setSelection(editMobileNumberAdd.getText(), editMobileNumberAdd.getText().length());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Any prefix edit clears the error colours on all three views before the text changes.
            editMobileNumberAdd.setTextColor(getResources().getColor(R.color.dark_blue_sp));
            editMobileNumberAdd.setHintTextColor(getResources().getColor(R.color.dark_gray));
            editPrefix.setTextColor(getResources().getColor(R.color.dark_blue_sp));
            litChooseCountry.setTextColor(getResources().getColor(R.color.dark_blue_sp));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

    };

    final private TextWatcher mobileNumberTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s)
        {
            // Sends prefix plus local digits, the numeric country code and the prefix to
            // PhoneNumberFormater, and writes the formatted result back into the field.
            if (!isTextChanged)
            {
                phoneNumber = editMobileNumberAdd.getText().toString().replace(" ", "").replace("-","").replace("(", "").replace(")", "");
            
                // While the prefix is only "+" no country code can be parsed, so the field keeps
                // the raw text.
                if (!editPrefix.getText().toString().equals("+"))
                {
                    int countryCode = Integer.parseInt(editPrefix.getText().toString().replace("+",""));
                    PhoneNumber number = PhoneNumberFormater.formatAsYourType(editPrefix.getText().toString() + phoneNumber, countryCode, editPrefix.getText().toString());

                    tmpPhone = number;
                    isTextChanged = true;
                    editMobileNumberAdd.setText(number.getFormatedNumber());
                }

                //Move the cursor to the end
                Selection.setSelection(editMobileNumberAdd.getText(), editMobileNumberAdd.getText().length());
            }
            else {
                // This call comes from the watcher's own setText; clearing the flag lets the next
                // user edit be formatted.
                isTextChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

    };

    /**
     * Handles clicks on the add button and the number field; editPrefix is registered too, but no
     * branch below reacts to it.
     */
    private class Listener implements OnClickListener
    {

        @Override
        public void onClick(final View v)
        {
            if (v == buttonAdd)
            {
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	
            	// getCurrentFocus() returns null when no view has focus, and this call needs a
            	// focused view for its window token.
            	imm.hideSoftInputFromWindow(MobileNumberAddActivity.this.getCurrentFocus().getWindowToken(),
            	                            InputMethodManager.HIDE_NOT_ALWAYS);
            	
                if (isEdit)
                {
                    editMobNum();
                }
                else
                {
                    addNewMobNum();
                }
            }

            if (v == editMobileNumberAdd)
            {
                editMobileNumberAdd.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                editPrefix.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                litChooseCountry.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                editMobileNumberAdd.setHint("");
                // Clicking into the number field clears the red state and makes sure the button
                // can be clicked again.
                buttonAdd.setClickable(true);
            }
            
            if(v == mobileNumberTextWatcher)
            {
            	if(editPrefix.getText().toString().length() == 0)
            		editPrefix.requestFocus();
            }
        }
    }
    
    /**
     * Removes the first character; the caller only passes strings that start with "0", so the
     * string is never empty here.
     */
    private String dropZeroChar(String phoneNumber)
    {
    	return phoneNumber.substring(1, phoneNumber.length());
    }

}
