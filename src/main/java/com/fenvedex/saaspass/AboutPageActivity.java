/*
 * Shows the watch's about screen: once the WatchViewStub inflates its layout, one label gets a
 * fixed string literal through a format resource and the other gets a localized label followed by
 * the ID held in Engine.spId.
 */
package com.fenvedex.saaspass;

import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Engine;

public class AboutPageActivity extends BaseActivity {

    private TextView txtSaaSPass;
    private TextView txtVersionNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_page);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The views exist only after the stub inflates its layout, so lookups and text setting
        // happen in this callback rather than right after setContentView.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                txtSaaSPass    = (TextView) stub.findViewById(R.id.txtSaaSPass);
                txtVersionNum  = (TextView) stub.findViewById(R.id.txtVersionNum);

                txtVersionNum.setText(getString(R.string.ABOUT_VERSION_LBL, "2.2.10"));
                txtSaaSPass.setText(getString(R.string.SAASPASS_ID_TEXT)+":\n"+ Engine.spId);
            }
        });
    }
}
