/*
 * Sends the user back to the calling app. It builds a URL from the stored error reason through
 * Constant and opens it, then closes the current activity. If no installed app can handle that
 * URL, it shows an invalid-app-call error instead and leaves the activity open.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.util.Constant;

public class BackToCustomMobileApp extends SuccessClick{

  private String errorReason;

  public BackToCustomMobileApp(String errorReason){
    this.errorReason = errorReason;
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    Activity activity = getActivity();

    Intent browserIntent = new Intent();
    Constant constant =  new Constant(activity.getApplicationContext(), this.errorReason);
    browserIntent.setData(Uri.parse(constant.URL));
    // NEW_TASK lets the target start in a task of its own, apart from this app's back stack.
    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Only start the intent if some app can handle it
    if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(browserIntent);
      activity.finish();
    }else{
      ErrorDialog.getInstance(activity, activity.getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
    }
  }
}
