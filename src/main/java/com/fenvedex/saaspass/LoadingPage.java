/*
 * Shows a looping loading animation while the app registers with the certificate service, renews
 * its XMPP certificate or refreshes user data. If that work fails or runs past
 * Constant.ActivationConnectionTimeout, the page switches to an error state with a retry button.
 * onCreate arms a Handler timeout and then calls performUpdate, initializer or errorHappend, and
 * the retry button re-arms the timeout and makes the same choice again. Results come back through
 * onCertificateSigned, which finishes with RESULT_OK, and through onXmppMessageReceived, which
 * installs a renewed certificate and moves on to the scanner or the main menu. The
 * CertificateSigner singleton carries the client ID, CSR, password and timeout flag between these
 * steps.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.CertConnection;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.XmppRequests;
import com.fenvedex.saaspass.interfaces.CertificateSignerListener;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.xmpp.requests.Auth;
import com.fenvedex.saaspass.model.xmpp.requests.CertificateSignerData;
import com.fenvedex.saaspass.model.xmpp.requests.InitializerData;
import com.fenvedex.saaspass.model.xmpp.requests.MainRequest;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.util.SPUtil;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 *          Page that shows an animation representing an orca that swims.
 *          Basically it is just a layer view which appears until the
 *          initialization task is finished.
 * 
 *          <br>
 * <br>
 *          EXTRA_XMPP_CERTIFICATE_RENEWAL: true or false if
 *          it is a xmpp certificate renewal.<br>
 * <br>
 *          EXTRA_USER_DATA_UPDATE: true to
 *          update userData objects.<br>
 */
