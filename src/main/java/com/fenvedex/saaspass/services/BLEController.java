/*
 * Runs a Bluetooth LE GATT server as an Android service so that a nearby computer can ask the
 * phone to approve a login. The server exposes one primary service with a single read/write
 * characteristic. A connecting computer writes "start", then an ENDAL0 handshake that yields a
 * Diffie-Hellman style key pair and an ENDAL1 reply. It then writes JSON in chunks that are
 * gathered into responseBLE and decoded according to the negotiated protocol version.
 * detectBLECommunicationType checks the computer against the local pair/black list and either logs
 * in, asks the user through a dialog or notification, or refuses. Replies go out as 20-byte
 * notifications followed by an ENDAL marker, and all state is shared through the static singleton
 * `me` and guarded by a five-minute inactivity timer.
 */
package com.fenvedex.saaspass.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.jsonmodel.Barcode;
import com.rennora.fenvedex.client.jsonmodel.ILBarcode;
import com.rennora.fenvedex.client.jsonmodel.WLBarcode;
import com.rennora.fenvedex.client.jv.security.SecureRandom;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvedex.saaspass.BLEActivityControler;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.TimeOutBaseActivity;
import com.fenvedex.saaspass.controlers.BarcodeController;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.BlePairingActionDialog;
import com.fenvedex.saaspass.dialogs.InfoDialog;
import com.fenvedex.saaspass.dialogs.InstantRegistrationDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.clicks.BLEPairingApproveClick;
import com.fenvedex.saaspass.dialogs.toasts.ApproveDialog;
import com.fenvedex.saaspass.enums.BLEActions;
import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.enums.BluetoothState;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.helpers.BLECBroadcastReceiver;
import com.fenvedex.saaspass.helpers.wear.SendToDataLayerThread;
import com.fenvedex.saaspass.model.BLEComputer;
import com.fenvedex.saaspass.model.BLEComputerLocl;
import com.fenvedex.saaspass.model.BLEDeviceInfo;
import com.fenvedex.saaspass.model.BLEResponse;
import com.fenvedex.saaspass.model.BleComputerLogin;
import com.fenvedex.saaspass.model.BleDomainComputerLogin;
import com.fenvedex.saaspass.model.BlePersonalComputerLogin;
import com.fenvedex.saaspass.model.RestComputerLogin;
import com.fenvedex.saaspass.model.wear.WearData;
import com.fenvedex.saaspass.model.xmpp.requests.Auth;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.requests.MainRequest;
import com.fenvedex.saaspass.util.BleUtil;
import com.fenvedex.saaspass.util.BluetoothUtility;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.util.Endal1;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started (not bound) service that also implements the GoogleApiClient callbacks. Almost every
 * method reads and writes state through the static `me` rather than `this`, so all state
 * effectively lives on whichever instance ran onCreate or reinit last. Callers reach it through
 * getInstance().
 */
