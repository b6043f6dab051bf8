/*
 * Lists the supported languages as radio buttons and asks for confirmation before switching to a
 * different one. onCreate stores the index of the current language in currentLangSelected and
 * checks its button. Each button's click listener builds a WarningDialog: its positive handler
 * receives the chosen Locale, and its negative handler receives this activity. On cancel,
 * onNegativeButtonClicked re-checks the saved index, which works because each button's id equals
 * its index in the list.
 */
package com.fenvedex.saaspass;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.ChangeLanguageNegativeClick;
import com.fenvedex.saaspass.dialogs.clicks.ChangeLanguagePositiveClick;
import com.fenvedex.saaspass.helpers.LangHolder;
import com.fenvedex.saaspass.interfaces.DialogClicks;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Custom screen where you can change the current application language.
 */
public final class SettingsChangeLanguage extends BaseActivity implements DialogClicks.WarningDialogClicks {
    ArrayList<LangHolder> listLangs;
    private Locale currentLang;
    private RadioGroup rbGroup;
    /**
     * Stays -1 if no supported language matches the current locale.
     */
    private int currentLangSelected = -1;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_change_language);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitleActionBar(getResources().getString(R.string.LANGUAGE_SUB_EN));

        currentLang = TranslationCtrl.getCurrentLanguage(this);
        listLangs = TranslationCtrl.getSupportedLanguages(this);
        rbGroup = (RadioGroup) findViewById(R.id.rbHolder);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        // Each row is full width and one list-item height plus dpToPx(2) tall; one params object
        // is shared by every button added.
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.global_list_item_height) + dpToPx(2)
                );

        for (int i = 0; i < listLangs.size(); i++) {
            RadioButton someBtn = getRadioButton(listLangs.get(i), i);
            // Only the last button gets the first_row_selector background.
            if (i == listLangs.size() - 1) {
                someBtn.setBackgroundResource(R.drawable.first_row_selector);
            }
            rbGroup.addView(someBtn, i, params);
            // Matching is by language code only, so a current locale that differs in region still
            // selects its row.
            if (listLangs.get(i).getLanguage().equals(currentLang.getLanguage())) {
                currentLangSelected = i;
                someBtn.setChecked(true);
            }
        }

    }

    private RadioButton getRadioButton(final LangHolder langItem, final int position) {
        LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the row's size comes from the params given to addView in
        // onCreate.
        final RadioButton someBtn = (RadioButton) vi.inflate(R.layout.radio_button_list_item, null);

        someBtn.setText(langItem.getText());
        someBtn.setTag(position);
        // The id is set to the list index so that rbGroup.check(currentLangSelected) can find this
        // button again.
        someBtn.setId(position);


        someBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-current language does nothing. For any other language, the
                // group has already checked the tapped button, so a cancel has to restore the
                // previous one.
                if (position != currentLangSelected) {
                    WarningDialog dialog = WarningDialog.getInstance(
                            getString(R.string.LANGUAGE_SUB_EN),
                            getString(R.string.CHANGE_LANGUAGE_WARNING, langItem.getText()),
                            getString(R.string.GENERIC_BTN_OK),
                            getString(R.string.GENERIC_BTN_CANCEL)
                    );

                    // The Locale is built from the language code alone.
                    final Locale changeTo = new Locale(listLangs.get(position).getLanguage());
                    dialog.setOnNegativeClick(new ChangeLanguageNegativeClick(SettingsChangeLanguage.this));

                    dialog.setOnPositiveClick(new ChangeLanguagePositiveClick(changeTo));

                    dialog.setButtonColor(R.drawable.custom_dialog_button);
                    dialog.setTitleColor(R.color.gray_normal);

                    DialogControler.showDialog(SettingsChangeLanguage.this, dialog);
                }
            }
        });
        return someBtn;
    }

    @Override
    public void onNegativeButtonClicked() {
        // The guard stops check(-1) from running when no row matched, since that call clears the
        // whole group.
        if (currentLangSelected != -1) {
            rbGroup.check(currentLangSelected);
        }
    }

    @Override
    public void onPositiveButtonClicked() {
        // The positive click is handled by ChangeLanguagePositiveClick.
    }

}
