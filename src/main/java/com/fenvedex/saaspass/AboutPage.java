package com.fenvedex.saaspass;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;

/**
 * Page class for displaying about SaaSPass and email, website information.
 */
@SuppressWarnings({"MissingPermission", "MissingPermission"})
public final class AboutPage extends BaseActivity {
	/**
	 * Text view holding SaaSPass text.
	 */
    private TextView txtSaaSPass;
    /**
     * Text view holding SaaSPass link.
     */
    private TextView txtAboutLnkSaasPass;
    /**
     * Text view holding FAQ link.
     */
    private TextView txtAboutLnkFaq;
    /**
     * Text view holding feedback email.
     */
    private TextView txtFeedbackEmail;
    /**
     * Text view holding support email.
     */
    private TextView txtSupportEmail;
    /**
     * Text view holding security email.
     */
    private TextView txtSecurityEmail;
    /**
     * Text view holding sales email.
     */
    private TextView txtSalesEmail;
    /**
     * Text view holding press email.
     */
    private TextView txtPressEmail;
    /**
     * Text view holding version number.
     */
    private TextView txtVersionNum;
    /**
     * Image view holding orca image.
     */
    private ImageView orcaImg;
    /**
     * Image view holding orca animation image.
     */
    private ImageView imgAnimation;
    /**
     * Animation used on image view.
     */
    private Animation anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page);
        // The About page is locked to portrait, whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitleActionBar(getResources().getString(R.string.ABOUT_TIT));
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //stop Animaton if it is not stopped
        imgAnimation.clearAnimation();
    }

    /**
     * Initialize variables and return all function calls needed at start of activity.
     */
    private void init() {
        // gesture is an inherited field, not declared in this class; it is assigned here, before
        // onSwipeView() is called below.
        txtSaaSPass = (TextView) findViewById(R.id.txtSaaSPass);
        txtAboutLnkSaasPass = (TextView) findViewById(R.id.txtSaaSPassLnk);
        txtAboutLnkFaq = (TextView) findViewById(R.id.txtFaqLnk);
        txtFeedbackEmail = (TextView) findViewById(R.id.txtFeedbackEmail);
        txtSupportEmail = (TextView) findViewById(R.id.txtSupportEmail);
        txtSecurityEmail = (TextView) findViewById(R.id.txtSecurityEmail);
        txtSalesEmail = (TextView) findViewById(R.id.txtSalesEmail);
        txtPressEmail = (TextView) findViewById(R.id.txtPressEmail);
        txtVersionNum = (TextView) findViewById(R.id.txtVersionNum);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        orcaImg = (ImageView) findViewById(R.id.orcaImg);
        imgAnimation = (ImageView) findViewById(R.id.imgAnimation);

        onSwipeView();
        // One listener serves every link and email view and tells them apart by view id, so a new
        // clickable view needs its own case in Listener.
        Listener l = new Listener();

        txtAboutLnkSaasPass.setOnClickListener(l);
        txtAboutLnkFaq.setOnClickListener(l);
        txtFeedbackEmail.setOnClickListener(l);
        txtSecurityEmail.setOnClickListener(l);
        txtPressEmail.setOnClickListener(l);
        txtSupportEmail.setOnClickListener(l);
        txtSalesEmail.setOnClickListener(l);


        // The version is passed as a format argument into the ABOUT_VERSION_LBL resource string.
        txtVersionNum.setText(getResources().getString(R.string.ABOUT_VERSION_LBL, Engine.getVersion()));

        //initiate animation
        anim = AnimationUtils.loadAnimation(AboutPage.this, R.anim.orca_loading_anim);

        //set small image throber
        int quarterSize = Engine.getInstance().getScreenWidth(this) / 4;
        // Both image views get this same LayoutParams object, so any later change to one view's
        // params also resizes the other.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(quarterSize, quarterSize);
        orcaImg.setLayoutParams(rlp);
        imgAnimation.setLayoutParams(rlp);

        //start animation
        imgAnimation.startAnimation(anim);

        // Because the params object is shared, this also resizes imgAnimation, not only orcaImg.
        // On a 1080 px wide screen both start at 270 (1080 / 4) and end at 360 (1080 / 3).
        int thirdScreenWidth = Engine.getInstance().getScreenWidth(getApplicationContext()) / 3;
        //regulate size for image on screen (it is screen width / 3)
        ViewGroup.LayoutParams layoutParams = orcaImg.getLayoutParams();
        layoutParams.width = thirdScreenWidth;
        layoutParams.height = thirdScreenWidth;

        orcaImg.setLayoutParams(layoutParams);
        // The label text and the ID are placed on separate lines.
        String newText = getString(R.string.SAASPASS_ID_TEXT) + "\n" + Engine.getInstance().getSaasPassId();
        txtSaaSPass.setText(newText);
        //copy the SaaSPass ID on click
        txtSaaSPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied value is read from Engine again when tapped, rather than parsed back
                // out of the label.
                ClipData clip = ClipData.newPlainText("SaasPassId", Engine.getInstance().getSaasPassId());
                if (clipboard != null)
                    clipboard.setPrimaryClip(clip);

                // The success toast is shown even when the clipboard service was null and nothing
                // was copied.
                SuccessDialog.showToast(AboutPage.this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });
    }

    /**
     * Open email client.
     *
     * @param subjectID    id of subject to register text string
     * @param emailAddress to whom send email.
     */
    private void openEmail(int subjectID, String emailAddress) {

        // Build the intent
        Uri mailUri = Uri.fromParts("mailto", emailAddress, null);
        // ACTION_SENDTO with a mailto URI is offered only to apps that handle email.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
        byte[] ckey = Engine.getInstance().getCkey();
        // The username bytes are decoded with the platform default charset.
        String un = new String(FenveDexService.getInstance(getApplicationContext()).getUsername(ckey));

        // Fill it with Data
        try {
            // The subject resource is formatted with the username as its argument.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(subjectID, un));
            // Send it off to the email client
            startActivity(emailIntent);
        } catch (Exception e) {
            // startActivity throws ActivityNotFoundException when no email app is installed. It is
            // caught here and only logged, so the tap then does nothing visible.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getMenuInfo();

        switch (item.getItemId()) {
            // Item id 1 copies the SaaSPass ID. Unlike the tap handler, it shows no toast.
            case 1:
                //copy to clipboard
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("SaasPassId", Engine.getInstance().getSaasPassId());
                if (clipboard != null)
                    clipboard.setPrimaryClip(clip);

                break;
        }
        // Returning false lets normal menu processing go on, even for item 1.
        return false;
    }

    /**
     * Click listeners for all text views.
     */
    private class Listener implements View.OnClickListener {
        /**
         * {@inheritDoc}
         *
         * @param v - caller view
         */
        @Override
        public void onClick(final View v) {
            Intent browser;
            switch (v.getId()) {
                case R.id.txtSaaSPassLnk:
                    browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.saaspass.com"));
                    startActivity(browser);
                    break;
                case R.id.txtFaqLnk:
                    browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.saaspass.com/faq/"));
                    startActivity(browser);
                    break;
                case R.id.txtFeedbackEmail:
                    openEmail(R.string.FEEDBACK_EMAIL_SUBJECT, getString(R.string.FEEDBACK_EMAIL_TO));
                    break;
                case R.id.txtSecurityEmail:
                    openEmail(R.string.SECURITY_EMAIL_SUBJECT, getString(R.string.SECURITY_EMAIL_TO));
                    break;
                case R.id.txtPressEmail:
                    openEmail(R.string.PRESS_EMAIL_SUBJECT, getString(R.string.PRESS_EMAIL_TO));
                    break;
                case R.id.txtSupportEmail:
                    openEmail(R.string.SUPPORT_EMAIL_SUBJECT, getString(R.string.SUPPORT_EMAIL_TO));
                    break;
                case R.id.txtSalesEmail:
                    openEmail(R.string.SALES_EMAIL_SUBJECT, getString(R.string.SALES_EMAIL_TO));
                    break;
            }
        }
    }
}
