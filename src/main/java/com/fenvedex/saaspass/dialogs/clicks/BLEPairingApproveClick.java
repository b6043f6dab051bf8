/*
 * When a Bluetooth pairing is approved, this runs the base click handling and then sends a fixed
 * command string through the BLE controller to its current device on the first service
 * characteristic.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.services.BLEController;

public class BLEPairingApproveClick extends SuccessClick{

	@Override
	public final void onClick(View v) {
		super.onClick(v);

		BLEController.getInstance().initCharacteristic(BLEController.getInstance().getDevice(), null, "ENDALP",
				BLEController
				.getInstance().getFirstServiceChar(), false);

	}
}
