/*
 * Shows a three-second countdown on the watch that the user can cancel, then sends a chosen login
 * entry or action to the sending node. onCreate reads the entry JSON, request type, sender node id
 * and action id from the launching intent. Once the stub inflates, init sets up the countdown. If
 * the timer ends without a tap, a SendToDataLayerThread sends the payload and calls back
 * onDataSend, which shows a success screen and returns RESULT_OK; a tap returns RESULT_CANCELED
 * instead.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.DelayedConfirmationView;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.fenvedex.saaspass.helpers.SendToDataLayerThread;
import com.fenvedex.saaspass.interfaces.DataSender;
import com.fenvedex.saaspass.models.WearData;

public class DelayedConfirmationActivity extends Activity implements DelayedConfirmationView.DelayedConfirmationListener, DataSender {
  public static final String EXTRA_ACTION_ID = "EXTRA_ACTION_ID";
  private DelayedConfirmationView mDelayedView;
  private WatchViewStub stub;
  private TextView txtUsername;
  private WearData data;
  private String type;
  private int actionID;
  private GoogleApiClient googleApiClient;
  /**
   * Set when the user taps the countdown and read by onTimerFinished, so a cancelled confirmation
   * never sends anything.
   */
  private boolean isClosed;
  private String senderNodeID;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.delayed_confirmation_activity);
    String message = getIntent().getStringExtra(ProximityNotificationActivity.EXTRA_MESSAGE);
    Gson gson = new Gson();
    data = gson.fromJson(message, WearData.class);
    type = getIntent().getStringExtra(ProximityNotificationActivity.EXTRA_MESSAGE_TYPE);
    senderNodeID = getIntent().getStringExtra( ProximityNotificationActivity.EXTRA_SENDER_NODE_ID);
    // Defaults to -1 when the extra is absent, which is how ProximityNotificationActivity launches
    // this screen from its list, so those launches take the login path.
    actionID =  getIntent().getIntExtra(EXTRA_ACTION_ID, -1);
    stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
    stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
      @Override
      public void onLayoutInflated(WatchViewStub stub) {
        init();
      }
    });
    isClosed = false;
  }

  private void init() {
    googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
    mDelayedView = (DelayedConfirmationView) stub.findViewById(R.id.delayed_confirm);
    mDelayedView.setListener(this);
    txtUsername = (TextView)stub.findViewById(R.id.txtUsername);
    // an action id of -1 means a login entry was chosen rather than an action
    if(actionID == -1)
      txtUsername.setText(data.getName());
    else
      txtUsername.setText(getString(R.string.WATCHAPP_REQUEST_SENDING));
    mDelayedView.setTotalTimeMs(3000);
    mDelayedView.start();
  }

  @Override
  public void onTimerFinished(View v) {
    if (!isClosed) {
      // The payload is the entry's JSON for a login, or the action id as text for an action, e.g.
      // action 5 is sent as "5".
      if(actionID == -1)
        new SendToDataLayerThread(type, data.getJson(), googleApiClient, senderNodeID, this).start();
      else
        new SendToDataLayerThread(type, ""+actionID, googleApiClient, senderNodeID, this).start();
    }
  }

  @Override
  public void onTimerSelected(View v) {
    isClosed = true;
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  public void onDataSend() {
    // runOnUiThread makes starting the success screen and finishing happen on the main thread,
    // whichever thread invokes this callback.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(DelayedConfirmationActivity.this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.WATCHAPP_REQUEST_SENT));
        startActivity(intent);
        // RESULT_OK also makes the launching ProximityNotificationActivity finish, so both screens
        // close together.
        setResult(RESULT_OK);
        finish();
      }
    });
  }
}
