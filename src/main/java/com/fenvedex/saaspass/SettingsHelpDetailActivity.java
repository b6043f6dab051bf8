/*
 * Shows one help answer with its question as the title, taking both from the HELP_FAQ_ANSWERS and
 * HELP_FAQ string arrays by the "number" index that the help list sends.
 */
package com.fenvedex.saaspass;

import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public final class SettingsHelpDetailActivity extends BaseActivity {

    private TextView textView;
    private TextView txtHelpTitle;

    @Override
        protected final void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_detail_layout);
        textView = (TextView) findViewById(R.id.textViewRecoveryWarning);
        txtHelpTitle = (TextView) findViewById(R.id.txtTitle);
        setTitleActionBar(getResources().getString(R.string.HELP_TIT));
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        // Defaults to 0, so a launch without the extra shows the first entry. The help list only
        // sends indexes below its last position, and the two arrays must stay aligned for the
        // title and answer to match.
        int q = getIntent().getIntExtra("number", 0);

        String[] ans = getResources().getStringArray(R.array.HELP_FAQ_ANSWERS);
        textView.setText(ans[q]);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        String[]  titles = getResources().getStringArray(R.array.HELP_FAQ);

        txtHelpTitle.setText(titles[q]);

    }

}
