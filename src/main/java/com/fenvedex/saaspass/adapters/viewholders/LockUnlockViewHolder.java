/*
 * Binds one row of a wearable list that has both remote-lock and remote-unlock buttons. Child
 * views are looked up once in the constructor, and init runs for each item. It clears both button
 * listeners, then attaches senders according to the item's kind. For an Authenticator of type 1
 * the buttons send REMOTE_UNLOCK or REMOTE_LOCK, and for an Account with computer login they send
 * REMOTE_ACC_UNLOCK or REMOTE_ACC_LOCK, each with the item's JSON on a SendToDataLayerThread aimed
 * at the stored node id. Tapping the row opens the same detail activities as AccountsViewHolder,
 * passing the item through a static field.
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

public class LockUnlockViewHolder extends WearableListView.ViewHolder {
	/**
	 * Starts the detail activities, shows toasts, and is checked at tap time to see whether it can
	 * be the DataSender for a request.
	 */
	private Context mContext;
	public View view;
	public ImageView imgIcon;
	public TextView title;
	public TextView txtOtp;
	public ImageView imgRemoteUnlock;
	public ImageView imgRemoteLock;

	private GoogleApiClient googleApiClient;
	/**
	 * Node id handed to every SendToDataLayerThread started from this row's buttons.
	 */
	private String senderNodeID;

	public LockUnlockViewHolder(View itemView, Context context, GoogleApiClient googleApiClient, String senderNodeID) {
		super(itemView);

		mContext = context;
		view = itemView;
		imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
		imgRemoteUnlock = (ImageView) itemView.findViewById(R.id.imgRemoteUnlock);
		imgRemoteLock = (ImageView) itemView.findViewById(R.id.imgRemoteLock);
		title = (TextView) itemView.findViewById(R.id.title);
		txtOtp = (TextView) itemView.findViewById(R.id.txtOtp);

		this.senderNodeID = senderNodeID;
		this.googleApiClient = googleApiClient;
	}

	/**
	 * Must be called for each bound item, because it resets the button listeners before attaching
	 * new ones.
	 */
	public void init(final AccountsData data) {
		imgIcon.setImageBitmap(data.getImage());
		txtOtp.setText(data.getOtp());

		imgRemoteUnlock.setVisibility(View.VISIBLE);
		// The listeners are cleared first so that a reused row never sends a request for the item
		// it showed before. For items that match neither branch below, taps on the buttons do
		// nothing.
		imgRemoteUnlock.setOnClickListener(null);
		imgRemoteLock.setOnClickListener(null);

		// The authenticator branch and the account branch cannot both match for the same item, so
		// at most one pair of senders is attached.
		if ((data instanceof Authenticator) && (((Authenticator) data).getType() == 1)) {
			imgRemoteUnlock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Send the request to the data layer
					Authenticator tmpComputer = (Authenticator) data;
					// Clears the image on the shared item itself before getJson serializes it, so
					// the row's data has no image after a tap.
					tmpComputer.setImage(null);

					DataSender dataSender = null;
					// When the context is not a DataSender, the request still goes out with a null
					// sender.
					if (mContext instanceof DataSender) {
						dataSender = (DataSender) mContext;
					}
					new SendToDataLayerThread(WearRequestType.REMOTE_UNLOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID, dataSender).start();
					Toast.makeText(mContext, mContext.getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
				}
			});
			// Identical to the unlock handler except that it sends REMOTE_LOCK.
			imgRemoteLock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Send the request to the data layer
					Authenticator tmpComputer = (Authenticator) data;
					tmpComputer.setImage(null);

					DataSender dataSender = null;
					if (mContext instanceof DataSender) {
						dataSender = (DataSender) mContext;
					}
					new SendToDataLayerThread(WearRequestType.REMOTE_LOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID, dataSender).start();
					Toast.makeText(mContext, mContext.getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
				}
			});
		}

		// For an Account, the OTP is visible only for a computer login. Other items always show
		// it. The title shows the username in both cases.
		if (data instanceof Account) {
			if ((data instanceof Account) && (((Account) data).isComputerLogin())) {
				imgRemoteUnlock.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Send the request to the data layer
						Account tmpComputer = (Account) data;
						tmpComputer.setImage(null);

						DataSender dataSender = null;
						if (mContext instanceof DataSender) {
							dataSender = (DataSender) mContext;
						}
						// Accounts use the REMOTE_ACC_* request names, so the receiver can tell
						// them apart from authenticator requests sent with the same JSON method.
						new SendToDataLayerThread(WearRequestType.REMOTE_ACC_UNLOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID, dataSender).start();
						Toast.makeText(mContext, mContext.getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
					}
				});
				imgRemoteLock.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Send the request to the data layer
						Account tmpComputer = (Account) data;
						tmpComputer.setImage(null);

						DataSender dataSender = null;
						if (mContext instanceof DataSender) {
							dataSender = (DataSender) mContext;
						}
						new SendToDataLayerThread(WearRequestType.REMOTE_ACC_LOCK.name(), tmpComputer.getJson(), googleApiClient, senderNodeID, dataSender).start();
						// The toast appears right after the thread starts, not after the request
						// completes.
						Toast.makeText(mContext, mContext.getString(R.string.WATCHAPP_REQUEST_SENT), Toast.LENGTH_LONG).show();
					}
				});
			}

			if (((Account) data).isComputerLogin())
				txtOtp.setVisibility(View.VISIBLE);
			else
				txtOtp.setVisibility(View.GONE);

			title.setText(data.getUsername());
		} else {
			title.setText(data.getUsername());
			txtOtp.setVisibility(View.VISIBLE);
		}

		// The checks are separate ifs. A type-1 Authenticator opens ComputerLoginDetailedActivity,
		// a type-2 one opens AuthenticatorsDetailedActivity, and a computer-login Account opens
		// OTPDetailedActivity. Any other item opens nothing.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if ((data instanceof Authenticator) && (((Authenticator) data).getType() == 1)) {
					Intent intent = new Intent(mContext, ComputerLoginDetailedActivity.class);
					// Sets the static field before startActivity so the new activity can read the
					// item when it starts.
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
