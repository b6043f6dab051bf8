/*
 * Binds one row of a wearable list to an AccountsData item by showing its image, OTP and titles,
 * and wiring the row's tap handlers. The constructor looks up the child views once and keeps the
 * context, GoogleApiClient and sender node id; init must then be called for each item shown. An
 * Authenticator of type 1 gets a visible remote-unlock button that sends a REMOTE_UNLOCK request
 * with the item's JSON on a SendToDataLayerThread. Tapping the row opens a detail activity chosen
 * by the item's kind, and the item is handed over through a static field on that activity.
 */
package com.fenvedex.saaspass.adapters.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvedex.saaspass.AuthenticatorsDetailedActivity;
import com.fenvedex.saaspass.ComputerLoginDetailedActivity;
import com.fenvedex.saaspass.OTPDetailedActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.helpers.SendToDataLayerThread;
import com.fenvedex.saaspass.interfaces.DataSender;
import com.fenvedex.saaspass.models.Account;
import com.fenvedex.saaspass.models.AccountsData;
import com.fenvedex.saaspass.models.Authenticator;

public class AccountsViewHolder extends WearableListView.ViewHolder {
	/**
	 * Used to start the detail activities and show toasts, and checked at tap time to see whether
	 * it can act as the DataSender for a request.
	 */
	private Context mContext;
	public View view;
	public ImageView imgIcon;
	public TextView title;
	public TextView title2;
	public TextView txtOtp;
	public ImageView imgRemoteUnlock;

	private GoogleApiClient googleApiClient;
	/**
	 * Passed unchanged to every SendToDataLayerThread this holder starts.
	 */
	private String senderNodeID;

	public AccountsViewHolder(View itemView, Context context, GoogleApiClient googleApiClient, String senderNodeID) {
		super(itemView);

		mContext = context;
		view = itemView;
		imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
		imgRemoteUnlock = (ImageView) itemView.findViewById(R.id.imgRemoteUnlock);
		title = (TextView) itemView.findViewById(R.id.title);
		title2 = (TextView) itemView.findViewById(R.id.title2);
		txtOtp = (TextView) itemView.findViewById(R.id.txtOtp);

		this.senderNodeID = senderNodeID;
		this.googleApiClient = googleApiClient;
	}

	/**
	 * Sets the unlock button to GONE first, so that a row reused for another item shows it only
	 * when the new item qualifies.
	 */
	public void init(final AccountsData data) {
		imgIcon.setImageBitmap(data.getImage());
		txtOtp.setText(data.getOtp());

		imgRemoteUnlock.setVisibility(View.GONE);

		// Only an Authenticator whose type is 1 gets the remote-unlock button; other
		// authenticators and all Accounts leave it hidden.
		if ((data instanceof Authenticator) && (((Authenticator) data).getType() == 1)) {
			imgRemoteUnlock.setVisibility(View.VISIBLE);
			imgRemoteUnlock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Send the request to the data layer
					Authenticator tmpComputer = (Authenticator) data;
					// The image is cleared on the shared item itself before getJson is called, so
					// the row's data no longer holds its image after a tap.
					tmpComputer.setImage(null);

					DataSender dataSender = null;
					// If the context does not implement DataSender, the thread is still started,
					// with a null sender.
					if (mContext instanceof DataSender) {
						dataSender = (DataSender) mContext;
					}
					new SendToDataLayerThread(WearRequestType.REMOTE_UNLOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID, dataSender).start();
					// The toast is shown as soon as the thread starts and does not wait for the
					// request's outcome.
					Toast.makeText(mContext, mContext.getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
				}
			});
		}

		// An Account shows its app name over its username and shows the OTP only for a computer
		// login. Any other item shows its username alone with the OTP always visible.
		if (data instanceof Account) {
			title2.setVisibility(View.VISIBLE);

			if (((Account) data).isComputerLogin())
				txtOtp.setVisibility(View.VISIBLE);
			else
				txtOtp.setVisibility(View.GONE);

			title.setText(data.getAppName());
			title2.setText(data.getUsername());
		} else {
			title.setText(data.getUsername());
			title2.setVisibility(View.GONE);
			txtOtp.setVisibility(View.VISIBLE);
		}

		// The three checks are separate ifs, so an Account without computer login, or an
		// Authenticator whose type is neither 1 nor 2, opens nothing.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if ((data instanceof Authenticator) && (((Authenticator) data).getType() == 1)) {
					Intent intent = new Intent(mContext, ComputerLoginDetailedActivity.class);
					// The static field is set before startActivity so the new activity can read
					// the item when it starts.
					ComputerLoginDetailedActivity.computerLoginAcc = (Authenticator) data;
					mContext.startActivity(intent);
				}
				if ((data instanceof Authenticator) && (((Authenticator) data).getType() == 2)) {
					Intent intent = new Intent(mContext, AuthenticatorsDetailedActivity.class);
					AuthenticatorsDetailedActivity.authenticator = (Authenticator) data;
					mContext.startActivity(intent);
				}
				if ((data instanceof Account) && (((Account) data).isComputerLogin())) {
					Intent intent = new Intent(mContext, OTPDetailedActivity.class);
					OTPDetailedActivity.account = (Account) data;
					mContext.startActivity(intent);
				}
			}
		});
	}
}
