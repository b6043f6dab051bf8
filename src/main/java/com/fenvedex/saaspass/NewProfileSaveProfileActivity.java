/*
 * Edits an existing profile passed in the launching intent: it loads the verified e-mails from the
 * local database, preselects the one matching the profile's e-mail, and fills the name, e-mail
 * label and default toggle. The save button and the default toggle each send a positional request
 * through a new Connection. The XMPP response handler reloads the profile from the database and
 * sets the toggle from the stored flag. Personal and extended info screens are started for a
 * result, and the profile is reloaded when they report a change. On back press, the fields are
 * compared with the stored profile, and a warning offers to save or discard.
 */
package com.fenvedex.saaspass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SaveProfileChanges;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.ExtendedInfo;
import com.fenvedex.saaspass.model.PersonalInfo;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.util.List;

/**
 * This class is extending BaseActivity and implementing interface
 * XmppResponseListener.
 * 
 * This is the main profile activity. It lets the user edit the profile name,
 * choose the profile e-mail from the verified e-mails, set the profile as
 * default, and open the personal info, extended info and profile view screens.
 */
public final class NewProfileSaveProfileActivity extends BaseActivity implements XmppResponseListener {
    /**
     * Intent extra key under which the Profile arrives here and is handed on to each child screen.
     */
    public static final String PROFILE_OBJ = "profile_obj";
    public static final String PROFILE_ID = "profile_id";
    /**
     * Extra key the child screens put in their result intent; a non-null value there means the
     * profile was changed.
     */
    public static final String PROFILE_CHANGED = "profile_changed";

    /**
     * Profile being edited; reassigned from the database after every XMPP response and after a
     * child screen reports a change.
     */
    private Profile tmpProfile;

    private TextView txtEmail;

    /**
     * Verified e-mails from the database; selectedEmail and the chooser dialog's item positions
     * both index into this list.
     */
    private List<EmailAddress> listVerifiedEmails;

    /**
     * Index into listVerifiedEmails, or -1 when no verified e-mail matches the profile and the
     * user has not picked one. Save refuses -1, while back press passes -1 on as the e-mail id.
     */
    private int selectedEmail = -1;

    private RelativeLayout listItemPersonalInfo;
    private RelativeLayout listItemExtendedInfo;
    private RelativeLayout emailSelector;

    private ToggleButton togBtnDefault;

    private Button btnViewProfile;

    private Listener clickListener;

    private EditText profileName;
    private TextView profileNameTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Colour value 0 has zero alpha, so the window background is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.new_profile_save_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setTitleActionBar(getResources().getString(R.string.PROFILE_NAME_LBL));

