/*
 * Binds one computer-login row: the username, the computer or app name, an icon, the current
 * one-time code with a countdown wheel, and login and lock buttons. The adapter calls init with a
 * ComputerLogin on each bind. initTimer takes the remaining seconds, advances the wheel and swaps
 * in a new code. Codes come from getOTP, which combines the row's key with Engine's shared ckey
 * through FenveDexService. Taps go to MenuScreenView, except a login with no usable password,
 * which opens ComputerDomainActivity. The context must be an Activity, because the login handler
 * and initTimer cast it.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.google.gson.Gson;
import com.fenvedex.saaspass.ComputerDomainActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.widget.ProgressWheel;

public class ComputerLoginItemViewHolder extends RecyclerView.ViewHolder {

    private MenuScreenView menuScreenView;
    private View item;
    private ImageView icon;
    private TextView text1;
    private TextView text2;
    private TextView txtProgress;
    private ProgressWheel progressBar;
    /**
     * Set once a new code has been swapped in while the count is above 25. This lets initTimer
     * animate at most one swap until the count falls to 25 or below.
     */
    private boolean isChanged = false;
    private TextView otpText;
    private ComputerLogin computerLogin;
    private Context context;
    private Button btnLogin;
    private Button btnLock;
    private View buttonsBottom;
    /**
     * Shared by the login and lock buttons. Every tap on either button posts a reset 2000 ms
     * later, so while the flag is set, further taps on both buttons are ignored.
     */
    private boolean clicked = false;
    /**
     * A single LayoutParams object reused by checkIfCollapseView, which only switches its height
     * between 0 and WRAP_CONTENT.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public ComputerLoginItemViewHolder(View itemView, MenuScreenView menuScreenView, Context context) {
        super(itemView);
        this.context = context;
        this.menuScreenView = menuScreenView;
        item = itemView.findViewById(R.id.rlComputerLoginItem);
        icon = (ImageView) itemView.findViewById(R.id.img1);
        text1 = (TextView) itemView.findViewById(R.id.text1);
        text2 = (TextView) itemView.findViewById(R.id.text2);
        otpText = (TextView) itemView.findViewById(R.id.otpText);
        progressBar = (ProgressWheel) itemView.findViewById(R.id.progressBarTwo);
        txtProgress = (TextView) itemView.findViewById(R.id.idtimer);
        btnLock = (Button) itemView.findViewById(R.id.btnLock);
        btnLogin = (Button) itemView.findViewById(R.id.btnLogin);
        buttonsBottom = itemView.findViewById(R.id.buttonsBottom);
    }

    public void init(final ComputerLogin computerLogin) {
        this.computerLogin = computerLogin;
        buttonsBottom.setVisibility(View.VISIBLE);
        text1.setText(computerLogin.getUsername());
        // A null app type falls back to the computer name, as does any app type that
        // isNonDomainComputerLogin rejects. If a lookup throws, the stack trace is printed and
        // text2 keeps the text from the previous bind.
        try {
            if (computerLogin.getAppType() == null) {
                text2.setText(computerLogin.getComputerName());
            } else if (AccountsType.isNonDomainComputerLogin(computerLogin.getAppType())) {
                text2.setText(computerLogin.getAppName());
            } else {
                text2.setText(computerLogin.getComputerName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String userPassword = computerLogin.getPassword();
        // A null or empty password styles the button as a setup action, with blue text and the
        // setup icon. Any other value styles it as a remote login, with green text and the unlock
        // icon.
        if (userPassword == null || userPassword.equals("")) {
            btnLogin.setText(context.getString(R.string.SETUP_BTN_TitleCase));
            btnLogin.setTextColor(ContextCompat.getColor(context, R.color.blue_pressed));
            btnLogin.setBackgroundResource(R.drawable.custom_dialog_button_small);
            Drawable imgEnd = context.getResources().getDrawable(R.drawable.setup);
            btnLogin.setCompoundDrawablesWithIntrinsicBounds(imgEnd, null, null, null);
            btnLogin.setPadding(7, 0, 0, 0);
        } else {
            btnLogin.setText(context.getString(R.string.REMOTE_LOGIN_BTN_TitleCase));
            btnLogin.setTextColor(ContextCompat.getColor(context, R.color.green_normal));
            btnLogin.setBackgroundResource(R.drawable.unlock_button);
            Drawable imgEnd = context.getResources().getDrawable(R.drawable.unlock);
            btnLogin.setCompoundDrawablesWithIntrinsicBounds(imgEnd, null, null, null);
            btnLogin.setPadding(7, 0, 0, 0);
        }
        String comType = computerLogin.getComType();
        // Authenticator rows get a Windows or Mac icon from comType. Account rows draw their own
        // icon at size 48.
        if (computerLogin instanceof Authenticator) {
            if (comType != null && comType.equals(com.fenvedex.saaspass.enums.ComputerLogin.WINDOWS.name())) {
                icon.setImageResource(R.drawable.icon_win);
            } else if (comType != null && comType.equals(com.fenvedex.saaspass.enums.ComputerLogin.MAC.name())) {
                icon.setImageResource(R.drawable.icon_mac);
            }
        } else if (computerLogin instanceof Account) {
            ((Account) computerLogin).setIconForAccount(context, icon, 48);
        }
        // This runs after the type-specific branch, so a WINDOWS or MAC comType also replaces an
        // icon an Account has just drawn.
        if (comType != null && comType.equals(com.fenvedex.saaspass.enums.ComputerLogin.WINDOWS.name())) {
            icon.setImageResource(R.drawable.icon_win);
        } else if (comType != null && comType.equals(com.fenvedex.saaspass.enums.ComputerLogin.MAC.name())) {
            icon.setImageResource(R.drawable.icon_mac);
        }
        // Computed once per bind for the shown code; the listeners compute the code current at tap
        // time. It is null when Engine has no ckey.
        final String otp = getOTP(computerLogin.getKey());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onComputerLoginItemClick(computerLogin, getOTP(computerLogin.getKey()));
            }
        });
        otpText.setText(otp);
        // The second setProgress overrides the first. With 5 seconds left the wheel gets 360 - 5 *
        // 12 = 300; with 30 seconds left it gets 0.
        long time = Authenticator.getOtpReminingTime();
        progressBar.setProgress((int) time);
        progressBar.setProgress(360 - (int) time * 12);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null password, or an empty one on an Account, opens ComputerDomainActivity, with
                // the login serialized by Gson under "extra_account". Any other value goes to the
                // unlock callback.
                if (!clicked) {
                    clicked = true;
                    if (userPassword != null && !(userPassword.equals("") && computerLogin instanceof Account)) {
                        menuScreenView.onComputerLoginButtonUnlockClick(computerLogin, getOTP(computerLogin.getKey()), userPassword);
                    } else {
                        Intent intent = new Intent(context, ComputerDomainActivity.class);
                        intent.putExtra("extra_account", new Gson().toJson(computerLogin));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        // Returning here skips the delayed reset below, so clicked stays true
                        // after this branch. The next tap is ignored but posts the reset.
                        return;
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clicked = false;
                    }
                }, 2000);
            }
        });
        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clicked) {
                    clicked = true;
                    menuScreenView.onComputerLoginButtonLockClick(computerLogin);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clicked = false;
                    }
                }, 2000);
            }
        });
    }

    /**
     * Hides the row and gives it zero height when Engine marks the computer-login section
     * collapsed, and returns true. Otherwise it restores WRAP_CONTENT height and returns false.
     */
    private boolean checkIfCollapseView() {
        if (Engine.getInstance().isCollapsedComputerLogin()) {
            item.setVisibility(View.GONE);
            params.height = 0;
            item.setLayoutParams(params);
            return true;
        } else {
            item.setVisibility(View.VISIBLE);
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(params);
            return false;
        }
    }

    /**
     * The wheel uses the same 360 - seconds * 12 mapping as init. Text updates are posted through
     * runOnUiThread.
     */
    public void initTimer(final int timeOtp) {
        progressBar.setProgress(360 - (int) timeOtp * 12);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtProgress.setText("" + timeOtp);
            }
        });
        // Example: at 29 seconds, if a fresh code differs from the shown one, it is swapped in and
        // slid and faded in over 500 ms. At 28, isChanged blocks a second check. At 25 or below
        // the flag clears, ready for the next cycle.
        if (timeOtp > 25 && !isChanged) {
            final String tmpOtp = getOTP(computerLogin.getKey());
            if (!otpText.getText().equals(tmpOtp)) {
                isChanged = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        otpText.setText(tmpOtp);
                        TranslateAnimation transanim = new TranslateAnimation(-100f, 0f, 0, 00);
                        transanim.setDuration(500);
                        transanim.setFillAfter(true);
                        transanim.setFillEnabled(true);
                        transanim.setInterpolator(new LinearInterpolator());
                        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                        aa.setDuration(500);
                        aa.setFillAfter(true);
                        aa.setFillEnabled(true);
                        aa.setInterpolator(new LinearInterpolator());
                        AnimationSet as = new AnimationSet(false);
                        as.addAnimation(transanim);
                        as.addAnimation(aa);
                        otpText.startAnimation(as);
                    }
                });
            }
        }
        if (timeOtp <= 25) {
            isChanged = false;
        }
    }

    /**
     * Recomputed on every call from the row's key and Engine's ckey. It returns null while Engine
     * holds no ckey.
     */
    private String getOTP(String key) {
        if (Engine.getInstance().getCkey() != null) {
            byte[] ckey = Engine.getInstance().getCkey();
            return FenveDexService.getInstance(context.getApplicationContext()).generateOTPAuthOTP(key, ckey);
        } else {
            return null;
        }
    }
}
