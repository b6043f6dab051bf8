/*
 * Binds a list of Authenticator records to list rows, showing each account's icon, user and app
 * names, and a code that getOTP computes from the account key. It also picks which browser buttons
 * a row shows, based on SSO support and whether Android instructions exist. A tap on a row opens a
 * detail screen through Listener. The two buttons go through openExternalBrowser or
 * openInternalBrowser, which share the clicked flag so a second tap within 500 ms is ignored. They
 * then branch in externalBrwLogic or internalBrwLogic to launch a URL or an instructions screen,
 * otherwise just copying the code to the clipboard. reinitTimer refreshes the timer views of the
 * rows now on screen, and context must be a BaseActivity because of the casts.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.AuthenticatorDetailedActivity;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.sso.instructions.OpenInBrowserActivity;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class AuthenticatorAdapter extends ArrayAdapter<Authenticator> {
	/**
	 * Obtained once from the context in the constructor and used only by getView to create new
	 * rows.
	 */
	final LayoutInflater inflater;
	private Context context;
	private List<Authenticator> authenticatorList;
	private Activity activity;
	private ListView listView;

	private ArrayList<TextView> listTimers = new ArrayList<TextView>();

	public AuthenticatorAdapter(Context context, Activity activity, int textViewResourceId,
								List<Authenticator> authenticatorList, ListView listView) {
		// The same list goes to the superclass and is kept in authenticatorList, so getItem in
		// reinitTimer and the get in getView read the same data; listView may be null, which turns
		// reinitTimer into a no-op.
		super(context, textViewResourceId, authenticatorList);
		this.context = context;
		this.authenticatorList = authenticatorList;
		this.activity = activity;
		this.listView = listView;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Authenticator dataAuthenticator = authenticatorList.get(position);

		AuthenticatorHolder holder;

		// View-holder pattern: child lookups happen only when a row is first inflated, and the
		// holder stored in the tag is reused when the list recycles that view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_screen_authenticator_item, parent, false);
			holder = new AuthenticatorHolder();
			holder.rlAuth = (RelativeLayout) convertView.findViewById(R.id.rlAuthItem);
			holder.txtAuthUserName = (TextView) convertView.findViewById(R.id.text1);
			holder.txtAuthAppName = (TextView) convertView.findViewById(R.id.text2);
			holder.txtProgress = (TextView) convertView.findViewById(R.id.idtimer);
			holder.txtOtpText = (TextView) convertView.findViewById(R.id.otpText);
			holder.btnLock = (Button) convertView.findViewById(R.id.btnLock);
			holder.btnLogin = (Button) convertView.findViewById(R.id.btnLogin);
			holder.btnOpenExternalBrowser = (Button) convertView.findViewById(R.id.btnOpenInBrowser);
			holder.btnOpenInternalBrowser = (Button) convertView.findViewById(R.id.btnOpenInternalBrowser);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.img2);
			holder.imgAuthIcon = (ImageView) convertView.findViewById(R.id.img1);
			holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progressBarTwo);
			holder.emptyView = convertView.findViewById(R.id.emptyView);

			convertView.setTag(holder);
		} else {
			holder = (AuthenticatorHolder) convertView.getTag();
		}

		// A recycled view keeps whatever visibility it had for its last item, so every bind resets
		// these three to hidden before the SSO checks run.
		holder.btnLock.setVisibility(View.GONE);
		holder.btnLogin.setVisibility(View.GONE);
		holder.imgArrow.setVisibility(View.GONE);

		if (dataAuthenticator.getSsoEnabled() && dataAuthenticator.isExternalBrwSupported(context)) { // SSO item
			holder.btnOpenExternalBrowser.setVisibility(View.VISIBLE);
			holder.emptyView.setVisibility(View.GONE);
		} else { // non SSO item
			holder.btnOpenExternalBrowser.setVisibility(View.GONE);
			holder.emptyView.setVisibility(View.VISIBLE);

		}

		// The internal button needs SSO, internal-browser support and a non-empty Android
		// instructions string. This block decides emptyView last, overriding the choice above: it
		// ends GONE only when both buttons show. Example: SSO on with only external support gives
		// external VISIBLE, internal GONE and emptyView VISIBLE.
		if (dataAuthenticator.getSsoEnabled() && dataAuthenticator.isInternalBrwSupported(context)) {
			// authenticator with prefilled instructions
			if (dataAuthenticator.getPublicService(context).getSsoAndroidInstructions() != null
					&& dataAuthenticator.getPublicService(context).getSsoAndroidInstructions().length() > 0) { // authenticator both instructions
				holder.btnOpenInternalBrowser.setVisibility(View.VISIBLE);
				if (holder.btnOpenExternalBrowser.getVisibility() == View.GONE) { // authenticator with only in app
					// instructions
					holder.emptyView.setVisibility(View.VISIBLE);
				}
				else {
					holder.emptyView.setVisibility(View.GONE);
				}
				
			} else {
				holder.btnOpenInternalBrowser.setVisibility(View.GONE);
				holder.emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.btnOpenInternalBrowser.setVisibility(View.GONE);
			holder.emptyView.setVisibility(View.VISIBLE);
		}
		
		dataAuthenticator.setIconForAccount(activity, holder.imgAuthIcon, 48);
		holder.txtAuthUserName.setText(dataAuthenticator.getUsername());
		holder.txtAuthAppName.setText(dataAuthenticator.getAppName());
		// The code is computed during binding; if generation fails, getOTP returns an empty string
		// and the row shows blank text.
		holder.txtOtpText.setText(getOTP(dataAuthenticator.getKey(context.getApplicationContext())));
		listTimers.add(holder.txtOtpText);

		// A new listener is made on each bind, so a recycled row always opens the item it
		// currently shows.
		Listener listener = new Listener(dataAuthenticator, position);
		holder.rlAuth.setOnClickListener(listener);
		
		// Each click handler captures the final dataAuthenticator of this bind, so the button acts
		// on the item bound at that moment.
		holder.btnOpenExternalBrowser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				openExternalBrowser(dataAuthenticator);				
			}
		});
		
		holder.btnOpenInternalBrowser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				openInternalBrowser(dataAuthenticator);				
			}
		});

		return convertView;
	}

	/**
	 * Maps child index i to adapter position firstVisible + i (first visible 5, child 2 gives item
	 * 7). It then posts to the UI thread a call to getTxtTimer with that row's timer, code and
	 * progress views and the given time, and shows the returned text. The loop stops at the first
	 * null child, and an IndexOutOfBoundsException from getItem ends it silently.
	 */
	public void reinitTimer(final int time) {
		if (listView == null) {
			return;
		}
		final int firtsListItemPosition = listView.getFirstVisiblePosition();

		try {
			for (int i = 0; i < listView.getChildCount(); i++) {
				View v = listView.getChildAt(i);
				if (v == null) {
					return;
				}

				final Authenticator s = getItem(firtsListItemPosition + i);
				final TextView txtProgress = ((TextView) v.findViewById(R.id.idtimer));
				final TextView txtOtpText = ((TextView) v.findViewById(R.id.otpText));
				final ProgressWheel progressBar = (ProgressWheel) v.findViewById(R.id.progressBarTwo);

				((Activity) context).runOnUiThread(new Runnable() {

					public void run() {
						txtProgress.setText(s.getTxtTimer(context, txtProgress, txtOtpText, progressBar, time));
					}

				});

			}
		} catch (IndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * Collects what the SSO URL needs: Engine's MAC string as the auth type, the account's auth
	 * id, and a client id from the service decoded with Engine's bkey. Nothing is launched when
	 * the account has no public service.
	 */
	private void openExternalBrowser(final Authenticator dataAuthenticator) {
		
		if (!clicked) {
			clicked = true;
			String authtype = Engine.getInstance().getMAC(context.getApplicationContext());
			String aid = dataAuthenticator.getAuthId().toString();
			byte[] bkey = Engine.getInstance().getBkey();
			String  clientid = new String(FenveDexService.getInstance(context.getApplicationContext()).getClientid(bkey));
			PublicServices appDetailedObject = dataAuthenticator.getPublicService(context.getApplicationContext());
			if (appDetailedObject != null) {
				externalBrwLogic(appDetailedObject,dataAuthenticator,clientid,authtype,aid);
			}
		}
		
		// Every call posts its own reset, including ignored taps; the first one to run clears the
		// flag 500 ms after the tap that set it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				clicked = false;
				
			}
		}, 500);
		
	}

	private void openInternalBrowser(final Authenticator dataAuthenticator) {
		if (!clicked) {
			clicked = true;

			PublicServices appDetailedObject = dataAuthenticator.getPublicService(context.getApplicationContext());
			if (appDetailedObject != null) {	
				internalBrwLogic(appDetailedObject,dataAuthenticator);
			}
		}
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				clicked = false;
				
			}
		}, 500);
		
	}

	/**
	 * Three outcomes, and each ends with the code copied and the success dialog shown. If external
	 * is supported and either no URL is required or the account has a non-empty service URL, the
	 * browser opens a package-specific template formatted with Engine's encrypted account data. If
	 * a URL is required but the account has none, the SSO service URL opens when it is non-empty.
	 * Without external support, the code is only copied.
	 */
	private void externalBrwLogic(final PublicServices appDetailedObject, final Authenticator dataAuthenticator, String clientid, String authtype, String aid) {
		if (appDetailedObject.isExternalBrwSupported()) {
			if ( (appDetailedObject.isExternalBrwSupported() && (!appDetailedObject.getSso().getUrlRequired()) )
					|| (appDetailedObject.isExternalBrwSupported() && appDetailedObject.getSso().getUrlRequired() 
					&& (dataAuthenticator.getServiceUrl() != null && dataAuthenticator.getServiceUrl().length() > 0)) ) {


				String url = "";
				// The template is chosen by the running app's package name; for a package not
				// listed here, url stays empty and Uri.parse("") is still launched.
				if (context.getPackageName().equals("com.fenvedex.saaspass")) {
					url = String.format(Constant.ssoWebUrlPD, Engine
							.getInstance().getEncryptionPublicAccounts(context
									.getApplicationContext(), clientid, authtype, aid));
				} else if (context.getPackageName().equals("com.fenvedex.saaspass.setlockone")) {
					url = String.format(Constant.ssoWebUrlSET, Engine
							.getInstance().getEncryptionPublicAccounts(context
									.getApplicationContext(), clientid, authtype, aid));
				} else if (context.getPackageName().equals("com.fenvedex.saaspass.newbayone.test")) {
					url = String.format(Constant.ssoWebUrlNB, Engine
							.getInstance().getEncryptionPublicAccounts(context
									.getApplicationContext(), clientid, authtype, aid));
				} else if (context.getPackageName().equals("com.fenvedex.saaspass.onprem")) {
					url = String.format(Constant.ssoWebUrlOP, Engine
							.getInstance().getEncryptionPublicAccounts(context
									.getApplicationContext(), clientid, authtype, aid));
				}

				Engine.getInstance().setOtpCode(context.getApplicationContext());
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

				((BaseActivity)context).CopyTextToClipboard( getOTP(dataAuthenticator.getKey()));
				SuccessDialog.getInstance(activity, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
			} else {

				// This branch is reached only when a URL is required and the account URL is null
				// or empty, so the two checks below always fall through to the SSO service URL.
				String url = dataAuthenticator.getServiceUrl();
				if (url == null) {
					url = appDetailedObject.getSso().getServiceURL();
				}
				if ( !appDetailedObject.getSso().getUrlRequired() || url == null || url.length() == 0 ) {
					url = appDetailedObject.getSso().getServiceURL();
				}
				
				if ( url != null && url.length()>0) {

	                Engine.getInstance().setOtpCode(context.getApplicationContext());
	                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                context.startActivity(i);

	                ((BaseActivity)context).CopyTextToClipboard(getOTP(dataAuthenticator.getKey()));
	                SuccessDialog.getInstance(activity, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
	            }
	            else {
	                ((BaseActivity)context).CopyTextToClipboard(getOTP(dataAuthenticator.getKey()));
	                SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_CODE_COPIED));
	            }

	        }

	    }
	    else{
	    	
	        ((BaseActivity)context).CopyTextToClipboard(getOTP(dataAuthenticator.getKey()));
	        SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_CODE_COPIED));
	    }
	}
	
	/**
	 * Opens OpenInBrowserActivity only when the service supports the internal browser and has
	 * non-empty Android instructions, passing the current code and the authenticator as extras;
	 * otherwise it copies the code and shows the success dialog.
	 */
	private void internalBrwLogic(final PublicServices appDetailedObject, final Authenticator dataAuthenticator) {
		if (appDetailedObject.isInternalBrwSupported() && (appDetailedObject.getSsoAndroidInstructions() != null && appDetailedObject.getSsoAndroidInstructions().length() > 0)) {
			final Intent intent = new Intent(activity, OpenInBrowserActivity.class);
			intent.putExtra("EXTRA_ACCOUNT_TOTP", getOTP(dataAuthenticator.getKey(context.getApplicationContext())));
			intent.putExtra("EXTRA_AUTHENTICATOR_DETAIL", dataAuthenticator);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			((BaseActivity)context).CopyTextToClipboard(getOTP(dataAuthenticator.getKey()));
	        SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_CODE_COPIED));
		}
	}
	

	/**
	 * Opens the detail screen and passes the timer count and the code generated for this authenticator.
	 */
	private class Listener implements View.OnClickListener {

		private Authenticator authenticator;
		private int position;

		private Listener(Authenticator authenticator, int position) {
			super();
			this.authenticator = authenticator;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// setFlags replaces any existing flags with CLEAR_TOP, then addFlags adds NEW_TASK, so
			// both are set. The detail screen gets the authenticator, Engine's current timer count
			// and a freshly computed code.
			Intent intent = new Intent(context.getApplicationContext(), AuthenticatorDetailedActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("extra_authenticator", authenticator);
			intent.putExtra("extra_app_otp_time", Engine.getInstance().getTimerCount());
			intent.putExtra("extra_app_otp", getOTP(authenticator.getKey(context.getApplicationContext())));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		}
	}


	/**
	 * Generates the code from the account key and Engine's ckey through FenveDexService. Any
	 * exception is logged only in debug builds and yields an empty string, so callers display or
	 * copy "" instead of failing.
	 */
	private String getOTP(String key) {
		try {
			byte[] ckey = Engine.getInstance().getCkey();
			return FenveDexService.getInstance(context.getApplicationContext())
					.generateOTPAuthOTP(key, ckey);
		} catch (Exception e) {
			if (Constant.DEBUG) {
				Log.e(getClass().getCanonicalName(), "Fail otp generation.", e);
			}
		}
		return "";
	}

	/**
	 * getView never sets txtProgress and progressBar; reinitTimer finds those views again by id in
	 * the visible rows.
	 */
	private class AuthenticatorHolder {
		RelativeLayout rlAuth;
		TextView txtAuthUserName;
		TextView txtAuthAppName;
		TextView txtProgress;
		TextView txtOtpText;
		Button btnLock;
		Button btnLogin;
		Button btnOpenExternalBrowser;
		Button btnOpenInternalBrowser;
		ImageView imgArrow;
		ImageView imgAuthIcon;
		ProgressWheel progressBar;
		View emptyView;
	}
	
	/**
	 * Shared by both open methods, so a tap on either button also blocks the other until the
	 * delayed reset runs.
	 */
	private boolean clicked; 

}
