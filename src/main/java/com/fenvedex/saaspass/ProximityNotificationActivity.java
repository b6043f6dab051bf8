/*
 * Entry screen for requests pushed from the paired device: login choices appear as a list, action
 * approvals as a pager, and unrecognised requests as an instructions text. onCreate parses the
 * intent's WearMain JSON, copies its OTP and spId into Engine's static fields, sets the language
 * and registers a local receiver. onResume waits for the stub to inflate; then init binds the
 * views and initData picks the layout by request type. New requests broadcast while the screen is
 * open arrive through MessageReceiver, which either redraws the screen or stores the data for
 * init. Picking a list entry opens DelayedConfirmationActivity, and a RESULT_OK from it closes
 * this screen.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.adapters.GridViewAccountsPagerAdapter;
import com.fenvedex.saaspass.adapters.GridViewPagerAdapter;
import com.fenvedex.saaspass.adapters.SPAdapter;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.helpers.MessageSender;
import com.fenvedex.saaspass.models.WearData;
import com.fenvedex.saaspass.models.WearMain;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ProximityNotificationActivity extends Activity implements WearableListView.ClickListener {
    public static final String EXTRA_MESSAGE = "MESSAGE";
    public static final String EXTRA_MESSAGE_TYPE = "EXTRA_MESSAGE_TYPE";
    public static final String EXTRA_MESSAGE_ASSETS = "EXTRA_MESSAGE_ASSETS";
    public static final String EXTRA_SENDER_NODE_ID = "EXTRA_SENDER_NODE_ID";
    private WatchViewStub stub;
    private WearableListView listView;

    protected String senderNodeID;

    private TextView txtInstructions;
    private ImageView imgLogo;
    public GridViewAccountsPagerAdapter gridViewAccountsPagerAdapter;

    protected GoogleApiClient googleApiClient;
    protected WearRequestType type;
    private SPAdapter listViewAdapter;
    /**
     * Static, along with Engine.currentActivity, so other code can reach the screen being shown;
     * onResume sets Engine.currentActivity again on return.
     */
    protected static Activity currentActivity;
    private MessageReceiver messageReceiver;
    private GridViewPager mGridPager;
    private WearMain wearMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentActivity = this;
        Engine.currentActivity = this;
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proximity_notification);
        // Decoded from the launching intent; MessageReceiver may later replace it when a login or
        // approval broadcast arrives.
        type = WearRequestType.getByName(getIntent().getStringExtra(EXTRA_MESSAGE_TYPE));
        String msgData = getIntent().getStringExtra(EXTRA_MESSAGE);
        Gson gson = new Gson();
        wearMain = gson.fromJson(msgData, WearMain.class);
        if(wearMain!= null){
            Engine.otp = wearMain.getOtp();
            Engine.spId = wearMain.getSpId();
            TranslationCtrl.setLanguage(wearMain.getL(), getApplicationContext());
            // The sender node id is read only when the payload parses to a WearMain; otherwise
            // senderNodeID stays unset.
            senderNodeID = getIntent().getStringExtra(EXTRA_SENDER_NODE_ID);
        }
        registerReceiver();
    }

    private void changeLanguage(String msgData) {
        try {
            Gson gson = new Gson();
            // initData passes the inner message here, which for logins is a JSON list. Gson then
            // throws, and the empty catch lets initData continue unchanged.
            WearMain wearMain = gson.fromJson(msgData, WearMain.class);
            if(wearMain!= null){
                Engine.otp = wearMain.getOtp();
                Engine.spId = wearMain.getSpId();
                TranslationCtrl.setLanguage(wearMain.getL(), getApplicationContext());
                senderNodeID = getIntent().getStringExtra(EXTRA_SENDER_NODE_ID);
            }
        }catch (Exception e){}
    }

    private void registerReceiver() {
        // The guard means the receiver is registered only once; it hears local ACTION_SEND
        // broadcasts only, not system-wide ones.
        if (messageReceiver == null) {
            messageReceiver = new MessageReceiver();
            IntentFilter messageFilter = new IntentFilter(Intent.ACTION_SEND);
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);
        }
    }

    private void init(String message, String protocol) {
        listView = (WearableListView) stub.findViewById(R.id.wearable_list);
        txtInstructions = (TextView) stub.findViewById(R.id.txtInstructions);
        imgLogo = (ImageView) stub.findViewById(R.id.imgLogo);
        mGridPager = (GridViewPager) stub.findViewById(R.id.pager);
        // Without a parsed payload, the views stay as laid out until a broadcast supplies data.
        if (wearMain != null)
            initData(getIntent(), message, type, senderNodeID, protocol);
    }

    @Override
    protected void onResume() {
        Engine.currentActivity = this;
        super.onResume();
        // stub is null only on the first resume, so the inflate listener, and with it init, is set
        // up once per activity instance.
        if (stub == null) {
            stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
            stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(WatchViewStub stub) {
                    init(wearMain != null ? wearMain.getM() : null, wearMain != null ? wearMain.getP() : null);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only approval screens send APP_DISMISSED, with an empty payload, to the sender node, and
        // they do so on every destroy, including after a normal finish.
        if (type!= null && type.equals(WearRequestType.ACTION_APPROVAL))
            new MessageSender(googleApiClient, WearRequestType.APP_DISMISSED.name(), "", senderNodeID).start();
        stub.removeAllViews();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(

                messageReceiver);
    }

    protected void initData(Intent intent, String message, WearRequestType type, String senderNodeID, String protocol) {
        Type listType = new TypeToken<ArrayList<WearData>>() {
        }.getType();
        changeLanguage(message);
        // Each case shows exactly one of the list, pager or instructions and hides the rest; any
        // other request type changes nothing.
        switch (type) {
            case WINDOWS_LOGIN:
            case INSTANT_LOGIN:
                imgLogo.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mGridPager.setVisibility(View.GONE);
                txtInstructions.setVisibility(View.GONE);
                Gson gson = new Gson();
                // The message is a JSON array of WearData; a null result becomes an empty list so
                // the adapter is always set.
                ArrayList<WearData> listData = gson.fromJson(message, listType);
                if (listData == null)
                    listData = new ArrayList<>();
                listViewAdapter = new SPAdapter(this, listData);
                listView.setAdapter(listViewAdapter);
                listView.setClickListener(this);
                break;
            case ACTION_APPROVAL:
                imgLogo.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                mGridPager.setVisibility(View.VISIBLE);
                txtInstructions.setVisibility(View.GONE);
                // A new adapter replaces any previous one each time an approval arrives, built
                // from the raw message, protocol and sender node id.
                mGridPager.setAdapter(new GridViewPagerAdapter(this, getFragmentManager(), senderNodeID, message, protocol));
                break;
            case NOT_RECOGNIZED:
                imgLogo.setVisibility(View.GONE);
                txtInstructions.setVisibility(View.VISIBLE);
                txtInstructions.setMovementMethod(new ScrollingMovementMethod());
                listView.setVisibility(View.GONE);
                mGridPager.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onClick(WearableListView.ViewHolder v) {
        // The row's tag is read as the WearData for that entry.
        WearData tag = (WearData) v.itemView.getTag();
        Intent startIntent = new Intent(this, DelayedConfirmationActivity.class);
        startIntent.putExtra(EXTRA_MESSAGE, tag.getJson());
        startIntent.putExtra(EXTRA_MESSAGE_TYPE, type.name());
        startIntent.putExtra(EXTRA_SENDER_NODE_ID, senderNodeID);
        // No EXTRA_ACTION_ID is added, so the confirmation takes its login path and sends this
        // entry's JSON.
        startActivityForResult(startIntent, 0);
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from a completed send; a cancelled countdown returns RESULT_CANCELED and
        // leaves the list open for another choice.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgData = intent.getStringExtra(EXTRA_MESSAGE);
            Gson gson = new Gson();
            WearMain wearMain = gson.fromJson(msgData, WearMain.class);
            // If the broadcast is not a WearMain wrapper, the whole extra is used as the message,
            // with an empty protocol.
            String message = msgData, protocol = "";
            if(wearMain!= null){
                Engine.otp = wearMain.getOtp();
                Engine.spId = wearMain.getSpId();
                message = wearMain.getM();
                protocol = wearMain.getP();
            }
            String typeStr = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            WearRequestType reqType = WearRequestType.getByName(typeStr);
            // Any other request type is ignored, so it never changes type or senderNodeID.
            if (reqType == WearRequestType.INSTANT_LOGIN || reqType == WearRequestType.WINDOWS_LOGIN || reqType == WearRequestType.ACTION_APPROVAL)
            {
                type = reqType;
                senderNodeID = intent.getStringExtra(EXTRA_SENDER_NODE_ID);
                // listView is set only in init, so non-null means the views are bound and the
                // screen is redrawn at once. Otherwise the payload is stored, and init, which runs
                // after inflation, uses it together with the type just saved.
                if (listView != null)
                    initData(intent, message, type, senderNodeID, protocol);
                else if (wearMain != null)
                    ProximityNotificationActivity.this.wearMain = wearMain;
            }
        }
    }
}
