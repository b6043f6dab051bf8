/*
 * Shows a one-time password with a countdown to its expiry. The static account, set before launch,
 * chooses the mode. With an account, the screen shows that account's icon, username and
 * authenticator OTP, plus remote lock and unlock buttons; without one, it shows the general OTP
 * from Engine and a generate button. Once the stub inflates, the views are bound and init fills
 * them. initData runs init again when account or OTP sync data arrives, and every init restarts
 * one shared CountDownTimer that onDestroy cancels.
 */
package com.fenvedex.saaspass;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvedex.saaspass.controlers.DataCtrl;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.helpers.SendToDataLayerThread;
import com.fenvedex.saaspass.models.Account;

public class OTPDetailedActivity extends BaseActivity {
    private ImageButton btnRemoteUnlock;
    private ImageButton btnRemoteLock;
    private TextView txtTimer;
    private CountDownTimer timer;
    private TextView txtTitle;
    private ImageView imgIcon;
    private TextView txtOtp;
    /**
     * Static, so the value is shared across instances and outlives the activity; null selects the
     * generic OTP mode.
     */
    public static Account account;
    private Button btnGenerate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpdetailed);
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                txtTitle = (TextView) stub.findViewById(R.id.title);
                btnRemoteLock = (ImageButton) stub.findViewById(R.id.btnRemoteLock);
                btnRemoteUnlock = (ImageButton) stub.findViewById(R.id.btnRemoteUnlock);
                txtOtp = (TextView) stub.findViewById(R.id.txtOtp);
                txtTimer = (TextView) stub.findViewById(R.id.txtTimer);
                imgIcon = (ImageView) stub.findViewById(R.id.imgIcon);
                btnGenerate = (Button) stub.findViewById(R.id.btnGenerate);
                if (account != null) {
                    btnRemoteLock.setVisibility(View.VISIBLE);
                    btnRemoteUnlock.setVisibility(View.VISIBLE);
                    imgIcon.setVisibility(View.VISIBLE);
                    btnGenerate.setVisibility(View.GONE);
                    btnRemoteLock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // tmpComputer is the same object as account, so setImage(null) clears
                            // the icon on the shared account itself. A later init shows no bitmap
                            // until initData reloads the image from DataCtrl.
                            Account tmpComputer = account;
                            tmpComputer.setImage(null);
                            // The toast appears as soon as the thread is started, without waiting
                            // for the send to finish.
                            new SendToDataLayerThread(WearRequestType.REMOTE_ACC_LOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID,OTPDetailedActivity.this).start();
                            Toast.makeText(OTPDetailedActivity.this, getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
                        }
                    });
                    btnRemoteUnlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Account tmpComputer = account;
                            tmpComputer.setImage(null);
                            new SendToDataLayerThread(WearRequestType.REMOTE_ACC_UNLOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID,OTPDetailedActivity.this).start();
                            Toast.makeText(OTPDetailedActivity.this, getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    btnRemoteLock.setVisibility(View.GONE);
                    btnRemoteUnlock.setVisibility(View.GONE);
                    imgIcon.setVisibility(View.GONE);
                    btnGenerate.setVisibility(View.VISIBLE);

                    btnGenerate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendOtpSyncRequest();
                        }
                    });
                }
                init();
            }
        });


    }

    /**
     * Only SYNC_RESPONSE_ACCOUNTS and SYNC_OTP are handled; any other request type leaves the
     * screen unchanged.
     */
    protected void initData(WearRequestType type) {
        switch (type) {
            case SYNC_RESPONSE_ACCOUNTS:
                if (account != null) {
                    // Finds the account again by id in the refreshed list so the screen shows
                    // fresh data; if the id is gone (position below 0), the old object stays.
                    int position = DataCtrl.getInstance().getAccountPosition(account.getId());
                    if (position >= 0) {
                        account = DataCtrl.getInstance().getListAcc().get(position);
                        // Icons are matched by the same index, so an account whose position is
                        // past the end of the icon list keeps whatever image it had.
                        if (DataCtrl.getInstance().getAssetsAuthenticators().size() > position)
                            account.setImage(DataCtrl.getInstance().getAssetsAuthenticators().get(position));
                    }
                }
                init();
                break;
            case SYNC_OTP:
                init();
                break;
        }
    }

    private void init() {
        // txtOtp is null until the stub inflates, so a call from initData before then does
        // nothing; the inflate listener calls init afterwards.
        if (txtOtp != null){
            if(account != null){
                imgIcon.setImageBitmap(account.getImage());
                txtTitle.setText(account.getUsername());
                txtOtp.setText(account.getOtp());
                int time = Engine.getAuthenticatorOtpReminingTime();
                initTimer(time);
                // Pads one-digit seconds, e.g. 7 gives 0:07 and 25 gives 0:25.
                if(time<10)
                    txtTimer.setText("0:0" + time);
                else
                    txtTimer.setText("0:" + time);
            }else{
                txtTitle.setText("\n\n\n"+getString(R.string.CAPSULE_OTP_TIT));
                txtOtp.setText(Engine.otp);
                // This remaining time is treated as milliseconds and cut to whole seconds, e.g.
                // 25400 gives 25; the account branch uses its value as seconds directly.
                int time = (int) Engine.getOtpReminingTime() / 1000;
                initTimer(time);
                if (time < 10)
                    txtTimer.setText("0:0" + time);
                else
                    txtTimer.setText("0:" + time);
            }
        }
    }

    private void initTimer(int time) {
        // Cancelling first means only one timer writes to txtTimer when init runs again.
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 24990 ms left shows 0:24.
                int timeToFinish = (int) (millisUntilFinished / 1000);
                if (timeToFinish < 10)
                    txtTimer.setText("0:0" + timeToFinish);
                else
                    txtTimer.setText("0:" + timeToFinish);
            }

            @Override
            public void onFinish() {
                txtTimer.setText("0:00");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer updates the view after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
