/*
 * Wraps the AndroidX biometric API for one FragmentActivity. canAuthenticateBiometrics checks
 * whether weak biometrics can be used and can show an error dialog. authenticate opens a system
 * prompt whose outcome reaches the caller through BiometricAuthenticationListener.
 * authenticateLogin chains the two and opens the prompt only when the check reports
 * BIOMETRIC_SUCCESS. The activity given to the constructor is used for the status check, the
 * prompt, its callbacks, the error dialogs and string lookups.
 */
package com.fenvedex.saaspass.controlers.biometric;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricManager.Authenticators;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.ErrorDialog;

import java.util.concurrent.Executor;

public class BiometricHelper {

    /**
     * Hosts the prompt and the error dialogs; the BiometricPrompt constructor needs a
     * FragmentActivity.
     */
    FragmentActivity activity;

    public BiometricHelper(FragmentActivity currentActivity) {
        activity = currentActivity;
    }

    // Biometric return
    public interface BiometricAuthenticationListener {

        /**
         * Called once for each prompt that ends: true after a successful scan, false after any
         * prompt error, user cancellation included.
         */
        void onBiometricAuthenticationFinished(boolean success);
    }

    /**
     * When the check fails, the only result is the error dialog for the three mapped statuses; the
     * listener is never called, so callers must not wait on it.
     */
    public void authenticateLogin(BiometricAuthenticationListener listener) {

        if (canAuthenticateBiometrics(true) == BiometricManager.BIOMETRIC_SUCCESS) {

            authenticate(listener);
        }
    }

    /**
     * Returns the raw BiometricManager status so callers can branch on it. Only no-hardware,
     * hardware-unavailable and none-enrolled get a message; the security-update, unsupported and
     * unknown statuses return their code with no dialog, even when showError is true.
     */
    public int canAuthenticateBiometrics(boolean showError) {

        String error = null;

        int canAuthenticate = BiometricManager.from(activity).canAuthenticate(Authenticators.BIOMETRIC_WEAK);
        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                error = activity.getApplicationContext().getString(R.string.BIOMETRIC_ERROR_NO_HARDWARE);
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                error = activity.getApplicationContext().getString(R.string.BIOMETRIC_ERROR_HW_UNAVAILABLE);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                error = activity.getApplicationContext().getString(R.string.BIOMETRIC_ERROR_NONE_ENROLLED);
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                break;
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                break;
        }

        if (showError && error != null) {

            ErrorDialog.getInstance(activity, error);
        }

        return canAuthenticate;
    }

    public void authenticate(BiometricAuthenticationListener listener) {

        // The main-thread executor delivers the callbacks on the UI thread, where the error
        // dialogs are created.
        Executor executor = androidx.core.content.ContextCompat.getMainExecutor(activity);
        BiometricPrompt biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                switch (errorCode) {
                    case BiometricPrompt.ERROR_CANCELED:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        break;
                    case BiometricPrompt.ERROR_LOCKOUT:
                        ErrorDialog.getInstance(activity, activity.getApplicationContext().getString(R.string.BIOMETRIC_ERROR_LOCKOUT));
                        break;
                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                        ErrorDialog.getInstance(activity, activity.getApplicationContext().getString(R.string.BIOMETRIC_ERROR_LOCKOUT_PERMANENT));
                        break;
                    default:
                        ErrorDialog.getInstance(activity, activity.getApplicationContext().getString(R.string.BIOMETRIC_ERROR_AUTHENTICATION_FAILED));
                        break;
                }
                // Every error, cancellation included, ends with a false result, after any dialog
                // has been raised.
                listener.onBiometricAuthenticationFinished(false);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                listener.onBiometricAuthenticationFinished(true);
            }

            // A single rejected scan leaves the prompt open for another try, so the listener is
            // not told; only success or an error ends the flow.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

        });


        // BIOMETRIC_WEAK matches the check above. A negative button text is required when device
        // credentials are not allowed, and pressing that button arrives as ERROR_NEGATIVE_BUTTON.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getApplicationContext().getString(R.string.BIOMETRIC_AUTHENTICATE))
                .setAllowedAuthenticators(Authenticators.BIOMETRIC_WEAK)
                .setNegativeButtonText(activity.getApplicationContext().getString(R.string.GENERIC_BTN_CANCEL))
                .build();

        biometricPrompt.authenticate(promptInfo);

    }


}
