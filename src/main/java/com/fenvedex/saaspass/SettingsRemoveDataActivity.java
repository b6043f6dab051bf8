/*
 * Backs a portrait, title-less remove-data settings screen built from the remove_data layout. Each
 * time the screen resumes, it reloads email addresses, computer logins, profiles, phones,
 * authenticators and password-manager entries from one DBController snapshot. Other code reads
 * these lists and a shared RelativeLayout through the public getters and setters, so anything read
 * before the first onResume sees the empty lists made at construction.
 */
package com.fenvedex.saaspass;

import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.MenuScreenData;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;

import java.util.ArrayList;
import java.util.List;

public final class SettingsRemoveDataActivity extends BaseActivity {
	/**
	 * Starts empty and is replaced, not merged, on each onResume; the other list fields follow the
	 * same rule.
	 */
	private List<EmailAddress> listEmails = new ArrayList<EmailAddress>();
	private List<ComputerLogin> loginServices = new ArrayList<ComputerLogin>();
	private List<Authenticator> listAuth = new ArrayList<Authenticator>();
	private List<Authenticator> listPasswordManager = new ArrayList<Authenticator>();
	private List<Profile> listProfiles = new ArrayList<Profile>();
	private List<Phone> listPhone = new ArrayList<Phone>();
	/**
	 * Set only through setPhone; onResume never touches it, so it keeps whatever value a caller
	 * last stored.
	 */
	private Phone phone;

	public Phone getPhone() {
		return phone;
	}

	public void setPhone(final Phone phone) {
		this.phone = phone;
	}

	/**
	 * One field sits behind two getter and setter pairs, so setRl and setAuthanticatorLayout
	 * overwrite the same layout.
	 */
	private RelativeLayout rl;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remove_data);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitleActionBar(getResources().getString(R.string.REMOVE_DATA_TIT_LBL));
		// The overlay lookup needs the content view from setContentView, and it fills the
		// inherited gesture field before onSwipeView is called.
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
	}

	@Override
	public void onResume() {
		// All six lists come from this single MenuScreenData read, so they show the database at
		// the same moment each time the screen comes back to the foreground.
		final MenuScreenData mds = DBController.getMenuScreenData(getApplicationContext());
		listEmails = mds.getListEmails();
		loginServices = mds.getLoginServices();
		listProfiles = mds.getListProfiles();
		listPhone = mds.getListPhone();
		listAuth = mds.getListAuth();
		listPasswordManager = mds.getListPasswordManager();
		super.onResume();
	}

	public void setAuthanticatorLayout(final RelativeLayout rl) {
		this.rl = rl;
	}

	public RelativeLayout getAuthanticatorLayout() {
		return rl;
	}

	public RelativeLayout getRl() {
		return rl;
	}

	public List<EmailAddress> getListEmails() {
		return listEmails;
	}

	public List<ComputerLogin> getLoginServices() {
		return loginServices;
	}

	public List<Authenticator> getListAuth() {
		return listAuth;
	}

	public List<Authenticator> getListPasswordManager() {
		return listPasswordManager;
	}

	public List<Profile> getListProfiles() {
		return listProfiles;
	}

	public List<Phone> getListPhone() {
		return listPhone;
	}

	public void setRl(final RelativeLayout rl) {
		this.rl = rl;
	}

	public void setListEmails(final List<EmailAddress> listEmails) {
		this.listEmails = listEmails;
	}

	public void setLoginServices(final List<ComputerLogin> loginServices) {
		this.loginServices = loginServices;
	}

	public void setListAuth(final List<Authenticator> listAuth) {
		this.listAuth = listAuth;
	}

	public void setListPasswordManager(final List<Authenticator> listPasswordManager) {
		this.listPasswordManager = listPasswordManager;
	}

	public void setListProfiles(final List<Profile> listProfiles) {
		this.listProfiles = listProfiles;
	}

	public void setListPhone(final List<Phone> listPhone) {
		this.listPhone = listPhone;
	}

}
