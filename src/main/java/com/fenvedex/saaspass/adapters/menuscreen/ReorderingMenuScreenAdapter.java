/*
 * Backs a RecyclerView screen where menu entries are dragged into a new order. getItemViewType
 * turns each MenuScreenItemView's MenuScreenItemType into an int, onCreateViewHolder maps that int
 * back to the type to pick a layout and holder, and onBindViewHolder casts the entry to its model
 * class and hands it, with the drag listener, to the holder. The list given to the constructor or
 * setData is held by reference and is changed in place by onItemMove and onItemDismiss. After a
 * move, a per-type reordered flag is set on the Engine singleton, ListChangedListener is told, and
 * then the RecyclerView is notified.
 */
package com.fenvedex.saaspass.adapters.menuscreen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.MainMenuTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderAccountItemHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderAccountTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderAuthenticatorItemHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderAuthenticatorTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderCompanyApplicationTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderComputerLoginItemHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderComputerLoginTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderEmailItemHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderEmailTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderMobileItemHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderMobileTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderPassManagerItemHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderPassManagerTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderProfileItemHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderProfileTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderSharedAccItemHolder;
import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.ReorderSharedAccTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.BlankViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.CompanyRegistrationHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.LockerViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.PasswordGeneratorTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ProximityViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.SecurityCheckupTitleHolder;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.interfaces.ItemTouchHelperAdapter;
import com.fenvedex.saaspass.interfaces.ListChangedListener;
import com.fenvedex.saaspass.interfaces.OnStartDragListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.MenuScreenItemView;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.SharedAccounts;

import java.util.Collections;
import java.util.List;

/**
 * Implements ItemTouchHelperAdapter, whose onItemMove and onItemDismiss are the only methods here
 * that change the list.
 */
public class ReorderingMenuScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter{
    /**
     * Rows in display order; this is the same list object the caller passed, so reorders and
     * removals made here are visible to the caller.
     */
    private List<MenuScreenItemView> mData;

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Passed unchanged to each item holder's init so that holder can start a drag for its own row.
     */
    private OnStartDragListener mDragStartListener;
    /**
     * Handed to the holders of the main menu title and the proximity, locker, password generator,
     * company sign-up and security checkup rows.
     */
    private MenuScreenView menuScreenView;

