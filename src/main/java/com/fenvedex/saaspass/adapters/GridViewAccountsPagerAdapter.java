/*
 * Builds one flat display list for a RecyclerView from the account and authenticator lists, then
 * maps each entry to a layout by the view type stored on it. The setters split the full account
 * list into computer logins and other accounts, and the full authenticator list into two groups by
 * type, attaching bitmaps by matching index. initPages then places these groups between headings,
 * blanks and fixed rows in mData, whose order is the on-screen order. The setters do not rebuild
 * mData, so initPages has to run again after them before their changes appear.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvedex.saaspass.OTPDetailedActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.viewholders.AccountsViewHolder;
import com.fenvedex.saaspass.adapters.viewholders.BlankViewHolder;
import com.fenvedex.saaspass.adapters.viewholders.FooterViewHolder;
import com.fenvedex.saaspass.adapters.viewholders.LockUnlockViewHolder;
import com.fenvedex.saaspass.adapters.viewholders.TextViewHolder;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.models.Account;
import com.fenvedex.saaspass.models.AccountsData;
import com.fenvedex.saaspass.models.Authenticator;

import java.util.ArrayList;

public class GridViewAccountsPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type codes stored on each AccountsData entry. The setters also assign 0 and 1, so
	 * computer logins and type-1 authenticators use the lock/unlock card, and other accounts and
	 * type-2 authenticators use the accounts card.
	 */
	public static final int VIEW_TYPE_LOCK_UNLOCK_ACCOUNTS = 0;
	public static final int VIEW_TYPE_ACCOUNTS = 1;
	public static final int VIEW_NOT_DEFINED = 2;
	public static final int VIEW_TYPE_TEXT = 3;
	public static final int VIEW_TYPE_OTP = 4;
	public static final int VIEW_TYPE_BLANK = 5;
	public static final int VIEW_TYPE_FOOTER = 6;
	public static final int VIEW_TYPE_SP_ID = 7;
	/**
	 * Read only when a lock/unlock or accounts holder is created, so a later setSenderNodeID
	 * reaches only holders created after that call.
	 */
	private String senderNodeID = null;
	/**
	 * Display list built by initPages; every adapter callback indexes straight into it by
	 * position.
	 */
	private ArrayList<AccountsData> mData;
	private ArrayList<Integer> type;
	private ArrayList<Integer> titles;
	private final Context mContext;
	private final LayoutInflater inflater;
	private GoogleApiClient googleApiClient;
	private ArrayList<Account> listAllAccounts;
	/**
	 * Derived from the two full lists by the setters, and replaced with new lists rather than
	 * cleared on each rebuild.
	 */
	private ArrayList<Account> listAccounts;
	private ArrayList<Account> listComputerLogins;
	private ArrayList<Authenticator> listAllAuthenticators;
	private ArrayList<Authenticator> listAuthenticators;
	private ArrayList<Authenticator> listPublicServices;
	private String saaspassId;
	private String otp;
	/**
	 * Bitmaps matched by index to listAllAccounts and listAllAuthenticators.
	 */
	private ArrayList<Bitmap> listAccountAssets;
	private ArrayList<Bitmap> listAllAuthenticatorsAssets;

	/**
	 * Order matters here. listAllAuthenticators must be assigned before
	 * setListAllAuthenticatorsAssets walks it, and setListAccountAssets must fill
	 * listComputerLogins and listAccounts before initPages adds them. The context has to be an
	 * Activity because its inflater is taken through a cast. fm is not stored.
	 */
	public GridViewAccountsPagerAdapter(Context context, FragmentManager fm,
			ArrayList<Account> listAllAccounts, ArrayList<Authenticator> listAllAuthenticators,
			ArrayList<Bitmap> listAccountAssets, ArrayList<Bitmap> list_all_authenticators_assets,
			GoogleApiClient googleApiClient) {
		this.mContext = context;
		this.listAllAccounts = listAllAccounts;
		this.listAllAuthenticators = listAllAuthenticators;
		this.listAuthenticators = new ArrayList<Authenticator>();
		this.listPublicServices = new ArrayList<Authenticator>();
		this.googleApiClient = googleApiClient;
		this.setListAllAuthenticatorsAssets(list_all_authenticators_assets);
		this.setListAccountAssets(listAccountAssets);
		inflater = ((Activity) context).getLayoutInflater();
		initPages();
	}

	public void setSaaspassId(String saaspassId) {
		this.saaspassId = saaspassId;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setSenderNodeID(String senderNodeID) {
		this.senderNodeID = senderNodeID;
	}

	/**
	 * Rebuilds listAuthenticators (type 2, view type 1) and listPublicServices (type 1, view type
	 * 0) in input order and drops entries of any other type. The objects are shared with
	 * listAllAuthenticators and are changed in place. The bitmap at index i goes to the
	 * authenticator at index i of the full list. For example, with 3 authenticators and 2 bitmaps,
	 * the third authenticator keeps whatever image it already had.
	 */
	public void setListAllAuthenticatorsAssets(ArrayList<Bitmap> listAllAuthenticatorsAssets) {
		this.listAllAuthenticatorsAssets = listAllAuthenticatorsAssets;
		this.listAuthenticators = new ArrayList<Authenticator>();
		this.listPublicServices = new ArrayList<Authenticator>();
		for (int i = 0; i < listAllAuthenticators.size(); i++) {
			if (listAllAuthenticators.get(i).getType() == 2) {
				Authenticator tmpAuth = listAllAuthenticators.get(i);
				if (tmpAuth.getType() == 1)
					tmpAuth.setViewType(0);
				else
					tmpAuth.setViewType(1);
				// A null or short bitmap list only skips the image; the authenticator still joins
				// its group.
				if (this.listAllAuthenticatorsAssets != null && this.listAllAuthenticatorsAssets.size() > 0) {
					if (i < this.listAllAuthenticatorsAssets.size()) {
						tmpAuth.setImage(listAllAuthenticatorsAssets.get(i));
					}
				}
				this.listAuthenticators.add(tmpAuth);
			} else if (listAllAuthenticators.get(i).getType() == 1) {
				Authenticator tmpAuth = listAllAuthenticators.get(i);
				if (tmpAuth.getType() == 1)
					tmpAuth.setViewType(0);
				else
					tmpAuth.setViewType(1);
				if (this.listAllAuthenticatorsAssets != null && this.listAllAuthenticatorsAssets.size() > 0) {
					if (i < listAllAuthenticatorsAssets.size()) {
						tmpAuth.setImage(listAllAuthenticatorsAssets.get(i));
					}
				}

				this.listPublicServices.add(tmpAuth);
			}
		}
	}

	/**
	 * Gives the same grouping and view types as setListAllAuthenticatorsAssets but leaves images
	 * untouched; used when no bitmap list is held.
	 */
	public void setListAllAuthenticatorsLists() {
		this.listAuthenticators = new ArrayList<Authenticator>();
		this.listPublicServices = new ArrayList<Authenticator>();
		for (int i = 0; i < listAllAuthenticators.size(); i++) {
			if (listAllAuthenticators.get(i).getType() == 2) {
				Authenticator tmpAuth = listAllAuthenticators.get(i);
				if (tmpAuth.getType() == 1)
					tmpAuth.setViewType(0);
				else
					tmpAuth.setViewType(1);

				this.listAuthenticators.add(tmpAuth);
			} else if (listAllAuthenticators.get(i).getType() == 1) {
				Authenticator tmpAuth = listAllAuthenticators.get(i);
				if (tmpAuth.getType() == 1)
					tmpAuth.setViewType(0);
				else
					tmpAuth.setViewType(1);

				this.listPublicServices.add(tmpAuth);
			}
		}
	}

	/**
	 * Rebuilds listComputerLogins (view type 0) and listAccounts (view type 1), giving the account
	 * at index i the bitmap at index i. Only accounts with a bitmap at their index are kept. For
	 * example, 5 accounts and 3 images yield just the first 3 accounts, and a null or empty image
	 * list leaves both groups empty.
	 */
	public void setListAccountAssets(ArrayList<Bitmap> images) {
		listAccounts = new ArrayList<Account>();
		listComputerLogins = new ArrayList<Account>();
		this.listAccountAssets = images;
		for (int i = 0; i < listAllAccounts.size(); i++) {
			if (this.listAccountAssets != null && this.listAccountAssets.size() > 0) {
				if (i < this.listAccountAssets.size()) {
					Account tmpAcc = listAllAccounts.get(i);
					// images and listAccountAssets are the same list at this point, so both
					// lookups return the same bitmap.
					tmpAcc.setImage(images.get(i));
					if (tmpAcc.isComputerLogin()) {
						tmpAcc.setViewType(0);
						listComputerLogins.add(tmpAcc);
					} else {
						tmpAcc.setViewType(1);
						listAccounts.add(tmpAcc);
					}
					// Puts the same, now updated, object back into its slot.
					listAllAccounts.set(i, tmpAcc);
				}
			}
		}
	}

	/**
	 * Chooses the rebuild path by whether a bitmap list is held. Either way, mData keeps its old
	 * content until initPages runs.
	 */
	public void setListAllAuthenticators(ArrayList<Authenticator> listAllAuthenticators) {
		this.listAllAuthenticators = listAllAuthenticators;
		if (this.listAllAuthenticatorsAssets != null)
			setListAllAuthenticatorsAssets(this.listAllAuthenticatorsAssets);
		else
			setListAllAuthenticatorsLists();
	}

	public void setListAllAccounts(ArrayList<Account> listAllAccounts) {
		this.listAllAccounts = listAllAccounts;
		// With no bitmap list held, the account groups stay as they were built from the previous
		// list.
		if (this.listAccountAssets != null)
			setListAccountAssets(this.listAccountAssets);
	}

	/**
	 * Lays out, in order: a PC-login heading, the computer logins, the public services and a
	 * blank; an authenticator heading, the authenticators and a blank; a heading and the SP_ID
	 * row; a heading and the OTP row; the other accounts; and a footer. For example, 2 logins, 1
	 * public service, 3 authenticators and 4 accounts give 5 + 5 + 2 + 2 + 4 + 1 = 19 rows. The
	 * RecyclerView is not notified here.
	 */
	public void initPages() {
		mData = new ArrayList<AccountsData>();
		type = new ArrayList<Integer>();
		AccountsData textData1 = new AccountsData();
		textData1.setText(mContext.getString(R.string.CAPSULE_PC_LOGIN_TIT));
		textData1.setViewType(VIEW_TYPE_TEXT);
		mData.add(textData1);
		mData.addAll(listComputerLogins);
		mData.addAll(listPublicServices);
		AccountsData blankItem = new AccountsData();
		blankItem.setViewType(VIEW_TYPE_BLANK);
		mData.add(blankItem);
		
		AccountsData textData2 = new AccountsData();
		textData2.setViewType(VIEW_TYPE_TEXT);
		textData2.setText(mContext.getString(R.string.CAPSULE_AUTHENTICATOR_TIT));
		mData.add(textData2);
		mData.addAll(listAuthenticators);
		// The same blank instance is added a second time; it carries only a view type, so both
		// positions render alike.
		mData.add(blankItem);
		
		AccountsData textData3 = new AccountsData();
		textData3.setViewType(VIEW_TYPE_TEXT);
		textData3.setText(mContext.getString(R.string.SAASPASS_ID_TEXT));
		mData.add(textData3);
		AccountsData blueText1 = new AccountsData();
		blueText1.setViewType(VIEW_TYPE_SP_ID);
		// The SP_ID and OTP rows carry no text; onBindViewHolder fills them from Engine when they
		// are bound.
		mData.add(blueText1);
		
		AccountsData textData4 = new AccountsData();
		textData4.setViewType(VIEW_TYPE_TEXT);
		textData4.setText(mContext.getString(R.string.CAPSULE_OTP_TIT));
		mData.add(textData4);
		AccountsData blueText2 = new AccountsData();
		blueText2.setViewType(VIEW_TYPE_OTP);
		mData.add(blueText2);
		
		mData.addAll(listAccounts);
		AccountsData textData5 = new AccountsData();
		textData5.setViewType(VIEW_TYPE_FOOTER);
		mData.add(textData5);
	}

	@Override
	public int getItemViewType(int position) {
		AccountsData tmpAcc = mData.get(position);
		Integer viewType = tmpAcc.getViewType();
		// A null view type becomes VIEW_NOT_DEFINED, which onCreateViewHolder handles in its
		// default branch as an empty placeholder.
		if (viewType == null) {
			return VIEW_NOT_DEFINED;
		} else {
			return viewType;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;

		// create a new view
		switch (viewType) {
		case VIEW_TYPE_LOCK_UNLOCK_ACCOUNTS:
			View view0 = inflater.inflate(R.layout.lock_unlock_card_item, parent, false);
			vh = new LockUnlockViewHolder(view0, mContext, googleApiClient, this.senderNodeID);
			break;
		case VIEW_TYPE_ACCOUNTS:
			View view = inflater.inflate(R.layout.accounts_card_item, parent, false);
			vh = new AccountsViewHolder(view, mContext, googleApiClient, this.senderNodeID);
			break;
		case VIEW_TYPE_TEXT:
			View view3 = inflater.inflate(R.layout.simple_list_item, parent, false);
			vh = new TextViewHolder(view3);
			break;
		// OTP and SP_ID share the blue text layout and holder; only the bind step tells them
		// apart.
		case VIEW_TYPE_OTP:
		case VIEW_TYPE_SP_ID:
			View view2 = inflater.inflate(R.layout.simple_blue_list_item, parent, false);
			vh = new TextViewHolder(view2);
			break;
		case VIEW_TYPE_BLANK:
			View view1 = inflater.inflate(R.layout.blank_list_item, parent, false);
			vh = new BlankViewHolder(view1);
			break;
		case VIEW_TYPE_FOOTER:
			View view4 = inflater.inflate(R.layout.footer_list_item, parent, false);
			vh = new FooterViewHolder(view4, mContext);
			break;
		// Undefined or unknown codes still get a holder, built on a bare View that is not
		// inflated, so the row exists but shows nothing.
		default:
			vh = new BlankViewHolder(new View(mContext));
			break;
		}

		return vh;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		// Each cast below relies on RecyclerView handing back a holder created by
		// onCreateViewHolder for this same view type.
		AccountsData tmpAcc = mData.get(position);
		int type = getItemViewType(position);
		TextViewHolder textViewHolder;
		switch (type) {
		case VIEW_TYPE_LOCK_UNLOCK_ACCOUNTS:
			LockUnlockViewHolder lockUnlockViewHolder = (LockUnlockViewHolder) holder;
			lockUnlockViewHolder.init(tmpAcc);
			break;
		case VIEW_TYPE_ACCOUNTS:
			AccountsViewHolder accountsViewHolder = (AccountsViewHolder) holder;
			accountsViewHolder.init(tmpAcc);
			break;
		case VIEW_TYPE_TEXT:
			textViewHolder = (TextViewHolder) holder;
			textViewHolder.text.setText(tmpAcc.getText());
			break;
		case VIEW_TYPE_SP_ID:
			textViewHolder = (TextViewHolder) holder;
			// Reads the static Engine.spId at bind time, so a new value shows only once the row is
			// rebound.
			textViewHolder.text.setText(Engine.spId);
			textViewHolder.init(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, OTPDetailedActivity.class);
					// The static account on OTPDetailedActivity is cleared before the activity
					// starts, so that screen opens with no account chosen.
					OTPDetailedActivity.account = null;
					mContext.startActivity(mIntent);
				}
			});
			break;
		case VIEW_TYPE_OTP:
			textViewHolder = (TextViewHolder) holder;
			textViewHolder.text.setText(Engine.otp);
			textViewHolder.init(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, OTPDetailedActivity.class);
					OTPDetailedActivity.account = null;
					mContext.startActivity(mIntent);
				}
			});
			break;
		case VIEW_TYPE_FOOTER:
			FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
			footerViewHolder.init();
		case VIEW_TYPE_BLANK:
		default:
			break;
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

}
