/*
 * Drives the main menu list: a RecyclerView adapter that turns a flat list of MenuScreenItemView
 * entries into rows, one row kind per MenuScreenItemType. getItemViewType passes each entry's
 * numeric type to RecyclerView. onCreateViewHolder maps that number back to the enum to inflate a
 * layout and build the matching holder. onBindViewHolder switches on the entry's type again, casts
 * both the holder and the entry, and fills the row. Every holder gets the shared MenuScreenView
 * for click callbacks, title rows also get the ExpandedView, and several item rows get the
 * Context.
 */
package com.fenvedex.saaspass.adapters.menuscreen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AccountItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AccountTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AuthenticatorItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AuthenticatorTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.BlankViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.CompanyRegistrationHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ComputerLoginItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ComputerLoginTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.FooterViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.LockerViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.MobileItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.MobileTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.OneTimePasswordViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.PassManagerTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.PasswordGeneratorTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.PasswordManagerItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ProfileItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ProfileTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ProximityViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ScanOtpViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.SecurityCheckupTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.SharedAccountsItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.SharedAccountsTitleViewHolder;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.interfaces.ExpandedView;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.MenuScreenItemView;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.SharedAccounts;

import java.util.List;

public class MenuScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. Each entry is cast to a model class (Account, Authenticator, Profile
     * and others) chosen by its own type, so an entry's type must match its class or binding
     * throws ClassCastException.
     */
    private List<MenuScreenItemView> mData;
    private final LayoutInflater inflater;
    private MenuScreenView menuScreenView;
    private ExpandedView expandedView;
    private Context context;
    /**
     * Built once in the constructor from the localized subject label, a colon, a space and the id,
     * and only handed to the scan row.
     */
    private String saaspassIdText;
    /**
     * Remaining authenticator OTP time, read once when the adapter is built; it changes only
     * through its setter.
     */
    private int authenticatorOtpTime;
    /**
     * Remaining main OTP time from the Engine singleton, read once at construction and changed
     * only through its setter.
     */
    private long mainOtpTime;
    private boolean isDialog;

    /**
     * The context must be an Activity, because the inflater is taken from it by a cast; any other
     * Context fails here with ClassCastException.
     */
    public MenuScreenAdapter(List<MenuScreenItemView> mData, String saaspassId, Context context,
                             MenuScreenView menuScreenView, ExpandedView expandedView, boolean isDialog) {
        this.mData = mData;
        this.saaspassIdText = context.getString(R.string.EMAIL_SAASPASS_ID_SUBJECT) +": " + saaspassId;
        this.context = context;
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        this.isDialog = isDialog;
        inflater = ((Activity) context).getLayoutInflater();
        Engine.getInstance().getMainOtpRemainingTime();
        // This is a snapshot of the Engine's remaining time; the adapter does not refresh it by
        // itself.
        this.mainOtpTime = Engine.getInstance().getMainOtpRemainingTime();
        this.authenticatorOtpTime = Authenticator.getOtpReminingTime();

    }

    /**
     * Replaces the list reference only. RecyclerView is not told, so the caller must call a notify
     * method afterwards or the item count and rows stay stale.
     */
    public void setData(List<MenuScreenItemView> mData) {
        this.mData = mData;
    }

    public int getAuthenticatorOtpTime() {
        return authenticatorOtpTime;
    }

    public void setAuthenticatorOtpTime(int authenticatorOtpTime) {
        this.authenticatorOtpTime = authenticatorOtpTime;
    }

    public long getMainOtpTime() {
        return mainOtpTime;
    }

    public void setMainOtpTime(long mainOtpTime) {
        this.mainOtpTime = mainOtpTime;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated before the switch so the default branch has a view for any type without its own
        // case.
        View blankView = inflater.inflate(R.layout.menu_screen_blank_view, parent, false);
            // viewType is the number returned by getItemViewType, so getByTypeValue has to map it
            // back to the same constant whose getType produced it.
            switch (MenuScreenItemType.getByTypeValue(viewType)) {
            case SCAN_OTP: {
                View itemView = inflater.inflate(R.layout.menu_screen_scan_otp_item, parent, false);
                return new ScanOtpViewHolder(itemView, menuScreenView);
            }
            // The one-time-password row reuses the account title layout and, like the other
            // expandable title rows, gets the ExpandedView.
            case ONE_TIME_PASSWORD: {
                View itemView = inflater.inflate(R.layout.menu_screen_account_title_item, parent, false);
                return new OneTimePasswordViewHolder(itemView, menuScreenView, this.context, expandedView);
            }

            case ACCOUNT_ITEM: {
                View itemView = inflater.inflate(R.layout.menu_screen_account_item, parent, false);
                return new AccountItemViewHolder(itemView, menuScreenView, context);
            }

            case COMPUTER_LOGIN_TITLE: {
                View itemView = inflater.inflate(R.layout.menu_screen_computer_login, parent, false);
                return new ComputerLoginTitleViewHolder(itemView, menuScreenView, expandedView);
            }

            case COMPUTER_LOGIN_ITEM: {
                View itemView = inflater.inflate(R.layout.menu_screen_computerlogin_item, parent, false);
                return new ComputerLoginItemViewHolder(itemView, menuScreenView, context);
            }

            case AUTHENTICATOR_TITLE: {
                View itemView = inflater.inflate(R.layout.menu_screen_authenticator_title, parent, false);
                return new AuthenticatorTitleViewHolder(itemView, menuScreenView, expandedView);
            }

            case AUTHENTICATOR_ITEM: {
                View itemView = inflater.inflate(R.layout.menu_screen_authenticator_item, parent, false);
                return new AuthenticatorItemViewHolder(itemView, menuScreenView, context);
            }

            case LOCKER: {
                View itemView = inflater.inflate(R.layout.menu_screen_locker_item, parent, false);
                return new LockerViewHolder(itemView, menuScreenView);
            }
            case PROFILE_TITLE: {
                View itemView = inflater.inflate(R.layout.fragment_registration_profiles_list, parent, false);
                return new ProfileTitleViewHolder(itemView, menuScreenView, expandedView);
            }
            // Profile, email and mobile items all share simple_list_item_3; only the holder class
            // differs.
            case PROFILE_ITEM: {
                View itemView = inflater.inflate(R.layout.simple_list_item_3, parent, false);
                return new ProfileItemViewHolder(itemView, menuScreenView);
            }
            case EMAIL_TITLE: {
                View itemView = inflater.inflate(R.layout.menu_screen_email_title_item, parent, false);
                return new EmailTitleViewHolder(itemView, menuScreenView, expandedView);
            }
            case EMAIL_ITEM: {
                View itemView = inflater.inflate(R.layout.simple_list_item_3, parent, false);
                return new EmailItemViewHolder(itemView, menuScreenView);
            }
            case MOBILE_TITLE: {
                View itemView = inflater.inflate(R.layout.fragment_header_list, parent, false);
                return new MobileTitleViewHolder(itemView, menuScreenView, expandedView);
            }
            case MOBILE_ITEM: {
                View itemView = inflater.inflate(R.layout.simple_list_item_3, parent, false);
                return new MobileItemViewHolder(itemView, menuScreenView);
            }
            case PROXIMITY: {
                View itemView = inflater.inflate(R.layout.menu_screen_proximity_item, parent, false);
                return new ProximityViewHolder(itemView, menuScreenView);
            }
            case PASSWORD_MANAGER_TITLE: {
                View itemView = inflater.inflate(R.layout.menu_screen_pass_manager_title, parent, false);
                return new PassManagerTitleViewHolder(itemView, menuScreenView, expandedView);

            }
            case PASSWORD_MANAGER_ITEM: {
                View itemView = inflater.inflate(R.layout.menu_screen_password_manager_item, parent, false);
                return new PasswordManagerItemViewHolder(itemView, menuScreenView, context);
            }
            case FOOTER: {
                View itemView = inflater.inflate(R.layout.menu_screen_footer_item, parent, false);
                return new FooterViewHolder(itemView, menuScreenView);
            }

            case SHARED_ACCOUNTS_TITLE:{
                View itemView = inflater.inflate(R.layout.menu_screen_shared_accounts_title,parent, false);
                return new SharedAccountsTitleViewHolder(itemView,menuScreenView,expandedView);
            }
            case SHARED_ACCOUNTS_ITEM:{
                View itemView = inflater.inflate(R.layout.menu_screen_shared_account_item, parent, false);
                return new SharedAccountsItemViewHolder(itemView, menuScreenView, context);
            }

            case PASSWORD_GENERATOR: {
                View itemView = inflater.inflate(R.layout.password_generator_layout, parent, false);
                return new PasswordGeneratorTitleHolder(itemView, menuScreenView);
            }
                case COMPANY_SING_UP : {
                View itemView = inflater.inflate(R.layout.company_sign_up_layout, parent, false);
                return new CompanyRegistrationHolder(itemView, menuScreenView);
            }
                // The company applications row is backed by AccountTitleViewHolder, whose init
                // takes the context and position, as the one-time-password row's does.
                case COMPANY_APPLICATION_TITLE : {
                View itemView = inflater.inflate(R.layout.company_applications, parent, false);
                return new AccountTitleViewHolder(itemView, menuScreenView, this.context, expandedView);
            }
                case SECURITY_CHECK_UP : {
                View itemView = inflater.inflate(R.layout.security_checkup_layout, parent, false);
                return new SecurityCheckupTitleHolder(itemView, menuScreenView);
            }
            // Any type without a case above gets an empty row; onBindViewHolder has no case for
            // such types either, so the row is never filled.
            default: {
                return new BlankViewHolder(blankView);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the entry's type rather than on the holder's class. The holder casts below
        // hold because RecyclerView only binds a holder created for the same type in
        // onCreateViewHolder.
        switch (mData.get(position).getMenuScreenItemType()) {

            case SCAN_OTP:
                ((ScanOtpViewHolder)holder).init(saaspassIdText);
                break;
            case ONE_TIME_PASSWORD:
                ((OneTimePasswordViewHolder)holder).init(context, position);
                break;
            // Item rows get the entry itself, cast to its model class. For a list SCAN_OTP,
            // AUTHENTICATOR_TITLE, AUTHENTICATOR_ITEM, position 2 is cast to Authenticator and
            // bound with its public service name.
            case ACCOUNT_ITEM:
                ((AccountItemViewHolder)holder).init((Account) mData.get(position));
                break;

            case COMPUTER_LOGIN_TITLE:
                ((ComputerLoginTitleViewHolder)holder).init(position);
                break;
            case COMPUTER_LOGIN_ITEM:
                ((ComputerLoginItemViewHolder)holder).init((ComputerLogin) mData.get(position));
                break;

            case AUTHENTICATOR_TITLE:
                ((AuthenticatorTitleViewHolder)holder).init(position);
                break;
            case AUTHENTICATOR_ITEM:
                ((AuthenticatorItemViewHolder)holder).init((Authenticator) mData.get(position), ((Authenticator) mData.get(position)).getPublicService(context));
                break;

            case LOCKER:
                ((LockerViewHolder)holder).init();
                break;

            case PROFILE_TITLE:
                ((ProfileTitleViewHolder)holder).init(position);
                break;
            case PROFILE_ITEM:
                ((ProfileItemViewHolder)holder).init((Profile) mData.get(position), context);
                break;
            case EMAIL_TITLE:
                ((EmailTitleViewHolder)holder).init(position);
                break;
            case EMAIL_ITEM:
                ((EmailItemViewHolder)holder).init((EmailAddress) mData.get(position));
                break;
            case MOBILE_TITLE:
                ((MobileTitleViewHolder)holder).init(position);
                break;
            case MOBILE_ITEM:
                ((MobileItemViewHolder)holder).init((Phone) mData.get(position));
                break;
            case PROXIMITY:
                ((ProximityViewHolder)holder).init();
                break;
            case PASSWORD_MANAGER_TITLE:
                ((PassManagerTitleViewHolder)holder).init( position);
                break;
            case PASSWORD_MANAGER_ITEM:
                ((PasswordManagerItemViewHolder)holder).init((Authenticator) mData.get(position), ((Authenticator) mData.get(position)).getPublicService(context));
                break;
            case FOOTER:
                ((FooterViewHolder) holder).init();
                break;
            case SHARED_ACCOUNTS_TITLE:
                ((SharedAccountsTitleViewHolder)holder).init(position);
                break;
            case SHARED_ACCOUNTS_ITEM:
                ((SharedAccountsItemViewHolder) holder).init((SharedAccounts) mData.get(position));
                break;
            case PASSWORD_GENERATOR:
                ((PasswordGeneratorTitleHolder) holder).init();
                break;
            case COMPANY_SING_UP: {
                ((CompanyRegistrationHolder) holder).init();
                break;
            }
            case COMPANY_APPLICATION_TITLE: {
                ((AccountTitleViewHolder) holder).init(context, position);
                break;
            }
            case SECURITY_CHECK_UP: {
                ((SecurityCheckupTitleHolder) holder).init();
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // This number is what onCreateViewHolder receives as viewType, so rows of the same kind
        // share recycled holders.
        return  mData.get(position).getMenuScreenItemType().getType();

    }

    @Override
    public int getItemCount() {
        // Reads the current list, so after setData the count follows the new list.
        return mData.size();
    }
}