    public ReorderingMenuScreenAdapter(List<MenuScreenItemView> data,Context context,ListChangedListener listChangedListener,OnStartDragListener mDragStartListener,MenuScreenView menuScreenView)
    {
        this.mData=data;
        this.context=context;
        this.listChangedListener = listChangedListener;
        this.mDragStartListener = mDragStartListener;
        this.menuScreenView = menuScreenView;
        // The context is cast to Activity to get its LayoutInflater, so any other kind of Context
        // throws ClassCastException here.
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    /**
     * Swaps in a new list without any notify call, so the caller must notify the RecyclerView
     * afterwards or its item count and bindings stay tied to the old list.
     */
    public void setData(List<MenuScreenItemView> menuScreenItemViews){
            this.mData =   menuScreenItemViews;
        }

    /**
     * Receives the whole list and the destination index after each move, before the RecyclerView
     * is notified of it.
     */
    private ListChangedListener listChangedListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The blank layout is inflated first so the default branch has a view; each known case
        // inflates its own layout in its place.
        View view = inflater.inflate(R.layout.menu_screen_blank_view,parent,false);
        // viewType is the int produced by getItemViewType, turned back into the enum here; types
        // with no case below get a BlankViewHolder.
        switch (MenuScreenItemType.getByTypeValue(viewType)){
            case MAIN_MENU:
                view = inflater.inflate(R.layout.main_menu_reoder_layout,parent,false);
                return new MainMenuTitleHolder(view,menuScreenView);
            case ONE_TIME_PASSWORD:
                view = inflater.inflate(R.layout.fragment_header_list,parent,false);
                return new ReorderAccountTitleHolder(view);
            case ACCOUNT_ITEM:
                // Account, computer login, authenticator, password manager and shared account
                // items all use reorder_item_one_layout and take the context; only the holder
                // class differs.
                view = inflater.inflate(R.layout.reorder_item_one_layout,parent,false);
                return new ReorderAccountItemHolder(view,context);
            case COMPUTER_LOGIN_TITLE:
                view = inflater.inflate(R.layout.menu_screen_computer_login,parent,false);
                return new ReorderComputerLoginTitleHolder(view);
            case COMPUTER_LOGIN_ITEM:
                view = inflater.inflate(R.layout.reorder_item_one_layout,parent,false);
                return new ReorderComputerLoginItemHolder(view,context);
            case AUTHENTICATOR_TITLE:
                view = inflater.inflate(R.layout.menu_screen_authenticator_title,parent,false);
                return new ReorderAuthenticatorTitleHolder(view);
            case AUTHENTICATOR_ITEM:
                view = inflater.inflate(R.layout.reorder_item_one_layout,parent,false);
                return new ReorderAuthenticatorItemHolder(view,context);
            case PROFILE_TITLE:
                view = inflater.inflate(R.layout.fragment_registration_profiles_list,parent,false);
                return new ReorderProfileTitleHolder(view);
            case PROFILE_ITEM:
                view = inflater.inflate(R.layout.reorder_item_two_layout,parent,false);
                return new ReorderProfileItemHolder(view);
            case EMAIL_TITLE:
                view = inflater.inflate(R.layout.menu_screen_email_title_item,parent,false);
                return new ReorderEmailTitleHolder(view);
            case EMAIL_ITEM:
                view = inflater.inflate(R.layout.reorder_item_three_layout,parent,false);
                return new ReorderEmailItemHolder(view);
            case MOBILE_TITLE:
                view = inflater.inflate(R.layout.fragment_header_list,parent,false);
                return new ReorderMobileTitleHolder(view);
            case MOBILE_ITEM:
                view = inflater.inflate(R.layout.reorder_item_three_layout,parent,false);
                return new ReorderMobileItemHolder(view);
            case PASSWORD_MANAGER_TITLE:
                view = inflater.inflate(R.layout.menu_screen_pass_manager_title,parent,false);
                return new ReorderPassManagerTitleHolder(view);
            case PASSWORD_MANAGER_ITEM:
                view = inflater.inflate(R.layout.reorder_item_one_layout,parent,false);
                return new ReorderPassManagerItemHolder(view,context);
            case SHARED_ACCOUNTS_TITLE:
                view = inflater.inflate(R.layout.menu_screen_shared_accounts_title,parent,false);
                return new ReorderSharedAccTitleHolder(view);
            case SHARED_ACCOUNTS_ITEM:
                view = inflater.inflate(R.layout.reorder_item_one_layout,parent,false);
                return new ReorderSharedAccItemHolder(view,context);
            case PROXIMITY:
                // The next-arrow image is hidden when the view is created; for PROXIMITY it is
                // hidden again on every bind.
                view = inflater.inflate(R.layout.menu_screen_proximity_item,parent,false);
                ((ImageView)view.findViewById(R.id.imgNext)).setVisibility(View.GONE);
                return new ProximityViewHolder(view,menuScreenView);
            case LOCKER:
                view = inflater.inflate(R.layout.menu_screen_locker_item,parent,false);
                ((ImageView)view.findViewById(R.id.imgNextPage)).setVisibility(View.GONE);
                return new LockerViewHolder(view,menuScreenView);
            case PASSWORD_GENERATOR:
                view = inflater.inflate(R.layout.password_generator_layout,parent,false);
                ((ImageView)view.findViewById(R.id.iconNext)).setVisibility(View.GONE);
                return new PasswordGeneratorTitleHolder(view,menuScreenView);
            case COMPANY_SING_UP:
                view = inflater.inflate(R.layout.company_sign_up_layout,parent,false);
                ((ImageView)view.findViewById(R.id.iconNext)).setVisibility(View.GONE);
                return new CompanyRegistrationHolder(view,menuScreenView);
            case COMPANY_APPLICATION_TITLE:
                view = inflater.inflate(R.layout.company_applications_reorder_layout,parent,false);
                return new ReorderCompanyApplicationTitleHolder(view);
            case SECURITY_CHECK_UP:
                view = inflater.inflate(R.layout.security_checkup_layout,parent,false);
                ((ImageView)view.findViewById(R.id.iconNext)).setVisibility(View.GONE);
                return new SecurityCheckupTitleHolder(view,menuScreenView);
            default:
                return new BlankViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the entry's own type rather than holder.getItemViewType(); both come from
        // the same entry, so they agree while the list is not swapped without notifying. Each cast
        // assumes an entry of that type is an instance of the named model class, otherwise
        // ClassCastException is thrown. Types with no case here, such as LOCKER,
        // SHARED_ACCOUNTS_TITLE and COMPANY_APPLICATION_TITLE, are not bound and keep what
        // onCreateViewHolder set.
        switch (mData.get(position).getMenuScreenItemType()){
            case MAIN_MENU:
                ((MainMenuTitleHolder)holder).init();
                break;
            case ONE_TIME_PASSWORD:
                ((ReorderAccountTitleHolder)holder).init();
                break;
            case ACCOUNT_ITEM:
                ((ReorderAccountItemHolder)holder).init((Account) mData.get(position),mDragStartListener,holder,position);
                break;
            case COMPUTER_LOGIN_TITLE:
                ((ReorderComputerLoginTitleHolder)holder).init();
                break;
            case COMPUTER_LOGIN_ITEM:
                ((ReorderComputerLoginItemHolder)holder).init((ComputerLogin) mData.get(position),mDragStartListener,holder,position);
                break;
            case AUTHENTICATOR_TITLE:
                ((ReorderAuthenticatorTitleHolder)holder).init();
                break;
            case AUTHENTICATOR_ITEM:
                ((ReorderAuthenticatorItemHolder)holder).init((Authenticator) mData.get(position),mDragStartListener,holder,position);
                break;
            case PROFILE_TITLE:
                ((ReorderProfileTitleHolder)holder).init();
                break;
            case PROFILE_ITEM:
                ((ReorderProfileItemHolder)holder).init((Profile) mData.get(position),mDragStartListener,holder,position);
                break;
            case EMAIL_TITLE:
                ((ReorderEmailTitleHolder)holder).init();
                break;
            case EMAIL_ITEM:
                ((ReorderEmailItemHolder)holder).init((EmailAddress) mData.get(position),mDragStartListener,holder,position);
                break;
            case MOBILE_TITLE:
                ((ReorderMobileTitleHolder)holder).init();
                break;
            case MOBILE_ITEM:
                ((ReorderMobileItemHolder)holder).init((Phone) mData.get(position),mDragStartListener,holder,position);
                break;
            case PASSWORD_MANAGER_TITLE:
                ((ReorderPassManagerTitleHolder)holder).init();
                break;
            case PASSWORD_MANAGER_ITEM:
                ((ReorderPassManagerItemHolder)holder).init((Authenticator) mData.get(position),mDragStartListener,holder,position);
                break;
            case SHARED_ACCOUNTS_ITEM:
                ((ReorderSharedAccItemHolder)holder).init((SharedAccounts) mData.get(position),mDragStartListener,holder,position);
                break;
            case PROXIMITY:
                ((ProximityViewHolder)holder).imgNextItem.setVisibility(View.GONE);
                break;
            case PASSWORD_GENERATOR:
                ((PasswordGeneratorTitleHolder)holder).init();
                break;
            case COMPANY_SING_UP:
                ((CompanyRegistrationHolder)holder).init();
                break;
            case SECURITY_CHECK_UP:
                ((SecurityCheckupTitleHolder)holder).init();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the enum's int code; onCreateViewHolder relies on getByTypeValue to turn that
        // code back into the same type.
        return mData.get(position).getMenuScreenItemType().getType();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item one slot at a time with adjacent swaps so the rows in between keep their
        // relative order. Moving 2 to 5 swaps (2,3), (3,4), (4,5): the item ends at 5 and the
        // former 3, 4 and 5 shift to 2, 3 and 4. Moving 5 to 2 takes the other loop with (5,4),
        // (4,3), (3,2). Equal positions swap nothing.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        // Remember which kind of item the user reordered
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.EMAIL_ITEM) {
            // After the swaps the moved item sits at toPosition, so its type decides which Engine
            // flag is set; this method only ever sets these flags to true.
            Engine.getInstance().setIsEmailItemReordered(true);
        }
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.PROFILE_ITEM) {
            Engine.getInstance().setIsProfileItemReordered(true);
        }
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.MOBILE_ITEM) {
            Engine.getInstance().setIsPhoneItemReordered(true);
        }
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.SHARED_ACCOUNTS_ITEM) {
            Engine.getInstance().setIsSharedAccItemReordered(true);
        }
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.PASSWORD_MANAGER_ITEM) {
            Engine.getInstance().setIsPassManagerItemReordered(true);
        }
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.ACCOUNT_ITEM) {
            Engine.getInstance().setIsAccountItemReordered(true);
        }
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.AUTHENTICATOR_ITEM) {
            Engine.getInstance().setIsAithItemReordered(true);
        }
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.COMPUTER_LOGIN_ITEM) {
            Engine.getInstance().setIsCompLoginItemReordered(true);
        }
        if(mData.get(toPosition).getMenuScreenItemType()==MenuScreenItemType.SECURITY_CHECK_UP) {
            // SECURITY_CHECK_UP is the one non-item row type that sets a flag here.
            Engine.getInstance().setIsSecurityCheckypReordered(true);
        }

        // The listener sees the list already in its new order before the RecyclerView animates the
        // move.
        listChangedListener.onListChanged(mData,toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry from the shared list and animates the removal; neither the listener
        // nor any Engine flag is told.
        mData.remove(position);
        notifyItemRemoved(position);
    }

}