@SuppressWarnings("deprecation")
public class BLEController extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "BLEController";

    /**
     * Singleton reference assigned in onCreate, or in reinit when still null. The static timeout
     * Runnable and most methods dereference it without a null check, so it must be set before any
     * Bluetooth callback or timer fires.
     */
    private static BLEController me;

    @SuppressWarnings("unused")
    private ArrayList<BluetoothDevice> listDevices;

    /**
     * System notification manager obtained in onCreate; it is only used to cancel the shared
     * NOTIFICATION_ID notification.
     */
    private NotificationManager mNM;

    /**
     * The central currently talking to the GATT server. It is set on "start" and on every later
     * data write, used as the notification target, and cancelled by the timeout Runnable.
     */
    private BluetoothDevice device;

    /**
     * The single characteristic that carries both the computer's writes and the phone's chunked
     * notifications. It is created in addServiceToGattServer and is absent until the GATT service
     * has been added.
     */
    private BluetoothGattCharacteristic firstServiceChar;

    /**
     * Compat notification manager that is re-fetched each time a proximity notification is posted,
     * and exposed so other code can cancel or inspect those notifications.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Handed to SendToDataLayerThread when forwarding prompts to a watch, and disconnected in
     * onDestroy only when it is connected.
     */
    private GoogleApiClient googleClient;

    public static final String ENDAL0 = "ENDAL0";

    /**
     * Last action code chosen for this session: 0, an ACTION_* value, or -1 after "start". It is
     * prefixed to the ENDAL2/ENDAL5 terminators, so action 1 produces "1ENDAL2". The
     * endalRAppeared path also reads it to decide whether to continue a login.
     */
    @SuppressWarnings("unused")
    private int actionType;

    /**
     * Fresh key pair generated on every ENDAL0 handshake. The secret half is combined with the
     * computer's public value ("in") in sharedSecretRPV to decrypt the computer info and to
     * encrypt credentials. While null, every decrypting path returns early.
     */
    private BLEKeyPair keyPair;

    /**
     * Wrapper owning the GATT server, its services and advertising. It is created in init, and
     * reinit discards and rebuilds it when Bluetooth was off or the server lost its service.
     */
    private BluetoothUtility ble;

    /**
     * Terminator string that processResponse sends after a data reply. desktopLoginLogic and
     * webLoginLogic set it before the reply is produced, so it must be in place before
     * sendResponseBack or sendResponseBackComputerLogin runs.
     */
    private String endal;

    /**
     * Dialog currently registered for the BLE flow, either a pairing approval or an instant-login
     * chooser. ENDALR and hideBLEIndicator dismiss it and clear it when it is visible.
     */
    private InfoDialog infoDialog;

    /**
     * Modulus of the key exchange: getBLEKeyPair raises the generator to a random secret modulo
     * this value, and sharedSecretRPV raises the peer value to the secret modulo it. The computer
     * must use the same value for both sides to derive an identical shared secret.
     */
    private final String modulusString = "38834860666031532434020848272728532301116080723694930063222513402728729945113879341252734648228419363856912277795023";
    /**
     * Base of the exchange, so the public value is generator^secret mod modulus.
     */
    private final String generatorString = "2";
    /**
     * Only this number's bit length is used: it sets how many random bits the secret has in
     * getBLEKeyPair.
     */
    private final String maxRandomString = "2850330567961262190013290682566862370477";

    /**
     * Parsed first part (ENDAL1a) of a protocol 2.0 exchange. Its "in" and "en" fields are copied
     * into the second part when ENDAL1b arrives. hideBLEIndicator clears it, and the
     * endalRAppeared path replaces it when an action dialog exists.
     */
    private BLEResponse response;
    /**
     * protocol communication version.
     */
    private String protocolUsedForCommunication = "";

    /**
     * Version this phone reports in its device info. When the computer's ENDAL0 carries "pv" equal
     * to it, writes are parsed by protocol2Logic; otherwise they go to protocol1Logic.
     */
    private static final String PROTOCOL_VERSION = "2.0";

    /**
     * When this version was negotiated, the notifications omit the Login and Accept Always actions
     * and offer only the remaining choices.
     */
    public static final String PROTOCOL_VERSION_MAC_LITE_LITE = "5.0";

    public void setAllowEnterPin(boolean allowEnterPin) {
        this.allowEnterPin = allowEnterPin;
    }

    public boolean isAllowEnterPin() {
        return allowEnterPin;
    }

    public void setResponse(BLEResponse response) {
        this.response = response;
    }

    public BLEResponse getResponse() {
        return response;
    }

    public void setProtocolUsedForCommunication(String protocolUsedForCommunication) {
        this.protocolUsedForCommunication = protocolUsedForCommunication;
    }

    public String getProtocolUsedForCommunication() {
        return protocolUsedForCommunication;
    }

    public boolean isDialogWaitingForDisplay() {
        return dialogWaitingForDisplay;
    }

    public void setDialogWaitingForDisplay(boolean dialogWaitingForDisplay) {
        this.dialogWaitingForDisplay = dialogWaitingForDisplay;
    }

    public NotificationManagerCompat getNotificationManager() {
        return notificationManager;
    }

    public void setInfoDialog(InfoDialog dialog) {
        this.infoDialog = dialog;
    }

    public InfoDialog getInfoDialog() {
        return this.infoDialog;
    }

    public BluetoothState getBluetoothState() {
        return bluetoothState;
    }

    public void setBluetoothState(BluetoothState bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    /**
     * Response from Service - enter Pin allowed or not.
     */
    private boolean allowEnterPin;

    /**
     * Tracks whether the adapter was last seen on or off. onCreate sets it from the adapter and
     * mReceiver marks it off. reinit uses an off-then-on transition to rebuild the GATT server,
     * because turning Bluetooth off tears the old server down.
     */
    private BluetoothState bluetoothState;

    /**
     * True while a BLE request is waiting for the user to act, for example after a notification
     * was posted or the PIN warning was shown. handleWActivityonse does nothing unless it is set,
     * and hideBLEIndicator resets it.
     */
    private boolean dialogWaitingForDisplay = false;

    /**
     * When true, every characteristic write is refused by stopping the connection before it is
     * processed.
     */
    private boolean deviceInvalidated;

    public void setDeviceInvalidated(boolean deviceInvalidated) {
        this.deviceInvalidated = deviceInvalidated;
    }

    public boolean isDeviceInvalidated() {
        return deviceInvalidated;
    }

    // TIME CONTROL
    private static final Handler handCancleConnection = new Handler(Looper.getMainLooper());

    /**
     * Inactivity timeout action. It drops the current central from the GATT server when one exists
     * and then resets all session state through hideBLEIndicator. reinitCancleConnection schedules
     * it five minutes ahead, and stopBLEConnection runs it at once.
     */
    private static final Runnable run = new Runnable() {

        @Override
        public void run() {
            if (me.getDevice() != null && me.getBle() != null && me.getBle().getGattServer() != null) {
                me.getBle().getGattServer().cancelConnection(me.getDevice());
            }
            me.hideBLEIndicator();
        }
    };

    private static final BLECBroadcastReceiver mMessageReceiver = new BLECBroadcastReceiver();

    /**
     * Accumulates characteristic writes until a complete message is recognised. ENDAL0, ENDALR and
     * a finished ENDAL1a part clear it. After ENDAL1b it holds the merged JSON, which
     * sendResponseBackComputerLogin and handleWActivityonse parse again later, so it must not be
     * cleared before those run.
     */
    private String responseBLE = "";

    /**
     * Computer details decrypted from the ENDAL1a part. protocol2Logic needs it to be non-null
     * before handling ENDAL1b, and hideBLEIndicator clears it at session end.
     */
    private BLEComputer bleComputer;

    /**
     * Local database record for the connected computer, looked up by MAC address. It is only set
     * when such a record exists.
     */
    private BLEComputerLocl bleComputerLocl;

    public boolean isCommunicationInProgress() {
        return communicationInProgress;
    }

    public void setCommunicationInProgress(boolean communicationInProgress) {
        this.communicationInProgress = communicationInProgress;
    }

    // END TIME CONTROL

    private boolean communicationInProgress = false;

    /**
     * Bluetooth activity indicator inside the current activity. It is static and re-resolved on
     * every setActivity, so it may be null when the layout has no such view, in which case the
     * indicator methods skip the UI work.
     */
    private static ImageView img;

    /**
     * Foreground activity supplied through setActivity or reinit. It serves as the UI thread,
     * context and dialog host for most methods, many of which dereference it without a null check.
     */
    private Activity activity;

    /**
     * Set when ENDALR arrives while infoDialog is visible, and reset on every "start". When set,
     * the unpaired-computer path skips the action dialog and continues the login directly with the
     * stored actionType.
     */
    private boolean endalRAppeared = false;

    /**
     * Computer info received over BLE.
     */
    public BLEComputer getBleComputer() {
        return bleComputer;
    }

    public void setBleComputer(BLEComputer bleComputer) {
        this.bleComputer = bleComputer;
    }

    public BLEComputerLocl getBleComputerLocl() {
        return bleComputerLocl;
    }

    public void setBleComputerLocl(BLEComputerLocl bleComputerLocl) {
        this.bleComputerLocl = bleComputerLocl;
    }

    /**
     * Single id shared by all proximity notifications, so each new prompt replaces the previous
     * one.
     */
    public static final int NOTIFICATION_ID = 1000;

    public String getResponseBLE() {
        return responseBLE;
    }

    public void setResponseBLE(String responseBLE) {
        this.responseBLE = responseBLE;
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public BLEKeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(BLEKeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public BluetoothGattCharacteristic getFirstServiceChar() {
        return firstServiceChar;
    }

    public void setFirstServiceChar(BluetoothGattCharacteristic firstServiceChar) {
        this.firstServiceChar = firstServiceChar;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Hides the indicator of the previously registered activity before finding the new one, so a
     * stale flashing icon is not left behind. It reads the activity back through `me`, so the
     * singleton must already exist.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;

        if (img != null) {
            img.setVisibility(View.GONE);
        }
        img = (ImageView) me.getActivity().findViewById(R.id.imgBluetoothIndicator);
    }

    public String getEndal() {
        return endal;
    }

    public void setEndal(String endal) {
        this.endal = endal;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public static BLEController getInstance() {
        return me;
    }

    /**
     * Order matters: `me` is assigned first because getInstance() is used in the following lines.
     * The adapter state is recorded before init builds the GATT server, and the state receiver is
     * registered last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (BleUtil.isBluetootTurnedOn(this)) {
            getInstance().setBluetoothState(BluetoothState.TURNED_ON);
        } else {
            getInstance().setBluetoothState(BluetoothState.TURNED_OFF);
        }

        getInstance().init(getApplicationContext());
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Undoes onCreate: disconnects the watch client when connected, cancels the proximity
     * notification and unregisters the adapter-state receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (me.googleClient != null && me.googleClient.isConnected()) {
            me.googleClient.disconnect();
        }
        me.dismissNotification(NOTIFICATION_ID);

        // unregistering for broadcasts
        unregisterReceiver(mReceiver);
    }

    public void dismissNotification(int id) {
        me.mNM.cancel(NOTIFICATION_ID);
    }

    /**
     * Re-attaches the service to a newly shown activity. If Bluetooth was recorded off and is now
     * on, the utility is discarded and rebuilt and the state is set to on. The advertising branch,
     * guarded by isAdvertiseEnabled, also rebuilds the server when it has no services and starts
     * advertising only when FenveDexService reports activation.
     */
    public void reinit(Activity activity) {
        if (me == null) {
            me = this;
        }
        me.setActivity(activity);
        if (getInstance().getBluetoothState() == BluetoothState.TURNED_OFF) {
            if (BleUtil.isBluetootTurnedOn(activity)) {
                if (me.getBle() != null) {
                    me.getBle().cleanUp();
                }
                me.setBle(null);

                init(activity);
                getInstance().setBluetoothState(BluetoothState.TURNED_ON);
            }
        }
        if (getInstance().isAdvertiseEnabled(me.getActivity())) {

            if (me.getBle() == null) {
                init(activity);
            }
            if (me.getBle() != null && me.getBle().getGattServices() != null) {
                // An empty service list means the server lost its GATT service, so the utility is
                // rebuilt from scratch rather than re-adding the service to it.
                if (me.getBle().getGattServices().size() == 0) {
                    getInstance().getBle().cleanUp();
                    me.setBle(null);
                    init(activity);
                }
            }

            if (me.getBle() != null && me.getBle().getGattServices() != null) {
                if (!getInstance().getBle().getAdvertising()) {
                    if (FenveDexService.getInstance(activity) != null && FenveDexService.getInstance(activity).isActivated()) {
                        getInstance().getBle().startAdvertise();
                    }
                }
            }
        }
    }

    private String deviceInfo;

    // intitalize
    private void init(Context context) {
        try {
            if (me.getBle() == null) {
                me.setBle(new BluetoothUtility(context));
                me.getBle().setAdvertiseCallback(advertiseCallback);
                me.getBle().setGattServerCallback(gattServerCallback);
            }
            if (me.getBle().getGattServices().size() == 0) {
                addServiceToGattServer();
            }
        } catch (Exception ble) { }
    }

    /**
     * Builds the single primary service whose one characteristic is both readable and writable.
     * The computer writes requests into it and the phone answers through change notifications on
     * it.
     */
    private void addServiceToGattServer() {
        final BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE_UUID_1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        me.setFirstServiceChar(new BluetoothGattCharacteristic(UUID.fromString(serviceOneCharUuid), BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattDescriptor d = new BluetoothGattDescriptor(UUID.fromString(serviceOneCharUuid), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        me.getFirstServiceChar().addDescriptor(d);
        // A freshly created service has no characteristics, so this check only keeps the
        // characteristic from being added twice.
        if (service.getCharacteristics().size() == 0) {
            service.addCharacteristic(me.getFirstServiceChar());
        }
        me.getBle().addService(service);
    }

    /**
     * UUIDs under which the service and characteristic are published. onCharacteristicReadRequest
     * only answers reads on the characteristic UUID.
     */
    private static final String SERVICE_UUID_1 = "CA564978-9DEA-4927-9F99-9AC1FF9F44E1";

    private static final String serviceOneCharUuid = "A9441A07-4491-406E-84BC-BCE0AB9633F5";

    /**
     * Joined with ANDROID_OS_VERSION and the client id, with no separator, in
     * getBase64ServiceCharValue; client id "abc" gives "13700abc".
     */
    private final String DEV_TYPE_ID = "13";

    private final String ANDROID_OS_VERSION = "700";

    /**
     * Action codes that travel as strings in notification extras and are parsed back with
     * Integer.parseInt in handleWActivityonse. They are also compared with
     * BlePairingActionDialog.CLICKED_ACTION, so their values must stay stable.
     */
    public final static int ACTION_ACCEPT_ALWAYS = 1;

    public final static int ACTION_ACCEPT_ONCE = 2;

    public final static int ACTION_NOT_NOW = 3;

    public final static int ACTION_NEVER = 4;

    public final static int ACTION_LOGIN = 5;

    public final static int ACTION_UNKNOWN = 6;

    /**
     * Sends data (or only a marker) to the computer and, for session-ending markers, resets the
     * session. The check uses contains for ENDAL2 and ENDAL5 so that action-prefixed forms such as
     * "1ENDAL2" match, and equals for the rest. Because later segments are posted with a delay,
     * the reset happens after the first segment is queued, not after the whole transfer.
     */
    public void initCharacteristic(BluetoothDevice device, byte[] data, String endal, BluetoothGattCharacteristic defServiceCharacteristic, boolean jsonAndBarcode) {
        me.sendCharacteristicData(device, data, endal, defServiceCharacteristic, 0);

        if (endal == null) {
            return;
        }

        if (endal.contains("ENDAL2") || endal.equals("ENDAL3") || endal.equals("ENDAL4") || endal.contains("ENDAL5") || endal.equals("ENDALP")) {
            me.hideBLEIndicator();
        }
    }

    /**
     * Sends one segment per call and schedules the next call 10 ms later, ending with the endal
     * marker. For 45 bytes the segments are 20, 20 and 5 bytes: calls 0 to 2 send them and call 3
     * sends the marker. Each segment re-arms the timeout, and any NullPointerException, such as a
     * missing activity, silently stops the remaining segments.
     */
    private void sendCharacteristicData(final BluetoothDevice device, final byte[] data, final String endal, final BluetoothGattCharacteristic defServiceCharacteristic, final int number) {
        try {
            if (device != null && defServiceCharacteristic != null && me.getBle() != null) {
                if (me.getBle().getGattServer() == null) {
                    return;
                } else if (data == null) {
                    defServiceCharacteristic.setValue(endal.getBytes());
                    if (me.getBle() != null && me.getBle().getGattServer() != null) {
                        me.getBle().getGattServer().notifyCharacteristicChanged(device, defServiceCharacteristic, false);
                    }
                } else {
                    // The segment list is rebuilt from the same data on every recursive call, so
                    // `number` always indexes a consistent split.
                    List<byte[]> segments = getByteSegments(data, 20);
                    if (number < segments.size()) {
                        /* Reinitialize timer. */
                        me.reinitCancleConnection();
                        defServiceCharacteristic.setValue(segments.get(number));

                        me.getBle().getGattServer().notifyCharacteristicChanged(device, defServiceCharacteristic, false);

                        final int nextPos = number + 1;

                        // The Handler is created inside the UI-thread Runnable because a Handler
                        // made without arguments needs a Looper on its own thread, and GATT
                        // callbacks arrive on Binder threads that have none.
                        me.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // call the next segment of data.
                                        me.sendCharacteristicData(device, data, endal, defServiceCharacteristic, nextPos);
                                    }
                                }, DELAY_BETWEEN_SENDING_PACKETS_OVER_BLE);
                            }
                        });
                    } else {
                        // send endal message.
                        defServiceCharacteristic.setValue(endal.getBytes());

                        me.getBle().getGattServer().notifyCharacteristicChanged(device, defServiceCharacteristic, false);
                    }
                }
            }
        } catch (NullPointerException ex) {
        }
    }

    private static final long DELAY_BETWEEN_SENDING_PACKETS_OVER_BLE = 10;

    /**
     * Splits data into chunkSize pieces, with the remainder as the last piece. For 45 bytes at 20
     * you get [0,20), [20,40) and [40,45). When the length is an exact multiple, such as 40, the
     * last piece is empty, and empty input yields a single empty piece; each of these is still
     * notified.
     */
    private List<byte[]> getByteSegments(byte[] data, int chunkSize) {
        List<byte[]> result = new ArrayList<byte[]>();
        int length = data.length;
        int packetNum = length / chunkSize;
        for (int i = 0; i < packetNum + 1; i++) {
            byte[] packet = null;
            if (i == packetNum) {
                packet = Arrays.copyOfRange(data, i * chunkSize, data.length);
            } else {
                packet = Arrays.copyOfRange(data, i * chunkSize, (i + 1) * chunkSize);
            }
            result.add(packet);
        }
        return result;
    }

    /**
     * Builds the JSON device info sent with ENDAL0 after "start": the type/version/client-id
     * string, a display name and PROTOCOL_VERSION. The name falls back to BRAND-MODEL, so brand
     * "acme" with model "X1" gives "acme-X1", or just the brand when the model is empty.
     */
    private byte[] getBase64ServiceCharValue() {
        String clientId = getDeviceClientID(activity);
        if (clientId != null) {
            String deviceInfo = String.format("%1$s%2$s%3$s", DEV_TYPE_ID, ANDROID_OS_VERSION, clientId);

            String name = getInstance().getDevice().getName();
            if (name == null) {
                name = Build.BRAND;
                String model = Build.MODEL;
                if (model != null && model.length() > 0) {
                    name += "-" + model;
                }
            }

            BLEDeviceInfo primaryDevice = new BLEDeviceInfo(deviceInfo, name, PROTOCOL_VERSION);
            return primaryDevice.getJson().getBytes();
        } else {
            return null;
        }
    }

    /**
     * Converts the activation token bytes from FenveDexService into a String using the platform
     * default charset.
     */
    private String getDeviceClientID(Activity activity) {
        FenveDexService service = FenveDexService.getInstance(activity.getApplicationContext());
        return new String(service.getTokenID());
    }

    /**
     * Protocol 1.0 completion. It decrypts "en" with the shared secret derived from the computer's
     * "in" and this session's secret key, parses the computer details, and hands them to
     * detectBLECommunicationType with the matching local record, which may be null. Without a key
     * pair, meaning no ENDAL0 handshake happened, nothing is done.
     */
    public void afterEndal1(BLEResponse response) {
        if (me.getKeyPair() == null) {
            return;
        }
        String decryptedJson = FenveDexService.decryptBluetoothParameters(response.getEn(), sharedSecretRPV(response.getIn(), me.getKeyPair().getSecretKey()));
        BLEComputer bleComputer = Connection.getGson().fromJson(decryptedJson, BLEComputer.class);
        if (bleComputer != null) {
            detectBLECommunicationType(response, DBController.getBLEComputer(me.getActivity(), bleComputer.getMACAddress()), bleComputer);
        }
    }

    /**
     * define that corresponding BLE computer is pair lister, black listed or not listed.
     *
     * @param response
     * @param componentLocal
     * @param bleCmp
     */
    private void detectBLECommunicationType(BLEResponse response, BLEComputerLocl componentLocal, BLEComputer bleCmp) {
        // Marks the current work as Bluetooth-originated; sendMessageToWatch only forwards prompts
        // while this flag is set.
        Engine.getInstance().setFromBluetooth(true);
        if (componentLocal != null) {
            if (componentLocal.getListType().equals(BLEListType.WHITE_LIST)) {
                // Login content can arrive as "ma" or "content". "ma" wins when both are present,
                // and with neither the request only re-arms the timeout below.
                if (response.getContent() != null || response.getMa() != null) {
                    byte[] ckey = Engine.getInstance().getCkey();

                    String qrContent = response.getMa();
                    if (qrContent == null) {
                        qrContent = response.getContent();
                    }
                    // A null barcode means the QR content could not be resolved with the current
                    // ckey. The session indicator is then ended and, on the PIN screen or under
                    // time control, the request is left pending with a waiting-PIN warning or
                    // notification.
                    final Barcode resultBarcode = FenveDexService.getInstance(activity.getApplicationContext()).getBarcodeInfo(qrContent, ckey);

                    // The timeout is stopped because the outcome now depends on the user or the
                    // login flow rather than on further writes.
                    getInstance().cancleConnectionCheck();
                    if (resultBarcode == null) {
                        me.hideBLEIndicator();
                        if (getInstance().needToShowWarrningForEnterPin() || Constant.timeControl()) {
                            getInstance().setDialogWaitingForDisplay(true);
                            // Defaults the remembered choice to Accept Always, so a later
                            // handleWActivityonse call with no explicit action still knows what to
                            // do.
                            if (BlePairingActionDialog.CLICKED_ACTION == -1) {
                                BlePairingActionDialog.CLICKED_ACTION = ACTION_ACCEPT_ALWAYS;
                            }
                            if (!Engine.getInstance().isApplicationSentToBackground(activity)) {
                                // The second argument is true exactly when the remembered choice
                                // is Accept Always.
                                if (Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity,
                                        (BlePairingActionDialog.CLICKED_ACTION != ACTION_ACCEPT_ALWAYS) ? false : true)) {
                                    SuccessDialog.getInstance(
                                            getInstance().getActivity(),
                                            getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG),
                                            ToastDialog.ToastType.WARRNING_PENDING
                                    );
                                }
                            } else {
                                getInstance().setDialogWaitingForDisplay(true);

                                getInstance().showWhiteListNotification();
                            }
                        }
                        return;
                    }

                    // approval is asked for paired devices and time control applies or no login is active.
                    if (Engine.getInstance().isAskForPairedDevices(me.getActivity()) && (Constant.timeControl() || !Engine.IS_LOGIN)) {
                        getInstance().setDialogWaitingForDisplay(true);
                        if (BlePairingActionDialog.CLICKED_ACTION == -1) {
                            BlePairingActionDialog.CLICKED_ACTION = ACTION_ACCEPT_ALWAYS;
                        }
                        if (!Engine.getInstance().isApplicationSentToBackground(activity)) {
                            SuccessDialog.getInstance(
                                    getInstance().getActivity(),
                                    getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG),
                                    ToastDialog.ToastType.WARRNING_PENDING
                            );
                        } else {
                            getInstance().showWhiteListNotification();
                        }
                        return;
                    }

                    // Desktop (WLBarcode) and web (ILBarcode) logins run on the UI thread because
                    // they open dialogs and barcode handling in the activity. The desktop path
                    // returns here; the web path falls through and re-arms the timeout.
                    if (resultBarcode instanceof WLBarcode) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                desktopLoginLogic(response, componentLocal.getBleComputerName(), 0, (WLBarcode) resultBarcode);
                            }
                        });
                        return;

                    } else if (resultBarcode instanceof ILBarcode) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webLoginLogic(response, 0, (ILBarcode) resultBarcode);
                            }
                        });
                    }
                }
                me.reinitCancleConnection();
            } else if (componentLocal.getListType().equals(BLEListType.BLACK_LIST)) {
                // Black-listed computers get ENDAL4, which also resets the session, and the
                // connection is cancelled immediately through the zero-delay timeout.
                initCharacteristic(me.getDevice(), null, "ENDAL4", me.getFirstServiceChar(), false);
                me.stopBLEConnection();
            } else {
                me.reinitCancleConnection();
            }
        } else {
            // Unknown computer with unpaired devices disabled: the refusal marker ENDAL3 is sent
            // and the timeout is left to drop the link.
            if (!getInstance().isUnpairedDevicesEnabled(me.getActivity())) {
                initCharacteristic(me.getDevice(), null, "ENDAL3", me.getFirstServiceChar(), false);
                me.reinitCancleConnection();
                return;
            }

            // Code to show confirmation dialog - approval token from BLE computer
            if (response.getPa() != null) {
                me.cancleConnectionCheck();

                ApproveDialog dialog = ApproveDialog.getInstance(getString(R.string.SAASPASS_APPLICATION_NAME), getString(R.string.PARING_CODE_LBL, bleCmp.getBlePairingCode()), getString(R.string.PAIR_BTN), getString(R.string.GENERIC_BTN_CANCEL));
                dialog.setOnPositiveClick(new BLEPairingApproveClick());
                getInstance().setInfoDialog(dialog);
                // show pairing confirmation dialog.
                DialogControler.showDialog(me.getActivity(), getInstance().getInfoDialog());

                return;
            }

            me.cancleConnectionCheck();

            // app in foreground with a key: run the chosen action or show the action dialog.
            if (Engine.getInstance().getCkey() != null && !Engine.getInstance().isApplicationSentToBackground(activity) && !Engine.getInstance().isScreenLocked(getApplicationContext()) && !TimeOutBaseActivity.isRunningInBackground()) {

                if (me.endalRAppeared) {
                    if (me.dialog != null) {
                        me.setResponse(response);
                    }

                    if (response.getContent() != null || response.getMa() != null) {
                        // Only action 0 or Accept Always continues the login. Other values, such
                        // as the -1 set on "start", end here without a reply.
                        if (me.actionType == ACTION_ACCEPT_ALWAYS || me.actionType == 0) {
                            byte[] ckey = Engine.getInstance().getCkey();

                            String qrContent = response.getMa();
                            if (qrContent == null) {
                                qrContent = response.getContent();
                            }
                            final Barcode resultBarcode = FenveDexService.getInstance(me.activity.getApplicationContext()).getBarcodeInfo(qrContent, ckey);
                            getInstance().cancleConnectionCheck();

                            if (resultBarcode == null) {
                                me.hideBLEIndicator();
                                return;
                            }

                            if (resultBarcode instanceof WLBarcode) {
                                me.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        String name = "";
                                        if (componentLocal != null) {
                                            name = componentLocal.getBleComputerName();
                                        }

                                        desktopLoginLogic(response, "", me.actionType, (WLBarcode) resultBarcode);
                                    }
                                });
                            } else if (resultBarcode instanceof ILBarcode) {
                                me.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webLoginLogic(response, me.actionType, (ILBarcode) resultBarcode);
                                    }
                                });
                            }
                        }
                    }
                    return;
                }
                // Stored in `dialog` so that ENDALR and hideBLEIndicator can dismiss it.
                me.dialog = BlePairingActionDialog.getInstance(me.getActivity().getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_MSG, bleCmp.getBleComputerName()), bleCmp, response);
                DialogControler.showDialog(me.getActivity(), me.dialog);
                return;
            }

            // enter pin screen showing without a key: show the action dialog, otherwise notify.
            if (Engine.getInstance().getCkey() == null && needToShowWarrningForEnterPin() && !Engine.getInstance().isApplicationSentToBackground(me.getActivity())) {
                me.dialog = BlePairingActionDialog.getInstance(me.getActivity().getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_MSG, bleCmp.getBleComputerName()), bleCmp, response);
                DialogControler.showDialog(me.getActivity(), me.dialog);
            } else {
                me.showNotification(R.string.PROX_GREYDEVICE_LOGIN_APPROVAL_NOTIFICATION, bleCmp.getBleComputerName(), true);
            }
        }
    }

    /**
     * True when the current activity is EnterPinActivity and was not launched with the
     * "isActivityForResult" extra. The expression reduces to that pair of checks, so an
     * EnterPinActivity launched for result gives false.
     */
    public boolean needToShowWarrningForEnterPin() {
        final boolean isActivityForResult = (me.activity != null) ? me.activity.getIntent().getBooleanExtra("isActivityForResult", false) : false;
        return me.activity instanceof EnterPinActivity && !(me.activity instanceof EnterPinActivity && isActivityForResult);
    }

    /**
     * Starts a desktop login. Without a PIN the user only gets a notification naming the computer.
     * Otherwise the terminator is set to actionType + "ENDAL5" (for example "0ENDAL5" for action
     * 0) before the QR content goes to BarcodeController, so whatever reply that flow sends
     * carries this terminator.
     */
    public void desktopLoginLogic(BLEResponse response, String computerName, int actionType, WLBarcode resultBarcode) {

        me.actionType = actionType;

        Engine.getInstance().setFromBluetooth(true);

        if (Engine.getInstance().getPin() == null) {
            me.showNotification(R.string.PROX_WHITEDEVICE_LOGIN_APPROVAL_NOTIFICATION, computerName, false);
            return;
        } else {
            String qrContent = response.getMa();
            if (qrContent == null) {
                qrContent = response.getContent();
            }

            me.setEndal(actionType + "ENDAL5");

            BarcodeController.getInstance().handleBarcode(me.getActivity(), qrContent);
        }
    }

    /**
     * Starts a web login with terminator actionType + "ENDAL2", for example "2ENDAL2" for action
     * 2. Unlike detectBLECommunicationType, it prefers "content" over "ma". With neither present,
     * ENDAL3 is sent, which also resets the session.
     */
    public void webLoginLogic(BLEResponse response, int actionType, ILBarcode resultBarcode) {
        me.actionType = actionType;

        Engine.getInstance().setFromBluetooth(true);

        me.setEndal(actionType + "ENDAL2");

        if (response.getContent() != null) {
            BarcodeController.getInstance().handleBarcode(me.getActivity(), response.getContent());
        } else if (response.getMa() != null) {
            BarcodeController.getInstance().handleBarcode(me.getActivity(), response.getMa());
        } else {
            getInstance().initCharacteristic(getInstance().getDevice(), null, "ENDAL3", getInstance().getFirstServiceChar(), false);
            Log.e(TAG, "Not handled case for barcode.");
        }
    }

    /**
     * Encrypts the request JSON with FenveDexService and sends it chunked, followed by the endal
     * terminator set earlier by the login logic.
     */
    public void sendResponseBack(Data d, RequestType type) {
        final FenveDexService service = FenveDexService.getInstance(me.getActivity().getApplicationContext());
        final String jsonForSending = getJsonForSending(d, type);
        final String encryptBluetoothMessage = service.encryptBluetoothMessage(jsonForSending);

        me.processResponse(encryptBluetoothMessage.getBytes());
    }

    // ///////////////////////////////////////////
    // ///BLUETOOTH COMPUTER LOGIN //////////////
    // ///////////////////////////////////////////
    public void sendResponseBackComputerLogin(Data d, RequestType type) {
        BLEResponse newResponse = Connection.getGson().fromJson(me.getResponseBLE(), BLEResponse.class);
        if (newResponse != null) {

            if (d instanceof RestComputerLogin.ComputerAccountInstantLogin) {
                final RestComputerLogin.ComputerAccountInstantLogin location = (RestComputerLogin.ComputerAccountInstantLogin) d;
                if (location.isComputerLogin()) {
                    // Personal computer login.
                    final FenveDexService service = FenveDexService.getInstance(me.getActivity().getApplicationContext());
                    final String jsonForSending = getJsonForSending(d, type);
                    final String encryptedMessage = service.encryptBluetoothMessage(jsonForSending);
                    // Must use the same key pair created at ENDAL0 for this session, otherwise the
                    // computer cannot decrypt the credentials.
                    final String secretKey = sharedSecretRPV(newResponse.getIn(), me.getKeyPair().getSecretKey());

                    final String auth = Engine.getInstance().getOTPAuth(location.getLoginKey());
                    final String password = location.getPassword();
                    final String login_username = location.getUsername();
                    final BleComputerLogin bleLogin = new BleComputerLogin(login_username, password, auth);

                    final FenveDexService b = FenveDexService.getInstance(me.getActivity().getApplicationContext());
                    final String encryptedParameters = FenveDexService.encryptBluetoothParameters(bleLogin.getJson(), secretKey);

                    // Overrides any ENDAL5 terminator set by desktopLoginLogic, so computer logins
                    // always end with actionType + "ENDAL2".
                    me.setEndal(me.actionType + "ENDAL2");

                    final BlePersonalComputerLogin personalLogin = new BlePersonalComputerLogin(encryptedMessage, encryptedParameters);

                    me.processResponse(personalLogin.getJson().getBytes());
                } else {
                    // Domain computer login.
                    final FenveDexService service = FenveDexService.getInstance(me.getActivity().getApplicationContext());
                    final String jsonForSending = getJsonForSending(d, type);
                    final String encryptedMessage = service.encryptBluetoothMessage(jsonForSending);
                    final BleDomainComputerLogin domainLogin = new BleDomainComputerLogin(encryptedMessage);
                    me.setEndal(me.actionType + "ENDAL2");
                    me.processResponse(domainLogin.getJson().getBytes());
                }
            } else if (d instanceof RestComputerLogin.ComputerAuthenticatorInstantLogin) {
                final FenveDexService service = FenveDexService.getInstance(me.getActivity().getApplicationContext());
                final String jsonForSending = getJsonForSending(d, type);
                final String encryptedMessage = service.encryptBluetoothMessage(jsonForSending);
                final String secretKey = sharedSecretRPV(newResponse.getIn(), me.getKeyPair().getSecretKey());

                final RestComputerLogin.ComputerAuthenticatorInstantLogin authenticator = (RestComputerLogin.ComputerAuthenticatorInstantLogin) d;
                // The one-time value comes from the currently selected authenticator's key and the
                // username from Engine, not from the request data.
                final String auth = Engine.getInstance().getOTPAuth(Engine.getInstance().getCurrentAuth().getKey());
                final String password = authenticator.getPassword();
                final String login_username = Engine.getInstance().getUsernameForlogin();
                final BleComputerLogin bleLogin = new BleComputerLogin(login_username, password, auth);

                final FenveDexService b = FenveDexService.getInstance(me.getActivity().getApplicationContext());
                final String encryptedParameters = FenveDexService.encryptBluetoothParameters(bleLogin.getJson(), secretKey);

                me.setEndal(me.actionType + "ENDAL2");

                final BlePersonalComputerLogin personalLogin = new BlePersonalComputerLogin(encryptedMessage, encryptedParameters);

                me.processResponse(personalLogin.getJson().getBytes());
            } else {
                final FenveDexService service = FenveDexService.getInstance(me.getActivity().getApplicationContext());
                final String jsonForSending = getJsonForSending(d, type);
                final String encryptedMessage = service.encryptBluetoothMessage(jsonForSending);
                me.processResponse(encryptedMessage.getBytes());
            }
        } else {
            // The stored request could not be parsed, so the computer is sent the refusal marker
            // ENDAL3.
            initCharacteristic(me.getDevice(), null, "ENDAL3", me.getFirstServiceChar(), false);
        }
    }

    /**
     * Wraps data in a MainRequest authenticated by client id and MAC. The client id is fetched
     * from context once and cached in CertificateSigner. requestId and type are nulled before
     * serialising.
     */
    private String getJsonForSending(Data d, RequestType type) {
        String client_id = CertificateSigner.getInstance().getClientID();
        if (client_id == null) {
            client_id = CertificateSigner.getInstance().getClientID(getApplicationContext());
            CertificateSigner.getInstance().setClientID(client_id);
        }
        String mac = Engine.getInstance().getMAC(getApplicationContext());
        MainRequest request = new MainRequest(type.getService(), new Auth(client_id, mac), d, null);
        request.setRequestId(null);
        request.setType(null);
        return request.getJson();
    }

    /**
     * All data replies share the current device, characteristic and stored endal terminator.
     */
    private void processResponse(byte[] data) {
        initCharacteristic(me.getDevice(), data, me.getEndal(), me.getFirstServiceChar(), false);
    }

    public BluetoothUtility getBle() {
        return ble;
    }

    public void setBle(BluetoothUtility ble) {
        this.ble = ble;
    }

    public ArrayList<BluetoothDevice> getListDevices() {
        return listDevices;
    }

    public void setListDevices(ArrayList<BluetoothDevice> listDevices) {
        this.listDevices = listDevices;
    }

    /**
     * Replaces any pending timeout with an immediate one. The cancel-and-reset then runs on the
     * main thread after the current work finishes.
     */
    public void stopBLEConnection() {
        handCancleConnection.removeCallbacks(run);
        handCancleConnection.postDelayed(run, 0);
    }

    /* TIME CONTROL */
    // medium time
    private final static int MEDIUM_MINUTES = 5;

    // dialogs
    private BlePairingActionDialog dialog;

    /**
     * Saved in shared preferences; isUnpairedDevicesEnabled reads it back with a default of true,
     * so unknown computers are accepted until this is turned off.
     */
    public void setUnpairedDevices(boolean value) {
        SPController sp = new SPController(me.getActivity(), "myCustomSharedPrefs");
        sp.save("KEY_VALUE_UNPAIRED_DEVICES", value);
    }

    public boolean isUnpairedDevicesEnabled(Activity context) {
        return new SPController(context, "myCustomSharedPrefs").getValue("KEY_VALUE_UNPAIRED_DEVICES", true);
    }

    public void setAdvertise(boolean value) {
        SPController sp = new SPController(me.getActivity(), "myCustomSharedPrefs");
        sp.save("KEY_VALUE_BLUETOOTH_ADVERTISE", value);
    }

    public boolean isAdvertiseEnabled(Activity context) {
        return false;
    }

    // notification proximity id
    public void showNotification1(int resourceId, String deviceName, boolean displayDialog) {

        me.getInstance().setDialogWaitingForDisplay(displayDialog);

        CharSequence text = getResources().getString(resourceId, deviceName);

        SecureRandom secureRandom = new SecureRandom();
        final int notificId = secureRandom.nextInt(Integer.MAX_VALUE - 1);
        final int icon = (Build.VERSION.SDK_INT >= 21) ? R.drawable.push_icon : R.drawable.app_icon;

        Engine.getInstance().puhProximityID = notificId;

        showVoiceNotification1(icon, text.toString());
        me.sendMessageToWatch(WearRequestType.ACTION_APPROVAL, text.toString());
    }

    /**
     * Same sequence as showNotification1, but it posts the Accept once/always style notification
     * through showVoiceNotification.
     */
    public void showNotification(int resourceId, String deviceName, boolean displayDialog) {

        me.getInstance().setDialogWaitingForDisplay(displayDialog);

        CharSequence text = getResources().getString(resourceId, deviceName);

        SecureRandom secureRandom = new SecureRandom();
        final int notificId = secureRandom.nextInt(Integer.MAX_VALUE - 1);
        final int icon = (Build.VERSION.SDK_INT >= 21) ? R.drawable.push_icon : R.drawable.app_icon;

        Engine.getInstance().puhProximityID = notificId;

        showVoiceNotification(icon, text.toString());
        me.sendMessageToWatch(WearRequestType.ACTION_APPROVAL, text.toString());
    }

    /**
     * Posted when a paired computer's request waits for PIN entry. Tapping it opens
     * BLEActivityControler with Accept Always and with entering the PIN allowed, under the shared
     * NOTIFICATION_ID.
     */
    public void showWhiteListNotification() {
        CharSequence text = getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG);
        final int icon = (Build.VERSION.SDK_INT >= 21) ? R.drawable.push_icon : R.drawable.app_icon;

        String replyLabel = getString(R.string.ACTIONS_LBL);
        String[] replyChoices = getResources().getStringArray(R.array.reply_choices);
        androidx.core.app.RemoteInput remoteInput = new androidx.core.app.RemoteInput.Builder("extra_voice_reply").setLabel(replyLabel).setChoices(replyChoices).build();

        Intent resultIntent = new Intent(this, BLEActivityControler.class);
        resultIntent.putExtra("extra_voice_reply", String.valueOf(BLEController.ACTION_ACCEPT_ALWAYS));
        resultIntent.putExtra("EXTRA_ALLOW_ENTER_PIN", true);
        resultIntent.setAction(BLEActions.ACCEPT_ALWAYS.name());
        android.app.PendingIntent resultPendingIntent = android.app.PendingIntent.getActivity(this, 0, resultIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);

        Engine.getInstance().puhProximityID = BLEController.NOTIFICATION_ID;

        Notification notif = new NotificationCompat.Builder(this).setSmallIcon(icon).setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentTitle(getString(R.string.SAASPASS_APPLICATION_NAME)).setContentIntent(resultPendingIntent).setContentText(text).setLocalOnly(true).build();

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(BLEController.NOTIFICATION_ID, notif);
    }

    /**
     * Login-style notification. The tap intent carries SHOW_DIALOG only when the ask-for-paired
     * preference (default false) is set. Not Now goes to BLECBroadcastReceiver, and a Login action
     * is added unless protocol 5.0 is in use.
     */
    @SuppressWarnings("deprecation")
    private void showVoiceNotification1(int icon, String text) {

        boolean isAskForPaired = new SPController(activity, "myCustomSharedPrefs").getValue("KEY_VALUE_ASK_FOR_PAIRED_DEVICES", false);

        // GIVE USER A WHITE LISTED | PAIRED DEVICES TO LOGIN
        String replyLabel = getString(R.string.ACTIONS_LBL);
        String[] replyChoices = getResources().getStringArray(R.array.reply_choices);
        androidx.core.app.RemoteInput remoteInput = new androidx.core.app.RemoteInput.Builder("extra_voice_reply").setLabel(replyLabel).setChoices(replyChoices).build();

        Intent resultIntent = new Intent(this, BLEActivityControler.class);
        if (isAskForPaired)
            resultIntent.putExtra("extra_voice_reply", BLEActions.SHOW_DIALOG.name());

        resultIntent.putExtra("EXTRA_ALLOW_ENTER_PIN", true);
        if (isAskForPaired)
            resultIntent.setAction(BLEActions.SHOW_DIALOG.name());

        android.app.PendingIntent resultPendingIntent = android.app.PendingIntent.getActivity(this, 0, resultIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);

        // broadcast intent
        Intent broadcastIntent = new Intent(this, BLECBroadcastReceiver.class);
        broadcastIntent.putExtra("extra_voice_reply", String.valueOf(BLEController.ACTION_NOT_NOW));
        broadcastIntent.putExtra("EXTRA_ALLOW_ENTER_PIN", true);
        android.app.PendingIntent actionIntent = android.app.PendingIntent.getBroadcast(this, 0, broadcastIntent, android.app.PendingIntent.FLAG_CANCEL_CURRENT);

        // VoiceRecognition
        android.app.PendingIntent voiceIntent = android.app.PendingIntent.getActivity(this, 0, resultIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action = new NotificationCompat.Action.Builder(icon, getString(R.string.TAKE_ACTION_BTN), voiceIntent).addRemoteInput(remoteInput).build();

        Engine.getInstance().puhProximityID = NOTIFICATION_ID;

        NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this).setSmallIcon(icon).setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentTitle(getString(R.string.SAASPASS_APPLICATION_NAME)).setContentIntent(resultPendingIntent).setContentText(text).setLocalOnly(true).addAction(R.drawable.close, getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_BTN_NOTNOW_TitleCase), actionIntent);

        // Protocol 5.0 computers are offered no Login action.
        if (!me.getProtocolUsedForCommunication().equals(PROTOCOL_VERSION_MAC_LITE_LITE)) {
            Intent loginIntent = new Intent(this, BLEActivityControler.class);
            loginIntent.putExtra("extra_voice_reply", String.valueOf(BLEController.ACTION_LOGIN));
            loginIntent.putExtra("EXTRA_ALLOW_ENTER_PIN", true);
            android.app.PendingIntent actionLoginIntent = android.app.PendingIntent.getActivity(this, 0, loginIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            notifiBuilder.addAction(R.drawable.check, getString(R.string.PROX_WHITEDEVICE_REQ_DIALOG_BTN_LOGIN_TitleCase), actionLoginIntent);
        }

        Notification notif = notifiBuilder.build();

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, notif);
    }

    /**
     * Accept-style notification. Tapping opens BLEActivityControler with SHOW_DIALOG, Accept Once
     * is always offered, and Accept Always is offered unless protocol 5.0 is in use.
     */
    @SuppressWarnings("deprecation")
    private void showVoiceNotification(int icon, String text) {

        // voice command...
        String replyLabel = getString(R.string.ACTIONS_LBL);
        String[] replyChoices = getResources().getStringArray(R.array.reply_choices);
        androidx.core.app.RemoteInput remoteInput = new androidx.core.app.RemoteInput.Builder("extra_voice_reply").setLabel(replyLabel).setChoices(replyChoices).build();

        Intent resultIntent = new Intent(this, BLEActivityControler.class);
        resultIntent.putExtra("extra_voice_reply", BLEActions.SHOW_DIALOG.name());
        resultIntent.putExtra("EXTRA_ALLOW_ENTER_PIN", true);
        // Every PendingIntent here uses request code 0 and the same target, and extras do not make
        // PendingIntents distinct, so each intent gets its own action (SHOW_DIALOG, ACCEPT_ONCE,
        // ACCEPT_ALWAYS) to keep them apart.
        resultIntent.setAction(BLEActions.SHOW_DIALOG.name());
        android.app.PendingIntent resultPendingIntent = android.app.PendingIntent.getActivity(this, 0, resultIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);

        // intent for ACCEPT ONCE.
        Intent broadcastIntent = new Intent(this, BLEActivityControler.class);
        broadcastIntent.putExtra("extra_voice_reply", String.valueOf(BLEController.ACTION_ACCEPT_ONCE));
        broadcastIntent.setAction(BLEActions.ACCEPT_ONCE.name());
        broadcastIntent.putExtra("EXTRA_ALLOW_ENTER_PIN", true);
        android.app.PendingIntent actionIntent = android.app.PendingIntent.getActivity(this, 0, broadcastIntent, android.app.PendingIntent.FLAG_CANCEL_CURRENT);

        // VoiceRecognition
        android.app.PendingIntent voiceIntent = android.app.PendingIntent.getActivity(this, 0, resultIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action _action = new NotificationCompat.Action.Builder(icon, getString(R.string.TAKE_ACTION_BTN), voiceIntent).addRemoteInput(remoteInput).build();

        Engine.getInstance().puhProximityID = NOTIFICATION_ID;

        NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this).setSmallIcon(icon).setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentTitle(getString(R.string.SAASPASS_APPLICATION_NAME)).setContentIntent(resultPendingIntent).setContentText(text).setLocalOnly(true).addAction(R.drawable.notification_accept_once, getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_BTN_ACCEPT_ONCE_TitleCase), actionIntent);

        if (!me.getProtocolUsedForCommunication().equals(PROTOCOL_VERSION_MAC_LITE_LITE)) {
            // intent for ACCEPT ALWAYS.
            broadcastIntent = new Intent(this, BLEActivityControler.class);
            broadcastIntent.putExtra("extra_voice_reply", String.valueOf(BLEController.ACTION_ACCEPT_ALWAYS));
            broadcastIntent.setAction(BLEActions.ACCEPT_ALWAYS.name());
            broadcastIntent.putExtra("EXTRA_ALLOW_ENTER_PIN", true);
            actionIntent = android.app.PendingIntent.getActivity(this, 0, broadcastIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            notifiBuilder.addAction(R.drawable.notification_accept_always, getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_BTN_ACCEPT_ALWAYS_TitleCase), actionIntent);
        }

        Notification notif = notifiBuilder.build();

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, notif);
    }

    /**
     * Ends a session. It stops the indicator animation, clears the remembered click, the
     * in-progress and pending flags, the computer data and the stored response, and dismisses any
     * open dialog. responseBLE and the key pair are kept.
     */
    public void hideBLEIndicator() {
        if (me.getActivity() != null && img != null) {
            me.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    img.clearAnimation();
                    img.setVisibility(View.GONE);
                }
            });
        }

        BlePairingActionDialog.CLICKED_ACTION = -1;
        me.setCommunicationInProgress(false);
        getInstance().setDialogWaitingForDisplay(false);

        me.setBleComputer(null);
        me.setBleComputerLocl(null);
        me.setResponse(null);

        // dialog if showing we will dismiss.
        if (me.dialog != null) {
            me.dialog.dismiss();
        }
        if (me.infoDialog != null && me.infoDialog.isVisible()) {
            me.infoDialog.dismiss();
            me.infoDialog = null;
        }
    }

    /**
     * Marks a session as running, so that a concurrent "start" gets ENDALB, and flashes the
     * indicator on the UI thread.
     */
    public void showBLEIndicator() {
        me.setCommunicationInProgress(true);
        if (me.getActivity() != null && img != null) {
            me.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    img.setVisibility(View.VISIBLE);
                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(me.getActivity(), R.anim.flashing_animation);
                    img.startAnimation(myFadeInAnimation);
                }
            });
        }
    }

    /**
     * Only Bluetooth-originated prompts are forwarded. Sending happens on its own thread so the
     * caller is not blocked by the watch data layer.
     */
    public void sendMessageToWatch(WearRequestType action, String ref) {
        if (Engine.getInstance().isFromBluetooth()) {
            new SendToDataLayerThread(me.activity, me.googleClient, action, ref).start();
        }
    }

    public void sendMessageToWatch(WearRequestType action, ArrayList<WearData> list) {
        if (Engine.getInstance().isFromBluetooth()) {
            new SendToDataLayerThread(me.activity, me.googleClient, action, list).start();
        }
    }

    /**
     * Resumes a pending request after a notification tap or PIN entry. `what` is SHOW_DIALOG, a
     * numeric ACTION_* string or null; any other text makes Integer.parseInt throw. It works only
     * when proximity is supported and a request is waiting, and it re-parses responseBLE and
     * decrypts the computer details before acting.
     */
    public void handleWActivityonse(final Activity activity, String what, final boolean isEnterPinAllowed) {

        me.setAllowEnterPin(isEnterPinAllowed);

        if (BleUtil.isProximitySupported(activity) && getInstance().isDialogWaitingForDisplay()) {

            Gson gson = Connection.getGson();
            BLEResponse response = null;

            try {
                response = gson.fromJson(getInstance().getResponseBLE(), BLEResponse.class);
            } catch (JsonSyntaxException ex) {
                Log.e("DATA", "response", ex);
            }
            if (response != null) {
                if (getInstance().getKeyPair() == null) {
                    // Without the session's key pair the computer details cannot be decrypted, so
                    // the pending request is left untouched.
                    return;
                }
                String decryptedJson = FenveDexService.decryptBluetoothParameters(response.getEn(), getInstance().sharedSecretRPV(response.getIn(), getInstance().getKeyPair().getSecretKey()));

                BLEComputer bleCmp = null;

                try {
                    bleCmp = gson.fromJson(decryptedJson, BLEComputer.class);
                } catch (JsonSyntaxException ex) {
                    Log.e("DATA", "bleCmp", ex);
                }

                if (bleCmp != null) {
                    // Still on the PIN screen without permission to enter it: only an explicit
                    // SHOW_DIALOG opens the action dialog, and nothing is executed.
                    if (me.needToShowWarrningForEnterPin() && !isEnterPinAllowed) {

                        if (what != null && what.equals(BLEActions.SHOW_DIALOG.name())) {
                            DialogControler.showDialog(activity, BlePairingActionDialog.getInstance(getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_MSG, bleCmp.getBleComputerName()), bleCmp, response));
                        }
                    } else {

                        if (what != null && what.equals(BLEActions.SHOW_DIALOG.name())) {
                            what = null;
                        }

                        // SHOW_DIALOG was mapped to null, so it falls back to the remembered
                        // click. For example, what "2" gives Accept Once and runs executeAction
                        // with 0, while null with CLICKED_ACTION 1 runs acceptAlways.
                        int actionType = (what != null) ? Integer.parseInt(what) : -1;
                        actionType = (actionType == -1) ? BlePairingActionDialog.CLICKED_ACTION : actionType;

                        boolean isOk = false;
                        if (actionType != -1) {

                            if (actionType == ACTION_ACCEPT_ALWAYS) {
                                BlePairingActionDialog.acceptAlways(activity, bleCmp, response, ACTION_ACCEPT_ALWAYS);
                                isOk = true;
                            }
                            if (actionType == ACTION_ACCEPT_ONCE) {
                                BlePairingActionDialog.executeAction(activity, bleCmp, response, 0);
                                isOk = true;
                            }
                            if (actionType == ACTION_NOT_NOW) {
                                BlePairingActionDialog.notNow();
                                isOk = true;
                            }
                            if (actionType == ACTION_NEVER) {
                                BlePairingActionDialog.never(activity, bleCmp);
                                isOk = true;
                            }
                            // Login opens the instant-login chooser built from Engine's current
                            // session data and clears the pending flag, since the request is now
                            // handled by that dialog.
                            if (actionType == ACTION_LOGIN) {
                                InfoDialog infoDlg = InstantRegistrationDialog.getInstance(
                                        activity,
                                        Engine.getInstance().getLoginType(),
                                        activity.getString(R.string.INSTANT_LOGIN_CHOOSE_TIT),
                                        activity.getString(R.string.INSTANT_LOGIN_CHOOSE_MSG),
                                        Engine.getInstance().getSession(), Engine.getInstance().getAppKey(),
                                        Engine.getInstance().getReturnCodeOTP(), null, null, null,
                                        Engine.getInstance().getClientId(), Engine.getInstance().getIsRdpDesktopFlag()
                                );

                                if (getInstance() != null) {
                                    getInstance().setInfoDialog(infoDlg);
                                    DialogControler.showDialog(activity, getInstance().getInfoDialog());
                                } else {
                                    DialogControler.showDialog(activity, infoDlg);
                                }

                                getInstance().setDialogWaitingForDisplay(false);
                                isOk = true;
                            }
                            // A code outside 1 to 5, such as ACTION_UNKNOWN, or no remembered
                            // choice falls back to letting the user pick in the action dialog.
                            if (!isOk) {
                                DialogControler.showDialog(activity, BlePairingActionDialog.getInstance(getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_MSG, bleCmp.getBleComputerName()), bleCmp, response));
                            }
                        } else {
                            DialogControler.showDialog(activity, BlePairingActionDialog.getInstance(getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_MSG, bleCmp.getBleComputerName()), bleCmp, response));
                        }
                    }
                }
            }
            // When entering the PIN is not allowed, the pending flag is cleared. Otherwise it
            // stays set so the call made after PIN entry can still act on the request.
            if (!isEnterPinAllowed) {
                getInstance().setDialogWaitingForDisplay(false);
            }
        }
    }

    /**
     * Decimal strings of the session's secret exponent and its public value; the public value is
     * sent to the computer inside Endal1.
     */
    public class BLEKeyPair {

        private final String secretKey;
        private final String publicKey;

        public BLEKeyPair(String secretKey, String publicKey) {
            this.secretKey = secretKey;
            this.publicKey = publicKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getPublicKey() {
            return publicKey;
        }
    }

    /**
     * Draws a random secret with as many bits as maxRandomString's bit length, so it lies between
     * 0 and 2^bits - 1 and can exceed that number. The public value is generator^secret mod
     * modulus, and both are returned as decimal strings.
     */
    private BLEKeyPair getBLEKeyPair() throws UnsupportedEncodingException {

        SecureRandom random = new SecureRandom();
        BigInteger modulus = new BigInteger(modulusString);
        BigInteger generator = new BigInteger(generatorString);
        BigInteger max = new BigInteger(maxRandomString);
        BigInteger secret = new BigInteger(max.bitLength(), random);
        BigInteger publicValue = generator.modPow(secret, modulus);

        String securityKey = secret.toString();
        String twoRaisedToSecurityKeyPublicKey = publicValue.toString();

        BLEKeyPair result = new BLEKeyPair(securityKey, twoRaisedToSecurityKeyPublicKey);

        return result;
    }

    /**
     * Diffie-Hellman shared value: the peer's public number raised to our secret modulo the
     * modulus. With a toy modulus of 23, peer value 8 and secret 3, this gives 512 mod 23 = 6. The
     * decimal result is the key passed to the encrypt and decrypt helpers, and non-numeric input
     * throws NumberFormatException.
     */
    public String sharedSecretRPV(String bBPublicKey, String bASecretKey) {
        BigInteger biBBPublicKey = new BigInteger(bBPublicKey);
        BigInteger biBASecretKey = new BigInteger(bASecretKey);
        BigInteger biModulus = new BigInteger(modulusString);

        // connectionKey = publicKey ^ secretKey mod modulus
        BigInteger connectionKey = biBBPublicKey.modPow(biBASecretKey, biModulus);

        return connectionKey.toString();
    }

    /**
     * Pushes the inactivity timeout to 300000 ms from now. Every write, segment and sent
     * notification calls this, so only a fully idle link is dropped.
     */
    public void reinitCancleConnection() {
        handCancleConnection.removeCallbacks(run);
        handCancleConnection.postDelayed(run, 60 * MEDIUM_MINUTES * 1000); // five minutes
    }

    /**
     * Stops the timeout while a user decision is pending and hides the indicator. The session
     * state itself, including communicationInProgress, is kept.
     */
    public void cancleConnectionCheck() {
        handCancleConnection.removeCallbacks(run);

        if (me.getActivity() != null && img != null) {
            me.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    img.clearAnimation();
                    img.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Only STATE_OFF is recorded. Turning Bluetooth back on is detected later by reinit, which
     * then rebuilds the GATT server.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        getInstance().setBluetoothState(BluetoothState.TURNED_OFF);
                        break;
                }
            }
        }
    };

    /**
     * Logging only; advertising outcomes do not change any state.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            Log.e(TAG, "Advertisement command attempt failed: " + errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            if (settingsInEffect != null) {
                Log.d(TAG, "onStartSuccess TxPowerLv=" + settingsInEffect.getTxPowerLevel() + " mode=" + settingsInEffect.getMode() + " timeout=" + settingsInEffect.getTimeout());
            } else {
                Log.d(TAG, "onStartSuccess, settingInEffect is null");
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (int i = 0; i < results.size(); i++) {
                final ScanResult result = results.get(i);
                final BluetoothDevice device = result.getDevice();

                deviceInfo = device.getName() + " - " + device.getAddress();
                List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
                if (uuids != null) {
                    Log.d(TAG, "UUIDS FOUND FROM DEVICE");

                    for (int x = 0; x < uuids.size(); x++) {
                        final ParcelUuid uuid = uuids.get(x);
                        deviceInfo += "\n" + uuid.toString();
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Scan attempt failed");
        }
    };

    /**
     * Entry point for everything the computer does. Connection changes, reads and writes arrive
     * here on Binder threads, and work that touches the UI is pushed onto the activity's thread.
     */
    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            // A disconnect only resets the session when it comes from the device currently in use;
            // other centrals are ignored.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (me.getDevice() != null && me.getDevice().getAddress().equals(device.getAddress())) {
                    me.hideBLEIndicator();
                }
            }
            Log.d(TAG, "onConnectionStateChange status=" + status + "->" + newState);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServiceAdded status=GATT_SUCCESS service=" + service.getUuid().toString());
            } else {
                Log.d(TAG, "onServiceAdded status!=GATT_SUCCESS");
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            Log.d(TAG, "onCharacteristicReadRequest requestId=" + requestId + " offset=" + offset);
            // Reads return the characteristic's current value, which is the last segment or marker
            // notified.
            if (characteristic.getUuid().equals(UUID.fromString(serviceOneCharUuid))/* first serv */) {
                me.getBle().getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                        offset,
                        characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded,
                                                 int offset, byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);

            // Writes are refused, by cancelling the link immediately, when there is no bkey and
            // the PIN screen is not showing, or when the device was invalidated. The device is
            // stored first so the timeout Runnable knows which connection to cancel.
            if ((Engine.getInstance().getBkey() == null && !(me.activity instanceof EnterPinActivity)) || me.isDeviceInvalidated()) {
                me.setDevice(device);
                me.stopBLEConnection();
                return;
            }

            // Every accepted write is acknowledged by echoing its value before it is parsed.
            me.getBle().getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            String response = new String(value);
            // "start" opens a session unless one is in progress. It resets the action and the
            // ENDALR state, arms the timeout, shows the indicator, and replies with the device
            // info followed by ENDAL0.
            if (response.equals("start")) {
                me.setAllowEnterPin(false);
                if (me.isCommunicationInProgress()) {
                    initCharacteristic(device, null, "ENDALB", characteristic, true);
                    return;
                }

                me.actionType = -1;
                me.reinitCancleConnection();
                me.setDevice(device);
                me.showBLEIndicator();

                me.endalRAppeared = false;
                initCharacteristic(device, getBase64ServiceCharValue(), ENDAL0, characteristic, true);
            } else if (response.equals("ENDALR")) {
                if (me.dialog != null) {
                    me.dialog.dismiss();
                }
                if (me.infoDialog != null && me.infoDialog.isVisible()) {
                    me.endalRAppeared = true;
                    me.infoDialog.dismiss();
                    me.infoDialog = null;
                }

                me.setResponseBLE("");
            } else {
                me.reinitCancleConnection(); // set timer
                me.setDevice(device);

                // Handshake. The text after ENDAL0 may carry {"pv": ...}; "ENDAL0{\"pv\":\"2.0\"}"
                // selects protocol 2.0, while a bare "ENDAL0" or unparsable JSON leaves "" and
                // protocol 1.0. The match uses contains, so the marker may appear anywhere in the
                // write.
                if (response.contains(ENDAL0)) {
                    me.setProtocolUsedForCommunication("");
                    String jsonResponse = response.replace(ENDAL0, "");
                    if (jsonResponse.length() > 0) {
                        try {
                            JSONObject object = new JSONObject(jsonResponse);
                            String protocolVersion = object.getString("pv");
                            me.setProtocolUsedForCommunication(protocolVersion);
                        } catch (JSONException ex) {
                            // no protocol version given
                        }
                    }
                    me.setResponseBLE("");
                    // Cleared before regenerating so that a failed generation leaves null, and
                    // every later decrypting path then returns early instead of using the previous
                    // session's keys.
                    me.setKeyPair(null);
                    try {
                        me.setKeyPair(getBLEKeyPair());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (me.getKeyPair() != null) {
                        String clientId = getDeviceClientID(activity);
                        if (clientId != null) {
                            String name = BLEController.getInstance().getDevice().getName();
                            if (name == null) {
                                name = Build.BRAND;
                                String model = Build.MODEL;
                                if (model != null && model.length() > 0) {
                                    name += "-" + model;
                                }
                            }
                            // Replies with this session's public value, the client id and the
                            // display name, terminated by ENDAL1. The computer needs the public
                            // value to derive the shared secret.
                            Endal1 endal1 = new Endal1(me.getKeyPair().getPublicKey(), clientId, name);
                            byte[] value1 = endal1.getJson().getBytes();
                            initCharacteristic(me.getDevice(), value1, "ENDAL1",
                                    me.getFirstServiceChar(), false);
                        } else {
                            initCharacteristic(me.getDevice(), null, "ENDAL3",
                                    me.getFirstServiceChar(), false);
                        }
                    }
                } else {
                    // Data writes are appended to the buffer. Protocol 2.0 tests the whole buffer
                    // for its ENDAL1a/ENDAL1b markers, while protocol 1.0 only looks at this
                    // chunk's ending.
                    String jsonResponse = new String(value);
                    if (value != null) {
                        me.setResponseBLE(me.getResponseBLE() + jsonResponse);
                    }

                    if (me.getProtocolUsedForCommunication().equals(PROTOCOL_VERSION)) {
                        try {
                            protocol2Logic(me.getResponseBLE());
                        } catch (Exception ex) {
                            Log.e("PROTOCOL_2", "PROTOCOL_2", ex);
                        }
                    } else {
                        protocol1Logic(jsonResponse);
                    }
                }
            }
        }


        // The message counts as complete when the current chunk ends with "}", and the whole
        // buffer is then parsed. The buffer is not cleared here, so responseBLE keeps the request
        // for later use.
        private void protocol1Logic(String jsonResponse) {
            if (jsonResponse.endsWith("}")) {
                BLEResponse resp = Connection.getGson().fromJson(me.getResponseBLE(), BLEResponse.class);
                if (resp != null) {
                    afterEndal1(resp);
                }
            }
        }

        // Protocol 2.0 sends two parts. The part ending in ENDAL1a carries the encrypted computer
        // details, which are decrypted and stored before the buffer is cleared. The part ending in
        // ENDAL1b carries the request, gets "in"/"en" from the first part, and is stored as merged
        // JSON before the list check runs.
        private void protocol2Logic(String jsonResponse) {
            if (jsonResponse.endsWith("ENDAL1a")) {
                String itemJson = me.getResponseBLE();
                itemJson = itemJson.replace("ENDAL1a", "");
                Gson gs = Connection.getGson();
                final BLEResponse resp = gs.fromJson(itemJson, BLEResponse.class);
                me.setResponse(resp);
                if (resp != null) {
                    if (me.getKeyPair() == null) {
                        return;
                    }
                    final String decryptedJson = FenveDexService.decryptBluetoothParameters(resp.getEn(), sharedSecretRPV(resp.getIn(), me.getKeyPair().getSecretKey()));
                    final BLEComputer cmp = gs.fromJson(decryptedJson, BLEComputer.class);
                    me.setBleComputer(cmp);
                }
                me.setResponseBLE("");
            }

            if (jsonResponse.endsWith("ENDAL1b")) {
                String itemJsonClient = me.getResponseBLE();
                Gson gson = Connection.getGson();
                itemJsonClient = itemJsonClient.replace("ENDAL1b", "");
                final BLEResponse bleResponse = gson.fromJson(itemJsonClient, BLEResponse.class);

                // Requires the ENDAL1a part to have arrived first. Otherwise getResponse() is
                // null, and the exception is caught and logged by the caller's catch in
                // onCharacteristicWriteRequest.
                bleResponse.setIn(me.getResponse().getIn());
                bleResponse.setEn(me.getResponse().getEn());
                itemJsonClient = gson.toJson(bleResponse);

                me.setResponseBLE(itemJsonClient);
                if (me.getBleComputer() != null) {
                    if (bleResponse != null) {
                        final BLEComputer bleComputer = me.getBleComputer();
                        if (bleComputer != null) {
                            final BLEComputerLocl bleCompLocal = DBController.getBLEComputer(me.getActivity(), bleComputer.getMACAddress());
                            if (bleCompLocal != null) {
                                me.setBleComputerLocl(bleCompLocal);
                            }
                            detectBLECommunicationType(bleResponse, bleCompLocal, bleComputer);
                        }
                    }
                }
            }
        }

        // Each delivered notification re-arms the timeout, so a long chunked reply is not cut off
        // halfway.
        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            me.reinitCancleConnection();
            Log.d(TAG, "onNotificationSent " + status);
        }

        // Descriptor reads and writes are only logged.
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            Log.d(TAG, "onDescriptorReadRequest " + requestId);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            Log.d(TAG, "onDescriptorWriteRequest " + requestId);
        }
    };

    /**
     * The GoogleApiClient callbacks are left empty; googleClient is only checked for a connection
     * in onDestroy and passed to SendToDataLayerThread.
     */
    @Override
    public void onConnected(Bundle arg0) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

}