public final class LoadingPage extends BaseActivityWelcome implements
		CertificateSignerListener, XmppResponseListener {

	/**
	 * Boolean extra, true for a xmpp certificate renewal
	 */
	public static final String EXTRA_XMPP_CERTIFICATE_RENEWAL = "EXTRA_XMPP_CERTIFICATE_RENEWAL";

	/**
	 * Boolean extra, true to update userData objects
	 */
	public static final String EXTRA_USER_DATA_UPDATE = "EXTRA_USER_DATA_UPDATE";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BLEActivityControler.context = this;
		setContentView(R.layout.loading_page);
		SetTitleActionBar(getResources().getString(R.string.SAASPASS_UPDATE_TIT));
		// currentPage has to be set before the timeout can fire, because the timeout runnable
		// reaches the UI thread through it.
		currentPage = this;
		// Arms the timeout: unless it is removed first, run calls errorHappend after
		// Constant.ActivationConnectionTimeout milliseconds.
		hand.postDelayed(run, Constant.ActivationConnectionTimeout);
		isXmppCertificateRenewal = getIntent().getBooleanExtra(
				EXTRA_XMPP_CERTIFICATE_RENEWAL, false);
		isUserDataUpdate = getIntent()
				.getBooleanExtra(EXTRA_USER_DATA_UPDATE, false);
		orcaImg = (ImageView) findViewById(R.id.orcaImg);
		imgLoading = (ImageView) findViewById(R.id.imgAnimation);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
		// This is the default result. Only onCertificateSigned replaces it with RESULT_OK, so
		// backing out, timing out or leaving through proceedPositiveScenario all report
		// RESULT_CANCELED to a caller that waits for a result.
		setResult(RESULT_CANCELED);
		anim = AnimationUtils.loadAnimation(this, R.anim.orca_loading_anim);
		imgLoading.startAnimation(anim);
		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				imgLoading.startAnimation(anim);
				orcaImg.setImageResource(R.drawable.orca_main_menu);
				txt1.setText(getString(R.string.APP_UPDATE_PAGE_MSG));
				txt2.setText(getString(R.string.APP_UPDATE_PAGE2_MSG));
				// With no network the error screen is scheduled to return after one second, and
				// the request below is still attempted.
				if (!Engine.getInstance()
						.isNetworkAvailable(currentPage))
					hand.postDelayed(run, 1000);
				if (isXmppCertificateRenewal || isUserDataUpdate) {
					hand.postDelayed(run, Constant.ActivationConnectionTimeout);
					performUpdate();
				} else {
					// Clears the timeout flag and the in-memory client ID and CSR before retrying.
					// With no client ID in memory, initializer falls back to the stored one
					// through getClientID(context).
					CertificateSigner.getInstance().setConnectionTimeout(false);
					CertificateSigner.getInstance().setClientID(null);
					CertificateSigner.getInstance().setCsr(null);
					hand.postDelayed(run, Constant.ActivationConnectionTimeout);
					initializer();
				}
			}
		});
		// The update modes skip the network check and always start performUpdate. The first-run
		// path calls initializer only when a network is available and otherwise shows the error
		// screen at once.
		if (isXmppCertificateRenewal || isUserDataUpdate)
			performUpdate();
		else if (Engine.getInstance().isNetworkAvailable(this)) {
			initializer();
		} else
			errorHappend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BLEActivityControler.context = this;
	}

	/**
	 * Starts the xmpp certificate renewal or the user data update request
	 */
	private void performUpdate() {
		// A new pool is built on every call, with 60 core threads, at most 80 threads, idle
		// threads dropped after 10 seconds and a queue of at most 80 waiting tasks. Only the
		// user-data request on API 11 and above uses it; certificate renewal and older devices go
		// through plain execute().
		BlockingQueue<Runnable> q = new LinkedBlockingQueue<Runnable>(
				80);
		ThreadPoolExecutor tpe = new ThreadPoolExecutor(60, 80, 10,
				TimeUnit.SECONDS, q);
		Connection getData = new Connection(this);
		if (isXmppCertificateRenewal) {
			getData.execute(RequestType.CERTIFICATE_RENEWER.name());
		} else if (android.os.Build.VERSION.SDK_INT >= 11) {
			getData.executeOnExecutor(tpe, RequestType.GET_ALL_USER_DATA_HANDLER
					.name());
		} else {
			getData.execute(RequestType.GET_ALL_USER_DATA_HANDLER.name());
		}
	}

	/**
	 * Does nothing when Engine reports a version update; otherwise it takes one step. With no
	 * client ID in memory or in storage, it sends the INITIALIZER request carrying the app version
	 * as request 1. With a client ID but no CSR in memory, it sends a CERTIFICATE_SIGNER request
	 * for the in-memory ID as request 2. With both present, no request is sent.
	 */
	void initializer() {
		if (!Engine.getInstance().isVersionUpdate()) {
			boolean initialize = true;
			if (null != CertificateSigner.getInstance().getClientID()) {
				initialize = false;
			} else if (CertificateSigner.getInstance().getClientID(
					getApplicationContext()) != null) {
				initialize = false;
			}
			if (initialize) {
				InitializerData initializerData = new InitializerData(
						Engine.getVersion());
				MainRequest mainRequest = new MainRequest(
						XmppRequests.INITIALIZER.getService(), new Auth(),
						initializerData, null);
				mainRequest.setRequestId(1);
				Log.e("INITIALIZER", mainRequest.getJson());
				conn = new CertConnection(this, mainRequest);
				conn.execute();
			} else if (CertificateSigner.getInstance().getCsr() == null) {
				CertificateSignerData certificateSignerRequest = new CertificateSignerData(
						CertificateSigner.getInstance().getClientID(), "binary");
				MainRequest mainRequest = new MainRequest(
						XmppRequests.CERTIFICATE_SIGNER.getService(),
						new Auth(), certificateSignerRequest, null);
				mainRequest.setRequestId(2);
				
				conn = new CertConnection(this, mainRequest);
				conn.execute();
			}
		}
	}

	/**
	 * onCertificateSigned() load the certificate change the xmpp connection and
	 * finish this activity.
	 */
	@Override
	public void onCertificateSigned() {
		// The certificate is rebuilt from the CSR value held by CertificateSigner and installed on
		// the XMPP connection. An exception here is only printed, and the activity still finishes
		// with RESULT_OK below.
		try {
			X509Certificate x509 = CertificateSigner
					.getInstance()
					.getCertificate(
							CertificateSigner.getInstance().getCsr());
			CertificateSigner.getInstance().changeConnectionCertificate(
					ChatCtrl.getCreationApplicationContext(), x509);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onStop() {
		BLEActivityControler.context = this;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		BLEActivityControler.context = this;
		// Removing the pending timeout stops errorHappend from touching this activity's views
		// after it is destroyed.
		hand.removeCallbacks(run);
		super.onDestroy();
	}

	/**
	 * Puts the page in its error state: stops the animation, swaps in the error image and texts,
	 * shows the retry button and sets the timeout flag on CertificateSigner, which the first-run
	 * retry path clears again.
	 */
	private void errorHappend() {
		imgLoading.clearAnimation();
		imgLoading.setVisibility(View.GONE);
		orcaImg.setImageResource(R.drawable.loading_error);
		txt1.setText(getString(R.string.APP_UPDATE_PAGE_ERROR1));
		txt2.setText(getString(R.string.APP_UPDATE_PAGE_ERROR2));
		btnTryAgain.setVisibility(View.VISIBLE);
		CertificateSigner.getInstance().setConnectionTimeout(true);
	}

	/**
	 * handler and runnable for the connection time-out
	 */
	private Handler hand = new Handler();
	/**
	 * The timeout action is shared by onCreate, the retry button and onXmppMessageReceived.
	 * Removing it and posting it again with delay 0 shows the error at once.
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			currentPage.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					errorHappend();
				}
			});
		}
	};
	private boolean isXmppCertificateRenewal;
	private boolean isUserDataUpdate;

	private CertConnection conn;
	public static final int REQUEST_CERTIFICATE_SIGNER = 2313;
	private Button btnTryAgain;
	private ImageView imgLoading;
	private ImageView orcaImg;
	private TextView txt1;
	private TextView txt2;
	private Animation anim;
	private LoadingPage currentPage;

	@Override
	public void onXmppMessageReceived(String from, final MainResponse mainResponse) {
		// A null response counts as failure: the pending timeout is replaced by an immediate one,
		// so the error screen appears without waiting.
		if (mainResponse == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hand.removeCallbacks(run);
					hand.postDelayed(run, 0);
				}
			});
			return;
		} else if (mainResponse.getService().equals(
				RequestType.TRANSFER_PASSWORD_SERVICE.getService())) {
			proceedPositiveScenario();
			return;
		} else if (!mainResponse.getService().equals(
				RequestType.CERTIFICATE_RENEWER.getService()))
			return;
		com.fenvedex.saaspass.model.xmpp.responses.CertificateSignerData data = (com.fenvedex.saaspass.model.xmpp.responses.CertificateSignerData) mainResponse
				.getData();
		// A failed result, missing data or an empty certificate is handled the same way as a null
		// response.
		if (!mainResponse.getResult().isSuccess() || data == null
				|| SPUtil.isNullOrEmpty(data.getCert())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hand.removeCallbacks(run);
					hand.postDelayed(run, 0);
				}
			});
			return;
		} else {
			// The returned certificate is stored in the CSR slot and, with its password, kept both
			// in memory and through the activity context. The key pair is saved before the
			// certificate is installed on the connection; exceptions during installation are only
			// printed, and the flow still proceeds.
			CertificateSigner.getInstance().setCsr(data.getCert());
			CertificateSigner.getInstance().setPassword(data.getPassword());
			CertificateSigner.getInstance().setCsr(currentPage,
					data.getCert());
			CertificateSigner.getInstance().setPassword(currentPage,
					data.getPassword());
			CertificateSigner.getInstance().getKeypair().saveKeypairLocl(
					currentPage);
			try {
				X509Certificate x509 = CertificateSigner.getInstance()
						.getCertificate(data.getCert());
				CertificateSigner.getInstance().changeConnectionCertificate(
						ChatCtrl.getCreationApplicationContext(), x509);
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			proceedPositiveScenario();
		}
	}

	/**
	 * Forwards the incoming notification extras to the next screen: CaptureActivity when
	 * isScannerDefault() is true, MenuScreenActivity otherwise. Missing string extras are passed
	 * on as null, EXTRA_DATE as 0 and the boolean flags as false. Both branches add
	 * FLAG_ACTIVITY_CLEAR_TOP and then finish() this page.
	 */
	private void proceedPositiveScenario() {
		if (isScannerDefault()) {
			Intent intent = new Intent(getApplicationContext(),
					CaptureActivity.class);
			intent.putExtra(
					"EXTRA_SHORT_MESSAGE",
					getIntent().getStringExtra(
							"EXTRA_SHORT_MESSAGE"));
			intent.putExtra(
					"EXTRA_DETAILED_MESSAGE",
					getIntent().getStringExtra(
							"EXTRA_DETAILED_MESSAGE"));
			intent.putExtra("EXTRA_DMD_ID", getIntent()
					.getStringExtra("EXTRA_DMD_ID"));
			intent.putExtra("EXTRA_TYPE", getIntent().getStringExtra("EXTRA_TYPE"));
			intent.putExtra("EXTRA_DATE",
					getIntent().getLongExtra("EXTRA_DATE", 0));
			intent.putExtra(
					"EXTRA_PUSH_NOTIFICATION_ACTIVITY",
					getIntent().getBooleanExtra(
							"EXTRA_PUSH_NOTIFICATION_ACTIVITY",
							false));
			intent.putExtra("EXTRA_TITLE",
					getIntent().getStringExtra("EXTRA_TITLE"));
			intent.putExtra(
					"EXTRA_REQUIRESFP",
					getIntent().getBooleanExtra(
							"EXTRA_REQUIRESFP", false));
			intent.putExtra(
					"extra_voice_reply",
					getIntent().getStringExtra(
							"extra_voice_reply"));
			intent.putExtra(
					"EXTRA_ALLOW_ENTER_PIN",
					getIntent().getBooleanExtra(
							"EXTRA_ALLOW_ENTER_PIN", false));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					MenuScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(
					"EXTRA_SHORT_MESSAGE",
					getIntent().getStringExtra(
							"EXTRA_SHORT_MESSAGE"));
			intent.putExtra(
					"EXTRA_DETAILED_MESSAGE",
					getIntent().getStringExtra(
							"EXTRA_DETAILED_MESSAGE"));
			intent.putExtra("EXTRA_DMD_ID", getIntent()
					.getStringExtra("EXTRA_DMD_ID"));
			intent.putExtra("EXTRA_TYPE", getIntent().getStringExtra("EXTRA_TYPE"));
			intent.putExtra("EXTRA_DATE",
					getIntent().getLongExtra("EXTRA_DATE", 0));
			intent.putExtra(
					"EXTRA_PUSH_NOTIFICATION_ACTIVITY",
					getIntent().getBooleanExtra(
							"EXTRA_PUSH_NOTIFICATION_ACTIVITY",
							false));
			intent.putExtra("EXTRA_TITLE",
					getIntent().getStringExtra("EXTRA_TITLE"));
			intent.putExtra(
					"EXTRA_REQUIRESFP",
					getIntent().getBooleanExtra(
							"EXTRA_REQUIRESFP", false));
			intent.putExtra(
					"extra_voice_reply",
					getIntent().getStringExtra(
							"extra_voice_reply"));
			intent.putExtra(
					"EXTRA_ALLOW_ENTER_PIN",
					getIntent().getBooleanExtra(
							"EXTRA_ALLOW_ENTER_PIN", false));
			startActivity(intent);
			finish();
		}
	}
}
