/*
 * Wraps a GATT server and an LE advertiser around one list of services. addService records each
 * service and, while a server is open, adds it at once. setGattServerCallback opens or reopens the
 * server and replays the whole list, so services may be added before or after it. startAdvertise
 * announces the UUIDs present at that moment and raises the advertising flag, which a start
 * failure or stopAdvertise clears; cleanUp undoes all of it.
 */
package com.fenvedex.saaspass.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's BLE peripheral: a GATT server holding the added services and an advertiser that
 * announces their UUIDs so the desktop peer can find and connect to the phone.
 */
public class BluetoothUtility {

    private static final String TAG = "BluetoothUtility";

    /**
     * The application context, so holding this object does not keep an activity alive.
     */
    private final Context context;
    private final BluetoothManager bluetoothManager;
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothGattServer gattServer;
    /**
     * The one record of services for both the server and the advertisement; it survives a server
     * reopen and only cleanUp empties it.
     */
    private final List<BluetoothGattService> gattServices = new ArrayList<BluetoothGattService>();
    /**
     * May be null or replaced at any time; the wrapper reads it only when an event arrives.
     */
    private AdvertiseCallback advertiseCallback;
    private boolean advertising;

    /**
     * Advertising stays marked as running until stopAdvertise, or until the start fails.
     */
    private final AdvertiseCallback callbackWrapper = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            if (advertiseCallback != null) {
                advertiseCallback.onStartSuccess(settingsInEffect);
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            // A failed start needs no stopAdvertising, so clearing the flag lets stopAdvertise
            // return early.
            advertising = false;
            if (advertiseCallback != null) {
                advertiseCallback.onStartFailure(errorCode);
            }
        }
    };

    public BluetoothUtility(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
    }

    public void setAdvertiseCallback(AdvertiseCallback advertiseCallback) {
        this.advertiseCallback = advertiseCallback;
    }

    /**
     * Opens the GATT server; the callback receives the peer's connections, reads and writes.
     */
    public void setGattServerCallback(BluetoothGattServerCallback callback) {
        // Closing the old server drops its services and connections; the loop below adds the
        // recorded services to the new one.
        if (gattServer != null) {
            gattServer.close();
        }
        // openGattServer can return null; the services then stay only in the list until the next
        // call.
        gattServer = bluetoothManager.openGattServer(context, callback);
        if (gattServer != null) {
            for (BluetoothGattService service : gattServices) {
                gattServer.addService(service);
            }
        }
    }

    public BluetoothGattServer getGattServer() {
        return gattServer;
    }

    public List<BluetoothGattService> getGattServices() {
        // Returns the live list, so a caller's changes affect the next advertisement and the next
        // reopen.
        return gattServices;
    }

    public void addService(BluetoothGattService service) {
        gattServices.add(service);
        if (gattServer != null) {
            gattServer.addService(service);
        }
    }

    public boolean getAdvertising() {
        return advertising;
    }

    /**
     * Connectable advertising, without timeout, of the UUIDs of the added services.
     */
    public void startAdvertise() {
        // Null when Bluetooth is off or the chip cannot advertise; nothing is started and the flag
        // stays as it was.
        BluetoothLeAdvertiser advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            Log.e(TAG, "BLE advertising not available");
            return;
        }
        // Low latency, high power and timeout 0 keep the advertisement running until
        // stopAdvertise.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .setTimeout(0)
                .build();
        // Leaving out the device name saves room in the small advertising packet for the service
        // UUIDs.
        AdvertiseData.Builder data = new AdvertiseData.Builder().setIncludeDeviceName(false);
        for (BluetoothGattService service : gattServices) {
            data.addServiceUuid(new ParcelUuid(service.getUuid()));
        }
        // Set before the call because the outcome arrives later through callbackWrapper, which
        // clears it on failure.
        advertising = true;
        advertiser.startAdvertising(settings, data.build(), callbackWrapper);
    }

    public void stopAdvertise() {
        // Returns at once when advertising was never started, has already stopped or failed to
        // start.
        if (!advertising) {
            return;
        }
        advertising = false;
        BluetoothLeAdvertiser advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (advertiser != null) {
            // Passing the same wrapper instance given to startAdvertising identifies which
            // advertisement to stop.
            advertiser.stopAdvertising(callbackWrapper);
        }
    }

    /**
     * Stops advertising and closes the GATT server with its services.
     */
    public void cleanUp() {
        // Advertising stops first, so the peer stops finding the phone before the server goes
        // away.
        stopAdvertise();
        if (gattServer != null) {
            gattServer.clearServices();
            gattServer.close();
            gattServer = null;
        }
        // With the list empty, a later setGattServerCallback opens a server with no services.
        gattServices.clear();
    }
}
