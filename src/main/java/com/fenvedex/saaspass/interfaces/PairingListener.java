package com.fenvedex.saaspass.interfaces;

/** Interface containing methods to be implemented by activities or fragments interested about changes in user pairing.
 * 
 */
public interface PairingListener {

	/**
	 * Carries no details of what changed in the pairing.
	 */
	public void onPairingChanged();
}
