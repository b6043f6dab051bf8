/*
 * Shows a bottom-anchored, non-cancellable dialog that asks how to handle a Bluetooth LE pairing
 * request from a computer, then turns the choice into calls on the shared BLEController. The
 * choice handlers are static and take the activity, computer and response as arguments, so the
 * dialog instance only holds those values and routes clicks to them. While the controller reports
 * a pending PIN-warning state, the accept and never paths record the choice in the static
 * CLICKED_ACTION, flag a waiting dialog and show a warning instead of acting. Otherwise the accept
 * paths decode the response into a barcode with the engine key and hand it to desktop or web login
 * logic on the UI thread.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.jsonmodel.Barcode;
import com.rennora.fenvedex.client.jsonmodel.ILBarcode;
import com.rennora.fenvedex.client.jsonmodel.WLBarcode;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.model.BLEComputer;
import com.fenvedex.saaspass.model.BLEResponse;
import com.fenvedex.saaspass.services.BLEController;

public class BlePairingActionDialog extends InfoDialog {

	private Button btnAcceptAlways;
	private Button btnAcceptOnce;
	private Button btnNotNow;
	private Button btnNever;
	
	private BLEComputer computer;
	private BLEResponse bleResponse;
	private String message;
	public static final int ACTION_ACCEPT_ONCE = 0;
	public static final int ACTION_ACCEPT_ALWAYS = 1;

	/**
	 * Process-wide choice code written only while a PIN warning is pending: 1 for accept always, 2
	 * for accept once, 4 for never, or the raw action for any other value; -1 is its starting
	 * value.
	 */
	public static int CLICKED_ACTION = -1;
	
	public static BlePairingActionDialog getInstance(String message, BLEComputer computer,BLEResponse bleResponse) {
		BlePairingActionDialog dialog = new BlePairingActionDialog();
		dialog.setComputer(computer);
		dialog.setBleResponse(bleResponse);
		dialog.setMessage(message);
		// The computer, response and message live in plain fields rather than the arguments
		// bundle, so the instance is retained to keep them across configuration changes.
		dialog.setRetainInstance(true);
		return dialog;
	}

	@Override
	public void onDestroyView() {
		// For a retained dialog, the dismiss message is cleared before the view is torn down, so
		// destroying the view during a configuration change does not deliver a dismiss to the
		// retained fragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		View  rootView = inflater.inflate(R.layout.dialog_ble_pairing_action, container,false);
		TextView textViewMessage  = (TextView)rootView.findViewById(R.id.textViewRecoveryWarning);
		btnAcceptAlways  = (Button)rootView.findViewById(R.id.btnAcceptAlways);
		// When the controller reports the protocol string exactly "5.0", accept always is hidden
		// and only the other three buttons can be chosen.
		if (BLEController.getInstance().getProtocolUsedForCommunication().equals("5.0"))
			btnAcceptAlways.setVisibility(View.GONE);
		btnAcceptOnce =  (Button)rootView.findViewById(R.id.btnAcceptOnce);
		btnNotNow =  (Button)rootView.findViewById(R.id.btnNotNow);
		btnNever  = (Button)rootView.findViewById(R.id.btnNever);
		
		btnAcceptAlways.setOnClickListener(this);
		btnAcceptOnce.setOnClickListener(this);
		btnNotNow.setOnClickListener(this);
		btnNever.setOnClickListener(this);
		textViewMessage.setText(this.message);
		
		return rootView;

	}
	@Override
	public void setDialogMargins() {
		if (getDialog() == null)
			return;

		Window window = getDialog().getWindow();

		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		window.setGravity(Gravity.BOTTOM | Gravity.LEFT | Gravity.RIGHT);
	}


	@Override
	public final void onClick(View v) {
		super.onClick(v);
		// Accept always and accept once share one path and differ only in the action code, 1 or 0,
		// that reaches the login logic.
		if (v == btnAcceptAlways) {
			BlePairingActionDialog.acceptAlways(getActivity(),computer,bleResponse,ACTION_ACCEPT_ALWAYS);
		} else if (v == btnAcceptOnce) {
			BlePairingActionDialog.acceptAlways(getActivity(),computer,bleResponse,ACTION_ACCEPT_ONCE);
		} else if (v == btnNever) {
			BlePairingActionDialog.never(getActivity(), computer);
		} else if(v == btnNotNow) {
			BlePairingActionDialog.notNow();
		}	
	}
	
	/**
	 * Sends the "ENDAL3" value on the controller's current device and first service
	 * characteristic; unlike the other choices, it does no PIN check and stores nothing.
	 */
	public static void notNow(){
		BLEController.getInstance().initCharacteristic(BLEController.getInstance().getDevice(), null,
				"ENDAL3", BLEController.getInstance().getFirstServiceChar() ,false);

	}
	
	public static void never(Activity activity, BLEComputer computer){
		if (BLEController.getInstance().needToShowWarrningForEnterPin()) {
			BLEController.getInstance().setDialogWaitingForDisplay(true);
			CLICKED_ACTION = 4;
			SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
					BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
			return;
		}
		
		// The computer is stored in the black list before "ENDAL4" is sent, so the block is
		// already recorded when the device receives the reply.
		DBController.addBLEComputer(activity, computer,BLEListType.BLACK_LIST);
		BLEController.getInstance().initCharacteristic(BLEController.getInstance().getDevice(), null, 
				"ENDAL4",BLEController.getInstance().getFirstServiceChar() ,false);
		
		
	}
	
	/**
	 * Called for both accept buttons; the action code decides between accept once and accept
	 * always.
	 */
	public static void acceptAlways(Activity activity, BLEComputer computer,BLEResponse bleResponse, int nAction) {
		executeAction(activity, computer, bleResponse, nAction);
		
	}

	public static void executeAction(final Activity activity, final BLEComputer computer,final BLEResponse bleResponse,final int actionType) {
		if (BLEController.getInstance().needToShowWarrningForEnterPin()) {
			BLEController.getInstance().setDialogWaitingForDisplay(true);
			// The stored code is remapped, accept always 1 to 1 and accept once 0 to 2, so the
			// pending value is never 0.
			if (actionType == ACTION_ACCEPT_ALWAYS)
				CLICKED_ACTION = 1;
			else if (actionType == ACTION_ACCEPT_ONCE)
				CLICKED_ACTION = 2;
			else
				CLICKED_ACTION = actionType;
			SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
					BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
			return;
		}
		
		// If both the Ma field and the content are null, nothing is sent and no connection check
		// is cancelled; when both are set, Ma wins.
		if (bleResponse.getContent() != null	|| bleResponse.getMa() != null) {
			final Barcode resultBarcode;
			
			byte[] ckey = Engine.getInstance().getCkey();
			String content = (bleResponse.getMa() != null) ? bleResponse.getMa()
					: bleResponse.getContent();
			
		 	resultBarcode= FenveDexService.getInstance(activity.getApplicationContext()).getBarcodeInfo(content, ckey);
		 	// The connection check is cancelled right after decoding and before the null test, so
		 	// it stops even when the content does not decode into a barcode.
		 	BLEController.getInstance().cancleConnectionCheck();
			if (resultBarcode == null)
				return;
						
			// Only WLBarcode (desktop login, which also needs the computer name) and ILBarcode
			// (web login) are handled; any other decoded type ends here silently.
			if (resultBarcode instanceof WLBarcode){
				
				// The controller's login logic runs on the UI thread, so executeAction itself can
				// be called from a background thread. The login call receives the original
				// actionType (0 or 1), not the remapped CLICKED_ACTION value.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						BLEController.getInstance().desktopLoginLogic(bleResponse, computer.getBleComputerName(), actionType, (WLBarcode) resultBarcode);
						
					}
				});
				
				
			}else if (resultBarcode instanceof ILBarcode){
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						BLEController.getInstance().webLoginLogic(bleResponse,actionType, (ILBarcode) resultBarcode);
						
					}
				});
				
						
			}
		}
		
	}
	
	public BLEComputer getComputer() {
		return computer;
	}
	public void setComputer(BLEComputer computer) {
		this.computer = computer;
	}
	public void setBleResponse(BLEResponse bleResponse) {
		this.bleResponse = bleResponse;
	}
	public BLEResponse getBleResponse() {
		return bleResponse;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
