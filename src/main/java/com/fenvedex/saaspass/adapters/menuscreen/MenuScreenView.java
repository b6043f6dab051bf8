/*
 * Click callbacks for the menu rows. The adapter hands one implementation to every view holder,
 * and a holder calls the method for its row. Item methods take the tapped model object, header
 * methods take nothing.
 */
package com.fenvedex.saaspass.adapters.menuscreen;

import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.SharedAccounts;

public interface MenuScreenView {
    void onScanButtonClick();
    void onMainMenuClick();
    void onOneTimePasswordClick();
    void onAuthenticatorItemClick(Authenticator authenticator, String pubServiceName);

    /**
     * Unlike onAuthenticatorItemClick, no service name is passed with the authenticator.
     */
    void onPasswordManagerItemClick(Authenticator authenticator);

    void onLockerClick();
    void onRegistrationProfileHeaderClick();
    void onProfileItemClick(Profile profile);
    void onEmailHeaderClick();
    void onEmailItemClick(EmailAddress email);
    void onMobileNumberHeaderClick();
    void onMobileItemClick(Phone mobileNumber);
    void onAuthenticatorHeaderClick();
    void onPasswordManagerHeaderClick();
    void onProximityHeaderClick();
    void onWifiLoginHeaderClick();
    void onPushLoginHeaderClick();
    void onAccountHeaderClick();
    void onAccountItemClick(Account account);
    void onSharedAccountItemClick(SharedAccounts sharedAccounts, String pubServiceName);
    void onFooterOrcaClick();
    void onSaaspassIdClick();
    void onComputerLoginHeaderClick();
    void onComputerLoginItemClick(ComputerLogin computerLogin, String pubserviceName);
    /**
     * Lock and unlock both carry the ComputerLogin of the row; unlock also passes an email and a
     * mobile string.
     */
    void onComputerLoginButtonLockClick(ComputerLogin computerLogin);
    void onComputerLoginButtonUnlockClick(ComputerLogin computerLogin, String email, String mobile);
    /**
     * Both receive the tapped Account, to open it in its mobile app or in a browser.
     */
    void onOpenInMobileAppClick(Account account);
    void onBtnOpenInBrowserClick(Account account);
    void onPasswordGeneratorClick();
    void onCompanyRegistrationClick();
    void onSecurityCheckupClick();
}
