/*
 * Opened from a Bluetooth notification, it clears all notifications and passes the reply text and
 * PIN flag on, then closes itself. When Constant.timeControl() is false and a static context is
 * set, it reopens that activity's own intent. Otherwise it opens MainActivity, first showing a
 * pending-PIN warning for any reply other than SHOW_DIALOG.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.enums.BLEActions;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.Constant;

public class BLEActivityControler extends Activity {
    
    public static final String EXTRA_VOICE_REPLY = "extra_voice_reply";
	public static final String EXTRA_ALLOW_ENTER_PIN = "EXTRA_ALLOW_ENTER_PIN";
    /**
     * Expected to hold a BaseActivity. The cast below throws otherwise, and the catch then starts
     * a fresh MainActivity.
     */
    public static Context context;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);    
        String notIntentData= getIntent().getStringExtra(EXTRA_VOICE_REPLY);
		boolean allowEnterPin= getIntent().getBooleanExtra(EXTRA_ALLOW_ENTER_PIN, false);

        // Errors while cancelling notifications are ignored so that routing still happens.
        try {
            if (BLEController.getInstance() != null && BLEController.getInstance().getNotificationManager() != null) {
                BLEController.getInstance().getNotificationManager().cancelAll();
            }
        }catch (Exception e){
            
        }

        try{
            if(!Constant.timeControl() && context!=null){
                Intent intent1=new Intent(this, context.getClass());
                // Reuses the stored activity's launching intent, adding the notification extras
                // and CLEAR_TOP before restarting it.
                intent1 = ((BaseActivity)context).getIntent();
                intent1.putExtra("EXTRA_BLE_FROM_NOTIFICATION", true);
                intent1.putExtra(EXTRA_VOICE_REPLY, notIntentData);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra(EXTRA_ALLOW_ENTER_PIN, allowEnterPin);
                startActivity(intent1);

            }else {

                if (notIntentData != null && !notIntentData.equals(BLEActions.SHOW_DIALOG.name())) {
                    SuccessDialog.getInstance(BLEController.getInstance().
                                getActivity(), BLEController.getInstance().
                                getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG),
                            ToastDialog.ToastType.WARRNING_PENDING);
                }
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and hands
                // it this intent rather than creating another instance.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.putExtra(EXTRA_VOICE_REPLY, notIntentData);
                intent1.putExtra(EXTRA_ALLOW_ENTER_PIN, allowEnterPin);
                startActivity(intent1);
            }

        }catch (Exception e){
                e.printStackTrace();
                BaseActivity.startNewMainActivity(this, MainActivity.class);
              
        }

        
        // Runs on every path, so this activity never stays on screen.
        finish();
        
        
    }


}
