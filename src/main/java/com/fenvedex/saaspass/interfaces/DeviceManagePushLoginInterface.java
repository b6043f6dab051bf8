/*
 * Success callback delivering the list of user devices once push-login management completes.
 */
package com.fenvedex.saaspass.interfaces;

import com.fenvedex.saaspass.model.UserDevice;

import java.util.List;

public interface DeviceManagePushLoginInterface {

	void onSuccessManagePushLogin(List<UserDevice> userDevicesList);
}
