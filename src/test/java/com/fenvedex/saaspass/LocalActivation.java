/*
 * Activates the engine on the device with four 16-byte random values, then checks the PIN, which
 * fills two 128-byte buffers handed to Engine as its keys together with the PIN. The order
 * matters: the PIN can only be checked after activation succeeds. Either failure throws
 * IllegalStateException, so a test stops before any screen runs without keys. Last, an encrypted
 * random database password is saved in the custom shared preferences.
 */
package com.fenvedex.saaspass;

import android.content.Context;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

/**
 * Activates the OTP engine on the device with random server parts, as Connection does after
 * ACTIVATION, unlocks it with the given PIN and stores a database password, so screens that need
 * the engine's key and the data base can run.
 */
final class LocalActivation {

    private LocalActivation() {
    }

    static void activate(Context context, String pin) {
        FenveDexService service = FenveDexService.getInstance(context.getApplicationContext());
        // The last four arguments are the PIN, device and user ids as bytes, and an empty array.
        if (!service.onlineactivate(Engine.getRandom(16), Engine.getRandom(16), Engine.getRandom(16),
                Engine.getRandom(16), pin, "device-1".getBytes(), "user-1".getBytes(), new byte[]{})) {
            throw new IllegalStateException("activation failed");
        }
        Engine.getInstance().setCoreUpgradeDone(context);
        // Both buffers are filled in place by checkPinOnType.
        byte[] ckey = new byte[128];
        byte[] bkey = new byte[128];
        if (!service.checkPinOnType(pin, ckey, bkey)) {
            throw new IllegalStateException("PIN check failed");
        }
        Engine.getInstance().setCkey(ckey);
        Engine.getInstance().setBkey(bkey);
        Engine.getInstance().setPin(pin);
        // As after ACTIVATION: a random database password, stored encrypted.
        new SPController(context, "myCustomSharedPrefs").save("KEY_VALUE_DB_PASSWORD",
                Engine.getInstance().EncryptString(context, new String(Engine.getRandom(16))));
    }
}
