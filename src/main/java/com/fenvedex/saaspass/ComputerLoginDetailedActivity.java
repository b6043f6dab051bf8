/*
 * Shows one computer-login account with its OTP, icon, app name and a seconds countdown, plus
 * buttons that send remote unlock or lock requests to the paired device. The account arrives
 * through the static field before launch. After the stub inflates, init fills the views, starts
 * the timer and wires both buttons. initData refreshes the account from DataCtrl on a sync
 * response. onDestroy cancels the timer.
 */
package com.fenvedex.saaspass;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvedex.saaspass.controlers.DataCtrl;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.helpers.SendToDataLayerThread;
import com.fenvedex.saaspass.models.Authenticator;

public class ComputerLoginDetailedActivity extends BaseActivity {

    /**
     * Static handoff from the launching screen. init, initData and both click handlers dereference
     * it, so it must be non-null first.
     */
    public static Authenticator computerLoginAcc;

    private TextView txtTitle;
    private TextView txtOtp;
    private TextView txtTimer;
    private TextView appName;
    private ImageView imgIcon;
    private ImageButton btnRemoteUnlock;
    private ImageButton btnRemoteLock;

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_computer_login_detailed);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                txtTitle = (TextView) stub.findViewById(R.id.title);
                txtOtp = (TextView) stub.findViewById(R.id.txtOtp);
                txtTimer = (TextView) stub.findViewById(R.id.txtTimer);
                btnRemoteUnlock = (ImageButton) stub.findViewById(R.id.btnRemoteUnlock);
                btnRemoteLock = (ImageButton) stub.findViewById(R.id.btnRemoteLock);
                appName = (TextView) stub.findViewById(R.id.appName);
                imgIcon = (ImageView) stub.findViewById(R.id.imgIcon);
                init();
            }
        });
    }

    private void init() {
        // A null imgIcon means the layout has not inflated yet. In that case a sync from initData
        // leaves the views alone, and the stub callback fills them later.
        if (imgIcon != null) {
            imgIcon.setImageBitmap(computerLoginAcc.getImage());
            txtTitle.setText(computerLoginAcc.getUsername());
            txtOtp.setText(computerLoginAcc.getOtp());

            appName.setText(computerLoginAcc.getAppName());

            int time = Engine.getAuthenticatorOtpReminingTime();

            initTimer(time);

            // A single digit is padded to give 0:0S, e.g. 5 gives "0:05". The format assumes fewer
            // than 60 seconds.
            if (time < 10) {
                txtTimer.setText("0:0" + time);
            } else {
                txtTimer.setText("0:" + time);
            }

            btnRemoteUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tmpComputer is the same object as computerLoginAcc, not a copy. Setting the
                    // image to null before getJson therefore also clears the held account's bitmap
                    // until initData sets it again.
                    Authenticator tmpComputer = computerLoginAcc;
                    tmpComputer.setImage(null);
                    // The request goes out on its own thread, with the enum name as the message
                    // type and the account JSON as payload. It uses the googleApiClient and
                    // senderNodeID inherited from BaseActivity. The toast appears at once,
                    // whatever the send's outcome.
                    new SendToDataLayerThread(WearRequestType.REMOTE_UNLOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID, ComputerLoginDetailedActivity.this).start();
                    Toast.makeText(ComputerLoginDetailedActivity.this, getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
                }
            });

            btnRemoteLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same steps as unlock, but with REMOTE_LOCK as the type. The shared account
                    // object loses its image here too.
                    Authenticator tmpComputer = computerLoginAcc;
                    tmpComputer.setImage(null);
                    new SendToDataLayerThread(WearRequestType.REMOTE_LOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID, ComputerLoginDetailedActivity.this).start();
                    Toast.makeText(ComputerLoginDetailedActivity.this, getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    protected void initData(WearRequestType type) {
        switch (type) {
            case SYNC_RESPONSE_AUTHENTICATORS: {
                // The account is re-read by id. A non-negative position replaces it with the list
                // entry, and the icon is copied from the asset list only if that list has an
                // element at the same index.
                int computerLoginPositon = DataCtrl.getInstance().getAuthenticatorPosition(computerLoginAcc.getId());
                if (computerLoginPositon >= 0) {
                    computerLoginAcc = DataCtrl.getInstance().getListAuth().get(computerLoginPositon);
                    if (DataCtrl.getInstance().getAssetsAuthenticators() != null && DataCtrl.getInstance().getAssetsAuthenticators().size() > computerLoginPositon) {
                        computerLoginAcc.setImage(DataCtrl.getInstance().getAssetsAuthenticators().get(computerLoginPositon));
                    }
                }
                if (computerLoginAcc != null) {
                    init();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    private void initTimer(int time) {
        // Ticks once a second over time seconds. onTick truncates the milliseconds left, e.g. 9400
        // ms gives 9, shown as "0:09".
        timer = new CountDownTimer(time * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int timeToFinish = (int) millisUntilFinished / 1000;
                if (timeToFinish < 10) {
                    txtTimer.setText("0:0" + timeToFinish);
                } else {
                    txtTimer.setText("0:" + timeToFinish);
                }
            }

            public void onFinish() {
                txtTimer.setText("0:00");
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // This stops the countdown from updating txtTimer after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
