/*
 * Callback reporting whether adding an ActiveDirectoryComputer succeeded, with the computer passed
 * along.
 */
package com.fenvedex.saaspass.interfaces;

import com.fenvedex.saaspass.model.ActiveDirectoryComputer;

public interface ActiveDirectoryComputerListener {

	public void onActiveDirectoryComputerAdded(boolean success, ActiveDirectoryComputer computer);
}
