/*
 * Shows the security checkup list, made of title rows and item rows for duplicate passwords,
 * accounts to add an authenticator to, and weak passwords. getItemViewType returns each entry's
 * SecurityCheckupScreenItemType code, onCreateViewHolder maps it back to the enum to choose a
 * layout and holder, and onBindViewHolder matches the holder's view type against the int constants
 * declared here. Every holder receives the SecurityCheckupMenuScreenView, which carries the item
 * click callbacks. The list is held by reference, and setData swaps it without notifying.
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
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AddAuthItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AddAuthTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.BlankViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.DuplicatePasswordItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.DuplicatePasswordTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.WeakPasswordTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.WeakiPassItemViewHolder;
import com.fenvedex.saaspass.enums.SecurityCheckupScreenItemType;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.DuplicatePassword;
import com.fenvedex.saaspass.model.SecurityCheckupItemView;
import com.fenvedex.saaspass.model.WeakPassword;

import java.util.List;

public class SecurityCheckupMenuScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SecurityCheckupItemView> mData;
    private Context context;
    private final LayoutInflater inflater;
    private SecurityCheckupMenuScreenView securityCheckupMenuScreenView;

    private boolean isTitleOneAdded = false;
    private boolean isTitleTwoAdded = false;
    private boolean isTitleThreeAdded = false;


    public SecurityCheckupMenuScreenAdapter(List<SecurityCheckupItemView> mData, Context context, SecurityCheckupMenuScreenView securityCheckupMenuScreenView) {
        this.mData=mData;
        this.context=context;
        this.securityCheckupMenuScreenView = securityCheckupMenuScreenView;
        // The context must be an Activity, because it is cast to one to get the LayoutInflater.
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    public void setData(List<SecurityCheckupItemView> mData){
        // No notify call is made, so the caller must notify the RecyclerView after swapping the
        // list.
        this.mData =   mData;
    }

    /**
     * onBindViewHolder compares holder.getItemViewType() with these ints, so each must equal the
     * getType() value of the matching SecurityCheckupScreenItemType; if they differ, rows are
     * created but never bound.
     */
    private static final int UNKNOWN=0;
    private static final int DUPLICATE_PASSWORDS=1;
    private static final int DUPLICATE_PASSWORDS_ITEM=2;
    private static final int ADD_AUTHENTICATOR=3;
    private static final int ADD_AUTHENTICATOR_ITEM=4;
    private static final int WEAK_PASSWORDS=5;
    private static final int WEAK_PASSWORDS_ITEM=6;

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getSecurityCheckupItemType().getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The blank view is the fallback for any type code with no case below.
        View view = inflater.inflate(R.layout.menu_screen_blank_view,parent,false);
        switch (SecurityCheckupScreenItemType.getByTypeValue(viewType)){
            case DUPLICATE_PASSWORDS:
                view = inflater.inflate(R.layout.security_checkup_duplicate_pasword_title,parent,false);
                // Title holders take the callback before the context, while item holders take it
                // after; keep that argument order when adding a type.
                return new DuplicatePasswordTitleViewHolder(view, securityCheckupMenuScreenView,context);
            case DUPLICATE_PASSWORDS_ITEM:
                view = inflater.inflate(R.layout.security_checkup_duplicate_pasword_item,parent,false);
                return new DuplicatePasswordItemViewHolder(view,context, securityCheckupMenuScreenView);
            case ADD_AUTHENTICATOR:
                view = inflater.inflate(R.layout.security_checkup_add_auth_title,parent,false);
                return new AddAuthTitleViewHolder(view, securityCheckupMenuScreenView,context);
            case ADD_AUTHENTICATOR_ITEM:
                view = inflater.inflate(R.layout.security_checkup_add_auth_item,parent,false);
                return new AddAuthItemViewHolder(view,context, securityCheckupMenuScreenView);
            case WEAK_PASSWORDS:
                view = inflater.inflate(R.layout.security_checkup_weak_pass_title,parent,false);
                return new WeakPasswordTitleViewHolder(view, securityCheckupMenuScreenView,context);
            case WEAK_PASSWORDS_ITEM:
                view = inflater.inflate(R.layout.security_checkup_weak_pasword_item,parent,false);
                return new WeakiPassItemViewHolder(view,context, securityCheckupMenuScreenView);
            default:
                return new BlankViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type; title rows only get init(), while item rows also get
        // their entry cast to its model class plus the holder and position. A cast throws if the
        // entry is of another class.
        switch (holder.getItemViewType()){
            case DUPLICATE_PASSWORDS:
                ((DuplicatePasswordTitleViewHolder)holder).init();
                break;
            case ADD_AUTHENTICATOR:
                ((AddAuthTitleViewHolder)holder).init();
                break;
            case WEAK_PASSWORDS:
                ((WeakPasswordTitleViewHolder)holder).init();
                break;
            case WEAK_PASSWORDS_ITEM:
                ((WeakiPassItemViewHolder)holder).init((WeakPassword) mData.get(position),holder,position);
                break;
            case ADD_AUTHENTICATOR_ITEM:
                ((AddAuthItemViewHolder)holder).init((Authenticator) mData.get(position),holder,position);
                break;
            case DUPLICATE_PASSWORDS_ITEM:
                ((DuplicatePasswordItemViewHolder)holder).init((DuplicatePassword) mData.get(position),holder,position);
                break;
        }
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }
}
