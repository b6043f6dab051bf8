/*
 * After the base click handling, continues pairing by calling loadDrpoboxAuto on the engine's
 * public-service interface.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.controlers.Engine;

public class ContinueDropboxPairing extends SuccessClick{

@Override
public final void onClick(View v) {
	super.onClick(v);
	Engine.getInstance().getPublicServiceInterface().loadDrpoboxAuto();
}
}
