/*
 * Shows the Wi-Fi login settings screen: a list of stored devices loaded from the database, plus
 * two on/off switches whose values are read and written through WIFILoginController. onCreate
 * builds the controller before init wires the views. onResume redraws both switch images from the
 * controller each time the screen returns. Tapping a switch row or its image reads the current
 * value, stores the inverse and redraws; tapping a device opens WiFiLoginComputerActivity with
 * that device's ID.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvedex.saaspass.adapters.DeviceForWifiLoginAdapter;
import com.fenvedex.saaspass.controlers.WIFILoginController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.UserDevice;
import com.fenvedex.saaspass.util.Utility;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.util.List;

public class WiFiLoginActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv;
	/**
	 * The same list instance is given to the adapter and to the item click handler, so a clicked
	 * row position indexes straight into it.
	 */
	private List<UserDevice> devicesList;
	private RelativeLayout rlAskPinForPushLogin;
	private View rlWifiNotifications;
	private ImageView imgAskPinForPushLogin, imgWifiNotifications;
	private Button btnPairNewComputer;
	private DeviceForWifiLoginAdapter adapter;
	private WIFILoginController wifiLoginController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_login_activity);
		setTitleActionBar(getString(R.string.WIFI_LOGIN_TIT));
		ChatCtrl.setContext(this);
		// Created before init because onClick and onResume both call into the controller.
		this.wifiLoginController = new WIFILoginController(this);
		init();
	}

	private void init() {
		this.lv = (ListView) this.findViewById(R.id.lvDevices);
		this.rlAskPinForPushLogin = (RelativeLayout) this.findViewById(R.id.rlAskPinForPushLogin);
		this.rlWifiNotifications = (View) this.findViewById(R.id.rlWifiNotifications);
		this.imgWifiNotifications = (ImageView) this.findViewById(R.id.imgWifiNotifications);
		this.imgAskPinForPushLogin = (ImageView) this.findViewById(R.id.imgAskPinForPushLogin);
		this.btnPairNewComputer= (Button) this.findViewById(R.id.btnPairNewComputer);
		this.devicesList=DBController.getAllDevices(this.getApplicationContext());
		this.rlAskPinForPushLogin.setOnClickListener(this);
		this.btnPairNewComputer.setOnClickListener(this);
		this.rlWifiNotifications.setOnClickListener(this);
		// The row and its switch image both register this listener, so a tap on either toggles the
		// same setting.
		this.imgAskPinForPushLogin.setOnClickListener(this);
		this.imgWifiNotifications.setOnClickListener(this);
		adapter=new DeviceForWifiLoginAdapter(this.getApplicationContext(), R.layout.push_login_devices_item,this.devicesList);
		lv.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(lv);
		adapter.notifyDataSetChanged();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deviceManagePushLogin(position,WiFiLoginActivity.this.devicesList);
			}
		});
	}
	
	/**
	 * A false state shows the switch_off drawable and a true state shows switch_on; the toggle
	 * below calls this only after storing the new value.
	 */
	private void setAskForPinImg(boolean state){
		if(!state)
			this.imgAskPinForPushLogin.setImageResource(R.drawable.switch_off);
		else
			this.imgAskPinForPushLogin.setImageResource(R.drawable.switch_on);
	}
	private void setWifiLoginNotificationImg(boolean state){
		if(!state)
			this.imgWifiNotifications.setImageResource(R.drawable.switch_off);
		else
			this.imgWifiNotifications.setImageResource(R.drawable.switch_on);
	}

	@Override
	public void onClick(View view) {
		// Views are matched by reference against the stored fields, so only views found in init
		// reach a branch.
		if(view==this.rlAskPinForPushLogin || view==this.imgAskPinForPushLogin)
		{
			// For example, if the stored value is true, false is written and the image switches to
			// off.
			boolean pinForLogin=this.wifiLoginController.askPinForLogin();
			this.wifiLoginController.setAskPinForLogin(!pinForLogin);
			this.setAskForPinImg(!pinForLogin);
		}
		else
			if(view==this.rlWifiNotifications || view==this.imgWifiNotifications)
			{
				boolean wifiLoginNotifications=this.wifiLoginController.wifiLoginNotifications();
				this.wifiLoginController.setWifiLoginNotifications(!wifiLoginNotifications);
				this.setWifiLoginNotificationImg(!wifiLoginNotifications);
			}
			else
				if(view==this.btnPairNewComputer){
					// This branch only shows a short toast; no other screen is started here.
					Toast.makeText(this, "Pair new computer...", Toast.LENGTH_SHORT).show();
				}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redrawn on every resume, so the images match the stored values even when they changed
		// while this screen was hidden.
		this.setAskForPinImg(this.wifiLoginController.askPinForLogin());
		this.setWifiLoginNotificationImg(this.wifiLoginController.wifiLoginNotifications());
	}
	
	/**
	 * The position comes from the list click, and it stays within range because the adapter was
	 * built from this same list.
	 */
	private void deviceManagePushLogin(int position, List<UserDevice> devicesList2) {
		
		Intent intent = new Intent(this,WiFiLoginComputerActivity.class);
		intent.putExtra(WiFiLoginComputerActivity.EXTRA_COMPUTER_ID, devicesList2.get(position).getDeviceID());
		startActivity(intent);
		// Called after startActivity so the slide animation applies to this transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