        init();
    }

    private void init() {
        tmpProfile = getIntent().getParcelableExtra(PROFILE_OBJ);

        listVerifiedEmails = DBController.getVerifiedEmails(getApplicationContext());
        // Linear search where the first match wins; with no match selectedEmail stays -1. Example:
        // list [a, b] and profile e-mail b gives selectedEmail 1.
        for (int i = 0; i < listVerifiedEmails.size(); i++) {
            if (listVerifiedEmails.get(i).getEmailAddress().equals(tmpProfile.getEmail())) {
                selectedEmail = i;
                break;
            }
        }

        // this blocks are for buttons which change the Activity.
        clickListener = new Listener();

        btnViewProfile = (Button)findViewById(R.id.btnViewProfile);
        listItemPersonalInfo = (RelativeLayout)findViewById(R.id.listItemPersonalInfo);
        listItemExtendedInfo = (RelativeLayout)findViewById(R.id.listItemExtendedInfo);

        profileName = (EditText)findViewById(R.id.ed_profile_name);
        profileNameTitle = (TextView)findViewById(R.id.text_profile);

        txtEmail = (TextView)findViewById(R.id.txtEmail);
        
        togBtnDefault = (ToggleButton)findViewById(R.id.togBtnDefault);
        
        emailSelector = (RelativeLayout)findViewById(R.id.emailSelector);

        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        onSwipeView();

        profileName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the name field restores the normal look, clearing the error styling a
				// rejected save applied.
				profileName
				.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.sp_edit_text_selector));
				profileNameTitle
				.setTextColor(getResources().getColor(
						R.color.dark_blue_sp));
			}
        });

        emailSelector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ShowEmailDialog();

            }
        });

        // Done button (Tick mark)
        final ImageButton selectButton = (ImageButton)findViewById(R.id.bt_save);

        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name must be non-empty and must not start with a space: " Bob" is rejected,
                // "Bob " is accepted.
                if (!(profileName.getText().toString().length() == 0)
						&& !profileName.getText().toString().startsWith(" ")) {
                    if (selectedEmail != -1) {
                       
                        // Arguments are positional: request type, new name, e-mail id as text,
                        // then profile id.
                        Connection connection = new Connection(NewProfileSaveProfileActivity.this); 
                        connection.showDialog(RequestType.PROFILE_EDIT);                                         
                        connection.execute(new String[] { RequestType.PROFILE_EDIT.name(), profileName.getText().toString(),
                           "" + listVerifiedEmails.get(selectedEmail).getEmailId(), tmpProfile.getProfileId().toString() });                       
                    } else
                        ErrorDialog.getInstance(NewProfileSaveProfileActivity.this, getString(R.string.PROFILE_NO_VERIFIED_EMAIL_TEXT));
                } else {
					// Marks the name field and its title as invalid; the normal style comes back
					// when the field is tapped.
					profileName.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.validation_edit_text));
					profileNameTitle
							.setTextColor(getResources().getColor(
									R.color.error_text));
                }
            }
        });

        listItemPersonalInfo.setOnClickListener(clickListener);
        listItemExtendedInfo.setOnClickListener(clickListener);

        btnViewProfile.setOnClickListener(clickListener);

        if (tmpProfile != null) {

        	setTitleActionBar(tmpProfile.getProfileName());
            
            profileName.setText(tmpProfile.getProfileName());

            // With no stored e-mail, the label shows the choose-e-mail prompt; onBackPressed
            // checks for this same text.
            if (tmpProfile.getEmail() != null && tmpProfile.getEmail().length() > 0) {
                txtEmail.setText(tmpProfile.getEmail());
            } else {
                txtEmail.setText(getResources().getString(R.string.PROFILE_CHOOSE_EMAIL_LBL));
            }

            togBtnDefault.setChecked(tmpProfile.isDefault());
        }

        togBtnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
                // The toggle has already flipped when onClick runs, so isChecked() is the
                // requested new state; the response handler later resets it from the database.
                Connection connection = new Connection(NewProfileSaveProfileActivity.this);
                connection.showDialog(RequestType.PROFILE_SET_IS_DEFAULT);                                         
                connection.execute(new String[] { RequestType.PROFILE_SET_IS_DEFAULT.name(), tmpProfile.getProfileId().toString(),
                                           "" + togBtnDefault.isChecked() });              
            }
        });
    }

    /*
     * @see com.fenvedex.saaspass.BaseActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * When any response of xmpp message is received then caller of this method
     * will be intimated and further actions will be performed.
     * 
     * @see
     * com.fenvedex.saaspass.interfaces.XmppResponseListener#onXmppMessageReceived
     * (java.lang.String,
     * com.fenvedex.saaspass.model.xmpp.responses.MainResponse)
     */
    @Override
    public void onXmppMessageReceived(String key, MainResponse mr) {

        // Used for responses to both the save and the default-toggle requests: key and mr are not
        // read, and the profile is reloaded so its default flag reflects the stored state.
        tmpProfile = DBController.getProfileById(this, tmpProfile.getProfileId());

        final boolean isDefaultProfile = tmpProfile.isDefault();
        final NewProfileSaveProfileActivity activity = this;
        // View updates go through runOnUiThread so they run on the UI thread even if this callback
        // arrives on another thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                togBtnDefault.setChecked(isDefaultProfile);
                // The message follows the reloaded flag, not the request sent, so it reports what
                // the database now holds.
                if (isDefaultProfile) {

                    SuccessDialog.getInstance(activity, getString(R.string.PROFILE_SET_DEFAULT_MSG));
                } else {

                    SuccessDialog.getInstance(activity, getString(R.string.PROFILE_TURNOFF_DEFAULT_MSG));
                }
            }
        });
    }

    private void ShowViewProfile() {
        Intent i = new Intent(this, ProfileViewActivity.class);
        i.putExtra(PROFILE_OBJ, tmpProfile);
        startActivity(i);
    }

    private void ShowPersonalInfoActivity() {
        Intent i = new Intent(this, ProfileBasicInfoActivity.class);
        i.putExtra(PROFILE_OBJ, tmpProfile);
        // Request codes 1000 and 1006 match the cases in onActivityResult, which switches on the
        // result code the child returns.
        startActivityForResult(i, 1000);
    }

    private void ShowExtendedInfoActivity() {
        Intent i = new Intent(this, ProfileExtendedInfoActivity.class);
        i.putExtra(PROFILE_OBJ, tmpProfile);
        startActivityForResult(i, 1006);
    }

    private void ShowEmailDialog() {

        // With no verified e-mails there is nothing to offer, so an error is shown instead of an
        // empty chooser.
        if (listVerifiedEmails.size() == 0) {

            ErrorDialog.getInstance(this, getString(R.string.PROFILE_NO_VERIFIED_EMAIL_TEXT));
            return;
        }

        // Item positions equal list positions, so the tapped index can be stored directly as
        // selectedEmail.
        final String[] items = new String[listVerifiedEmails.size()];
        for (int i = 0; i < listVerifiedEmails.size(); i++) {
            items[i] = listVerifiedEmails.get(i).getEmailAddress();
        }
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(getResources().getString(R.string.PROFILE_CHOOSE_EMAIL_LBL));

        build.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Updates the label and the index together; save reads the index and back press
                // reads the label.
                txtEmail.setText(items[item]);
                selectedEmail = item;
            }
        });
        AlertDialog alert = build.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the child screens return their own request code as the result code
        switch (resultCode) {
            case 1006:
                // A reload only happens when the child put a non-null PROFILE_CHANGED extra, so
                // later screens and the back-press comparison see saved values.
                if ((ExtendedInfo) data.getParcelableExtra(PROFILE_CHANGED) != null) {
                    tmpProfile = DBController.getProfileById(this, tmpProfile.getProfileId());
                }
                break;

            case 1000:
                if ((PersonalInfo) data.getParcelableExtra(PROFILE_CHANGED) != null) {
                    tmpProfile = DBController.getProfileById(this, tmpProfile.getProfileId());
                }
                break;
        }
    }

    
    /**
     * Back key pressed
     */
    @Override
    public void onBackPressed() {

        // Warns when the name differs, or when there is a stored e-mail and the label shows a
        // different real address. Example: stored a, picked b warns; with no stored e-mail,
        // picking one alone does not warn.
        if (!profileName.getText().toString().equals(tmpProfile.getProfileName())
        		|| (tmpProfile.getEmail() != null
        				&& !(txtEmail.getText().toString().equals(getString(R.string.PROFILE_CHOOSE_EMAIL_LBL))) 
        				&& !txtEmail.getText().toString().equals(tmpProfile.getEmail()))){
            
            WarningDialogEditForms wAlertTemp = WarningDialogEditForms.getInstance(
                    getString(R.string.REMOVE_DATA_WARNING_TIT), getString(R.string.UNSAVED_CHANGES_MSG));

            // The save handler gets the chosen e-mail's id, or -1 as a long when none is selected.
            if (selectedEmail > -1) {
                wAlertTemp.setOnPositiveClick(new SaveProfileChanges(this, tmpProfile, profileName, profileNameTitle,
                        listVerifiedEmails.get(selectedEmail).getEmailId()));
            } else {
                wAlertTemp.setOnPositiveClick(new SaveProfileChanges(this, tmpProfile, profileName, profileNameTitle, (long) selectedEmail));
            }

            wAlertTemp.setOnDiscardClick(new DiscardChanges(null));
            
            DialogControler.showDialog(currentActivity, wAlertTemp);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This class implements OnClickListener and it is used for all buttons that 
     * change the view.
     */
    private class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The transition override only affects a startActivity called just before it, so the
            // call after the switch is what applies to the opened screen.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            switch (v.getId()) {
                case R.id.listItemPersonalInfo:
                    ShowPersonalInfoActivity();
                    break;
                case R.id.listItemExtendedInfo:
                    ShowExtendedInfoActivity();
                    break;
                case R.id.btnViewProfile:
                    ShowViewProfile();
                    break;
            }
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
