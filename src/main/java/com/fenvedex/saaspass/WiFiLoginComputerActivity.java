/*
 * Shows Wi-Fi login settings for one computer, identified by the ID passed in EXTRA_COMPUTER_ID.
 * Two switches, automatic login and notifications, are each read and written through
 * WIFILoginController, keyed by that ID. onCreate reads the ID before init, and onResume draws
 * both switches from the stored values. A tap inverts the stored value and redraws the matching
 * image.
 */
package com.fenvedex.saaspass;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvedex.saaspass.controlers.WIFILoginController;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

public class WiFiLoginComputerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared key: WiFiLoginActivity puts the clicked device's ID under this name when it starts
	 * this screen.
	 */
	public static final String EXTRA_COMPUTER_ID = "extra_computer_id";

	private RelativeLayout rlLoginAutomatically;
	private View rlWifiNotifications;
	private ImageView imgLoginAutomatically, imgWifiNotifications;
	private Button btnUnpairComputer;
	/**
	 * Null if the intent lacks the extra; it is passed unchanged to every controller call.
	 */
	private String computerID;
	private WIFILoginController wifiLoginController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_login_computer_activity);
		setTitleActionBar(getString(R.string.WIFI_LOGIN_TIT));
		ChatCtrl.setContext(this);
		this.wifiLoginController = new WIFILoginController(this);
		// Read here, before init and onResume, because every later controller call needs it.
		this.computerID = getIntent().getStringExtra(EXTRA_COMPUTER_ID);
		init();
	}

	private void init() {
		this.rlLoginAutomatically = (RelativeLayout) this.findViewById(R.id.rlLoginAutomatically);
		this.rlWifiNotifications = (View) this.findViewById(R.id.rlWifiNotifications);
		this.imgWifiNotifications = (ImageView) this.findViewById(R.id.imgWifiNotifications);
		this.imgLoginAutomatically = (ImageView) this.findViewById(R.id.imgLoginAutomatically);
		this.btnUnpairComputer= (Button) this.findViewById(R.id.btnUnpairComputer);
		
		this.rlLoginAutomatically.setOnClickListener(this);
		this.rlWifiNotifications.setOnClickListener(this);
		this.imgLoginAutomatically.setOnClickListener(this);
		this.imgWifiNotifications.setOnClickListener(this);
		this.btnUnpairComputer.setOnClickListener(this);
		
	}
	
	private void setLoginAutomatically(boolean state){
		if(!state)
			this.imgLoginAutomatically.setImageResource(R.drawable.switch_off);
		else
			this.imgLoginAutomatically.setImageResource(R.drawable.switch_on);
	}
	private void setWifiLoginNotificationImg(boolean state){
		if(!state)
			this.imgWifiNotifications.setImageResource(R.drawable.switch_off);
		else
			this.imgWifiNotifications.setImageResource(R.drawable.switch_on);
	}

	@Override
	public void onClick(View view) {
		if(view==this.rlLoginAutomatically || view==this.imgLoginAutomatically)
		{
		
			// The local named pinForLogin holds the automatic-login value; if it is true, false is
			// stored and the switch is drawn off.
			boolean pinForLogin=this.wifiLoginController.loginAutomatically(this.computerID);
			this.wifiLoginController.setLoginAutomatically(this.computerID, !pinForLogin);
			this.setLoginAutomatically(!pinForLogin);
		}
		else
			if(view==this.rlWifiNotifications || view==this.imgWifiNotifications)
			{
				// This overload takes the computer ID, unlike the no-argument one used on the
				// device list screen, so the value is read and written for this computer.
				boolean wifiLoginNotifications=this.wifiLoginController.wifiLoginNotifications(this.computerID);
				this.wifiLoginController.setWifiLoginNotifications(this.computerID,!wifiLoginNotifications);
				this.setWifiLoginNotificationImg(!wifiLoginNotifications);
			}
			else
				if(view==this.btnUnpairComputer){
					Toast.makeText(this, "Pair new computer...", Toast.LENGTH_SHORT).show();
				}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both switches are refreshed on every resume from the values stored for computerID.
		this.setLoginAutomatically(this.wifiLoginController.loginAutomatically(this.computerID));
		this.setWifiLoginNotificationImg(this.wifiLoginController.wifiLoginNotifications(this.computerID));
	}

}
