/*
 * Receives messages from paired Wear devices and turns each into an action on the phone, chosen by
 * the message path. onMessageReceived maps the path to a WearRequestType. It drops the message
 * when WearCtrl has no instance, and asks the watch for a PIN when the sender fails WearCtrl's
 * check. It then switches on the type to approve BLE actions, sync accounts, authenticators and
 * OTP codes, open the app, pass logins on, or lock and unlock remote computers. Most types need an
 * activated running session on Engine and otherwise answer ENTER_PIN_REQUIERED. The sync helpers
 * send a JSON list as a message, then push the matching icon assets from a background thread.
 */
package com.fenvedex.saaspass.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.fenvedex.saaspass.BLEActivityControler;
import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.BarcodeController;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.WearCtrl;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.BlePairingActionDialog;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.helpers.wear.SendAssetThread;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.RestComputerLogin;
import com.fenvedex.saaspass.model.wear.WearAccount;
import com.fenvedex.saaspass.model.wear.WearAuthenticator;
import com.fenvedex.saaspass.model.wear.WearData;
import com.fenvedex.saaspass.model.wear.WearPinSync;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The platform calls onMessageReceived for each incoming message. The state used here lives in the
 * Engine and WearCtrl singletons and in DBController storage, not in fields.
 */
public class WearableDataListener extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Identifies the sending watch; replies that pass it go back to that same node.
        final String sourceNodeId = messageEvent.getSourceNodeId();

        final String path = messageEvent.getPath();
        // Payload bytes decoded with the platform default charset; depending on the type, the
        // cases below read it as a number or as JSON.
        String strTmp = new String(messageEvent.getData());
        // The path alone selects the handler, and what the payload means depends on it.
        WearRequestType wearRequestType = WearRequestType.getByName(path);
        //if session was destroyed
        if (WearCtrl.getInstance() == null) {
            return;
        }
        //check if the request is coming form a valid wear device
        if (!WearCtrl.getInstance().isValidRequest(this, sourceNodeId) && wearRequestType != WearRequestType.OPEN_MOBILE_APP) {
            //ask to unlock the SaaSPass app from the mobile app
            WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "");
            // OPEN_MOBILE_APP is exempt from the check, so an unverified watch can still bring the
            // phone app forward; every other type stops here after the PIN prompt.
            return;
        }
        switch (wearRequestType) {
            case ACTION_APPROVAL:
                // Prefers the context stored by BLEActivityControler and falls back to this
                // service when none is stored.
                Context clientContext = BLEActivityControler.context;
                if (clientContext == null) {
                    clientContext = this;
                }
                // The payload must be a decimal integer naming the chosen action; otherwise
                // parseInt throws NumberFormatException before any intent is built.
                BlePairingActionDialog.CLICKED_ACTION = Integer.parseInt(strTmp);
                Intent intent = new Intent(clientContext, BLEActivityControler.class);
                intent.putExtra("extra_voice_reply", strTmp);
                intent.putExtra("EXTRA_ALLOW_ENTER_PIN", true);
                // In the background, the reply is delivered by launching BLEActivityControler with
                // the payload as extra_voice_reply.
                if (Engine.getInstance().isApplicationSentToBackground(clientContext)) {
                    if (BLEActivityControler.context == null) {
                        // Starting an activity from this service, which is not an Activity, needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // The stored context starts the activity directly, without the new-task
                        // flag.
                        clientContext.startActivity(intent);
                    }
                } else if (Engine.getInstance().getBkey() != null) {
                    if (clientContext instanceof Activity) {
                        BLEController.getInstance().handleWActivityonse((Activity) clientContext, strTmp, true);
                    }
                } else { // in case of mobile locked just ask to unlock from phone
                    WearCtrl.getInstance().sentMessage(clientContext, WearRequestType.SHOW_MESSAGE, getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG));
                }

                break;
            case SYNC_REQUEST:
                // Sends both lists, accounts first; each helper checks the session again itself.
                if (Engine.getInstance().isRunningSessionActivated(this)) {
                    sendSyncAccountResposne(this, messageEvent.getSourceNodeId());
                    sendSyncAuthenticatorResposne(this, messageEvent.getSourceNodeId());
                } else {
                    WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "", messageEvent.getSourceNodeId());
                }
                break;
            case SYNC_ACCOUNTS:
                if (Engine.getInstance().isRunningSessionActivated(this)) {
                    sendSyncAccountResposne(this, messageEvent.getSourceNodeId());
                } else {
                    WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "", messageEvent.getSourceNodeId());
                }
                break;
            case SYNC_AUTHENTICATORS:
                if (Engine.getInstance().isRunningSessionActivated(this)) {
                    sendSyncAuthenticatorResposne(this, messageEvent.getSourceNodeId());
                } else {
                    WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "", messageEvent.getSourceNodeId());
                }
                break;
            case OPEN_MOBILE_APP:
                // Launches MainActivity only when the app is in the background; when the app is
                // already in front, the message is ignored.
                if (Engine.getInstance().isApplicationSentToBackground(this)) {
                    Intent wearIntent = new Intent(this, MainActivity.class);
                    wearIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(wearIntent);
                }
                break;
            case SYNC_OTP:
                if (Engine.getInstance().isRunningSessionActivated(this)) {
                    sendSyncOtpResponse(messageEvent.getSourceNodeId());
                } else {
                    WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "", messageEvent.getSourceNodeId());
                }
                break;
            case INSTANT_LOGIN:
            case WINDOWS_LOGIN:
                // Instant and Windows logins share one path: the JSON payload becomes WearData,
                // and the request type tells BarcodeController which login it is. No session check
                // is made for these two types.
                WearData wd = new Gson().fromJson(strTmp, WearData.class);
                if (wd != null) {
                    BarcodeController.getInstance().handleBLELogin(wd, wearRequestType);
                }
                break;
            case APP_DISMISSED:
                //dismiss the BLE notification
                if (BLEController.getInstance() != null) {
                    BLEController.getInstance().dismissNotification(1000);
                }
                break;
            case REMOTE_UNLOCK:
                if (!Engine.getInstance().isRunningSessionActivated(this)) {
                    WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "", messageEvent.getSourceNodeId());
                    break;
                }
                // The payload is WearAuthenticator JSON; its id is matched against the authId of
                // each login-service authenticator.
                WearAuthenticator wearAuth = Connection.getGson().fromJson(strTmp, WearAuthenticator.class);
                List<ComputerLogin> computerLoginist = DBController.getLoginServiceAuthenticators(this);
                for (ComputerLogin cl : computerLoginist) {
                    // The cast assumes every entry returned by getLoginServiceAuthenticators is an
                    // Authenticator.
                    Authenticator auth = (Authenticator) cl;
                    if (wearAuth.getId().equals(auth.getAuthId())) {
                        Long accId = auth.getAuthId();
                        // The computer name is stored on Engine before the password check, so it
                        // is set even when the login is refused.
                        Engine.getInstance().setComLoginComName(auth.getComputerName());
                        // A null or empty saved password cannot be sent, so the watch is told that
                        // no password is saved and handling ends.
                        if (auth.getPassword() == null || auth.getPassword().equals("")) {
                            WearCtrl.getInstance().sentMessage(this, WearRequestType.SHOW_MESSAGE, getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
                            return;
                        }
                        RestComputerLogin.ComputerAuthenticatorRemoteLogin aral = new RestComputerLogin.ComputerAuthenticatorRemoteLogin(accId, auth.getPassword());
                        // The first match starts the reverse login and returns from the method, so
                        // later entries with the same id are never used; with no match, the case
                        // just breaks.
                        Engine.getInstance().makeInstantLoginComputerReverse(this, aral);
                        return;
                    }
                }
                break;
            case REMOTE_LOCK:
                if (!Engine.getInstance().isRunningSessionActivated(this)) {
                    WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "", messageEvent.getSourceNodeId());
                    break;
                }
                WearAuthenticator wa = Connection.getGson().fromJson(strTmp, WearAuthenticator.class);
                List<ComputerLogin> compLoginList = DBController.getLoginServiceAuthenticators(this);
                for (int i = 0; i < compLoginList.size(); i++) {
                    Authenticator cl = (Authenticator) compLoginList.get(i);
                    if (wa.getId().equals(cl.getAuthId())) {
                        // Only the first matching authenticator is locked.
                        Engine.getInstance().remoteLockPublicAccount(this, cl);
                        break;
                    }
                }
                break;
            case REMOTE_ACC_LOCK:
                if (!Engine.getInstance().isRunningSessionActivated(this)) {
                    WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "", messageEvent.getSourceNodeId());
                    break;
                }
                WearAccount wp = Connection.getGson().fromJson(strTmp, WearAccount.class);

                // Accounts are first narrowed by the payload's appKey, then matched on accId.
                List<Account> apps = DBController.getAllApplicationsByAppKey(this, wp.getAppKey());
                for (Account app : apps) {
                    if (wp.getId().equals(app.getAccId())) {
                        List<ActiveDirectoryComputer> giudiList = app.getActiveDirectoryComputers(getApplicationContext());
                        // With exactly one Active Directory computer, that computer is used
                        // whatever its default flag. With several, the first one marked default is
                        // locked; with none, or with no default, nothing happens. Example:
                        // [A(false)] locks A; [A(false), B(true), C(true)] locks B.
                        if (giudiList.size() == 1) {
                            Engine.getInstance().remoteLockComputerAccount(this, app, giudiList.get(0).getComputerName());
                            // This break leaves the loop over accounts.
                            break;
                        } else {
                            for (ActiveDirectoryComputer tmp : giudiList) {
                                if (tmp.isDefault()) {
                                    Engine.getInstance().remoteLockComputerAccount(this, app, tmp.getComputerName());
                                    // This break leaves only the computer loop, so the loop over
                                    // accounts keeps scanning.
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case REMOTE_ACC_UNLOCK:
                if (!Engine.getInstance().isRunningSessionActivated(this)) {
                    WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED, "", messageEvent.getSourceNodeId());
                    break;
                }
                WearAccount wapm = Connection.getGson().fromJson(strTmp, WearAccount.class);

                List<Account> accApps = DBController.getAllApplicationsByAppKey(this, wapm.getAppKey());

                for (Account app : accApps) {
                    if (wapm.getId().equals(app.getAccId())) {
                        String pass = app.getPassword();
                        // When the account needs a password but keeps it on the server, null is
                        // sent in place of the local password.
                        if (app.getLoginRequiresPassword(this) && app.keepPasswordOnServer(this)) {
                            pass = null;
                        }
                        List<ActiveDirectoryComputer> giudiList = app.getActiveDirectoryComputers(getApplicationContext());
                        // Picks the computer by the same rule as REMOTE_ACC_LOCK: the only
                        // computer, or else the first one marked default.
                        if (giudiList.size() == 1) {
                            RestComputerLogin.ComputerAccountRemoteLogin aral = new RestComputerLogin.ComputerAccountRemoteLogin(app.getAccId(), app.getAppKey(), pass, giudiList.get(0).getComputerName());
                            Engine.getInstance().makeInstantLoginComputerReverseDomain(this, aral);
                            // This break leaves the loop over accounts, while the one inside the
                            // computer loop below leaves only that loop.
                            break;
                        } else {
                            for (ActiveDirectoryComputer tmp : giudiList) {
                                if (tmp.isDefault()) {
                                    RestComputerLogin.ComputerAccountRemoteLogin aral = new RestComputerLogin.ComputerAccountRemoteLogin(app.getAccId(), app.getAppKey(), pass, tmp.getComputerName());
                                    Engine.getInstance().makeInstantLoginComputerReverseDomain(this, aral);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Types without a handler here are ignored.
                return;
        }
    }

    /**
     * Each SYNC_OTP request adds one to Engine's click counter and copies it into the OTP counter;
     * sendSyncAccountResposne resets both to 0. Starting from a reset, the first request gives 1,
     * a new code and flag true. The second gives 2, a new code and flag false. The third and later
     * requests give an empty code with flag false until the next account sync.
     */
    private void sendSyncOtpResponse(String sourceNodeId) {

        Engine.getInstance().setCounterBtnClick(Engine.getInstance().getCounterBtnClick() + 1);
        Engine.getInstance().setOtpCounter(Engine.getInstance().getCounterBtnClick());
        if (Engine.getInstance().getOtpCounter() < 3) {
            final String otp = Engine.getInstance().setOtpCode(getApplicationContext());
            // The flag is true only while the counter is below 2.
            WearPinSync pinSync = new WearPinSync(Engine.getInstance().getOtpCounter() >= 2 ? false : true, otp);
            WearCtrl.getInstance().sentMessage(this, WearRequestType.SYNC_OTP, pinSync.toJson(), sourceNodeId);
        } else {
            WearPinSync pinSync = new WearPinSync(false, "");
            WearCtrl.getInstance().sentMessage(this, WearRequestType.SYNC_OTP, pinSync.toJson(), sourceNodeId);
        }
    }

    /**
     * Public and static so other code can call it with any Context; it does nothing unless the
     * session is activated. It refreshes Engine's OTP code, resets the SYNC_OTP counters to 0,
     * then builds one WearAccount per stored account, with an icon asset under the same index, so
     * asset "i" belongs to list entry i.
     */
    public static void sendSyncAccountResposne(final Context c, String sourceNodeId) {
        //if application is running and session is alive send otp token to the wear
        if (Engine.getInstance().isRunningSessionActivated(c)) {
            List<Account> appsList = DBController.getAllApplications(c);
            Engine.getInstance().setOtpCode(c);
            Engine.getInstance().setCounterBtnClick(0);
            Engine.getInstance().setOtpCounter(Engine.getInstance().getCounterBtnClick());
            List<WearAccount> listApps = new ArrayList<>();
            List<Asset> listAssets = new ArrayList();
            // create a request in order to send the icon asset
            PutDataMapRequest dataMap = PutDataMapRequest.create("/" + WearRequestType.SYNC_RESPONSE_ACCOUNTS_ASSETS.name());
            // An empty account list still sends an empty JSON array, plus a data map holding only
            // the timestamp under key 0.
            for (int i = 0; i < appsList.size(); i++) {
                String tmp = "";
                if (appsList.get(i).isComputerLogin()) {
                    // A computer-login account gets its OTP from its own computer-login key.
                    tmp = Engine.getInstance().getOTPAuth(appsList.get(i).getComputerLoginKey());
                }
                // Accounts without their own code, or whose code came back null or empty, fall
                // back to Engine's shared OTP code set above.
                if (tmp == null || tmp.length() == 0) {
                    tmp = Engine.getInstance().getOtpCode(c);
                }
                listApps.add(new WearAccount(appsList.get(i).getAccId(), appsList.get(i).getAppType(), tmp, appsList.get(i).getUsername(), appsList.get(i).getAppKey()));
                Asset asset = appsList.get(i).getIconAsAsset(c);
                dataMap.getDataMap().putAsset("" + i, asset);
            }

            // so that the process won't resend again the same data
            Asset asset = Asset.createFromBytes(("" + Calendar.getInstance().getTimeInMillis()).getBytes());
            // Stored one past the last icon index: three accounts use keys 0, 1 and 2, and the
            // timestamp goes under 3.
            dataMap.getDataMap().putAsset("" + appsList.size(), asset);

            // Built before the message is sent, then handed to the thread below.
            PutDataRequest request = dataMap.asPutDataRequest();

            //send the actual response
            String payload = new Gson().toJson(listApps);
            // The JSON list is sent as a message before the asset thread is started.
            WearCtrl.getInstance().sentMessage(c, WearRequestType.SYNC_RESPONSE_ACCOUNTS, payload, sourceNodeId);

            //start a thread so that wont block the phone while sending data
            SendAssetThread thread = new SendAssetThread(c, sourceNodeId, request);
            thread.start();
        }
    }

    // veryyyy similar to sendSyncAccountResposne(Context c, String id)
    public static void sendSyncAuthenticatorResposne(final Context c, String sourceNodeId) {
        // Works like the account sync but does not touch the OTP code or its counters.
        // Login-service authenticators come first, tagged 1 and labelled by computer name; public
        // authenticators follow, tagged 2 and labelled by app name.
        if (Engine.getInstance().isRunningSessionActivated(c)) {
            List<ComputerLogin> authenticatorsList = DBController.getLoginServiceAuthenticators(c);
            List<Authenticator> publicAutheList = DBController.getAllAuthenticators(c);
            List<WearAuthenticator> listAuth = new ArrayList<>();
            PutDataMapRequest dataMap = PutDataMapRequest.create("/" + WearRequestType.SYNC_RESPONSE_AUTHENTICATORS_ASSETS.name());
            // indexA runs across both loops, so asset keys stay aligned with positions in
            // listAuth: two login and three public authenticators use keys 0 to 4, and the
            // timestamp goes under 5.
            int indexA = 0;
            for (int i = 0; i < authenticatorsList.size(); i++) {
                Authenticator auth = (Authenticator) authenticatorsList.get(i);
                String tmp = Engine.getInstance().getOTPAuth(authenticatorsList.get(i).getKey());
                // The remaining OTP time is read again for each entry, not once for the whole
                // list.
                int timeLeft = com.fenvedex.saaspass.model.Authenticator.getOtpReminingTime();
                listAuth.add(new WearAuthenticator(auth.getAuthId(), authenticatorsList.get(i).getComputerName(), tmp, authenticatorsList.get(i).getUsername(), timeLeft, 1));
                Asset asset = auth.getIconAsAsset(c);
                dataMap.getDataMap().putAsset("" + indexA, asset);
                indexA++;
            }

            for (int i = 0; i < publicAutheList.size(); i++) {
                String tmp = Engine.getInstance().getOTPAuth(publicAutheList.get(i).getKey());
                int timeLeft = com.fenvedex.saaspass.model.Authenticator.getOtpReminingTime();
                listAuth.add(new WearAuthenticator(publicAutheList.get(i).getAuthId(), publicAutheList.get(i).getAppName(), tmp, publicAutheList.get(i).getUsername(), timeLeft, 2));
                Asset asset = publicAutheList.get(i).getIconAsAsset(c);
                dataMap.getDataMap().putAsset("" + indexA, asset);
                indexA++;
            }

            // The same changing timestamp asset as in the account sync, placed after the last
            // icon.
            Asset asset = Asset.createFromBytes(("" + Calendar.getInstance().getTimeInMillis()).getBytes());
            dataMap.getDataMap().putAsset("" + indexA, asset);

            PutDataRequest request = dataMap.asPutDataRequest();
            String payload = new Gson().toJson(listAuth);
            WearCtrl.getInstance().sentMessage(c, WearRequestType.SYNC_RESPONSE_AUTHENTICATORS, payload, sourceNodeId);
            // The assets are pushed on a separate thread after the message is sent.
            SendAssetThread thread = new SendAssetThread(c, sourceNodeId, request);
            thread.start();
        }
    }
}
