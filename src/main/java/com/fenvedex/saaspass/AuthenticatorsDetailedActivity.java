/*
 * Shows one authenticator's username, app name, icon and current OTP, with a seconds countdown
 * taken from Engine. The caller hands the authenticator over through the static field before
 * starting the activity. Once the stub inflates, init fills the views and starts a CountDownTimer.
 * When initData gets a sync response, the authenticator is looked up again by id in DataCtrl and
 * the views are refilled, or the activity finishes if none is held. onDestroy cancels the timer.
 */
package com.fenvedex.saaspass;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.wearable.view.WatchViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.DataCtrl;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.models.Authenticator;

public class AuthenticatorsDetailedActivity extends BaseActivity {

    /**
     * Static handoff: init and initData dereference it, so it must be set before the activity
     * starts.
     */
    public static Authenticator authenticator;

    private TextView txtTitle;
    private TextView txtOtp;
    private TextView txtTimer;
    private TextView authName;
    private ImageView imgIcon;

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticators_detailed);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                txtTitle = (TextView) stub.findViewById(R.id.title);
                txtOtp = (TextView) stub.findViewById(R.id.txtOtp);
                txtTimer = (TextView) stub.findViewById(R.id.txtTimer);
                imgIcon = (ImageView) stub.findViewById(R.id.imgIcon);
                authName = (TextView) stub.findViewById(R.id.authName);
                init();
            }
        });
    }

    /**
     * The position comes from an id lookup. The bitmap is taken from the same index only when the
     * asset list is long enough, e.g. position 2 needs size 3 or more. If the id is not found
     * (negative position), the old object stays in place.
     */
    protected void initData(WearRequestType type) {
        switch (type) {
            case SYNC_RESPONSE_AUTHENTICATORS: {
                int computerLoginPositon = DataCtrl.getInstance().getAuthenticatorPosition(authenticator.getId());
                if (computerLoginPositon >= 0) {
                    authenticator = DataCtrl.getInstance().getListAuth().get(computerLoginPositon);
                    if (DataCtrl.getInstance().getAssetsAuthenticators() != null && DataCtrl.getInstance().getAssetsAuthenticators().size() > computerLoginPositon) {
                        authenticator.setImage(DataCtrl.getInstance().getAssetsAuthenticators().get(computerLoginPositon));
                    }
                }
                if (authenticator != null) {
                    init();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    private void init() {
        // Because imgIcon is null until the layout inflates, a sync arriving earlier skips filling
        // the views here.
        if (imgIcon != null) {
            imgIcon.setImageBitmap(authenticator.getImage());
            txtTitle.setText(authenticator.getUsername());
            txtOtp.setText(authenticator.getOtp());

            authName.setText(authenticator.getAppName());

            // Seconds are shown as 0:SS, e.g. 7 gives "0:07" and 25 gives "0:25", so the format
            // assumes a value under 60.
            int time = Engine.getAuthenticatorOtpReminingTime();

            initTimer(time);

            if (time < 10) {
                txtTimer.setText("0:0" + time);
            } else {
                txtTimer.setText("0:" + time);
            }
        }
    }

    private void initTimer(int time) {
        // The timer runs for time seconds and ticks every second. Integer division truncates the
        // remaining milliseconds, e.g. 14999 ms shows as 14.
        timer = new CountDownTimer(time * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int timeToFinish = (int) millisUntilFinished / 1000;
                if (timeToFinish < 10) {
                    txtTimer.setText("0:0" + timeToFinish);
                } else {
                    txtTimer.setText("0:" + timeToFinish);
                }
            }

            // Only the label is zeroed here; the OTP text itself is not refreshed by this timer.
            public void onFinish() {
                txtTimer.setText("0:00");
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
