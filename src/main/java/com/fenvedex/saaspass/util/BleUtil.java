/*
 * Static checks read from the system BluetoothAdapter. Each one returns false instead of throwing
 * when the device has no Bluetooth service or the platform refuses the call.
 */
package com.fenvedex.saaspass.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Bluetooth checks for proximity login, where the phone is a BLE peripheral (GATT server and
 * advertiser).
 */
public final class BleUtil {

    private BleUtil() {
    }

    public static boolean isBluetootTurnedOn(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        try {
            // A null adapter means the device has no Bluetooth, which reads the same as turned
            // off.
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * True when the device has Bluetooth LE and the peripheral API (Android 5.0). While Bluetooth
     * is on the adapter must also be able to advertise; while it is off that cannot be asked.
     */
    public static boolean isProximitySupported(Context context) {
        // The peripheral and advertiser API used for proximity login exists only from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothAdapter adapter = getAdapter(context);
        if (adapter == null) {
            return false;
        }
        try {
            // Example: Bluetooth off gives true, because support is assumed until it can be
            // checked; Bluetooth on without multiple advertisement support gives false.
            return !adapter.isEnabled() || adapter.isMultipleAdvertisementSupported();
        } catch (SecurityException e) {
            return false;
        }
    }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService returns null when there is no Bluetooth service, and that null passes
        // through to the callers.
        return manager == null ? null : manager.getAdapter();
    }
}
