/*
 * Renders the user's devices as rows for push login, recycling each row through a holder kept in
 * the view tag. Each row shows the device name, with a leading asterisk when its device ID matches
 * the client ID obtained with the engine's key. If the device OS supports push login, the row
 * shows an on/off switch image that reflects whether push notifications are allowed. Otherwise it
 * shows a not-supported label.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.PushLoginEnum;
import com.fenvedex.saaspass.model.UserDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceForPushLoginAdapter extends ArrayAdapter<UserDevice>{

	private final Context context;
	private List<UserDevice> devicesList;
	
    private final LayoutInflater inflater;
    	
	public DeviceForPushLoginAdapter(Context context, int textViewResourceId, List<UserDevice> objects) {
		super(context, textViewResourceId, objects);
		 this.context = context;
		 this.devicesList = objects;
		 // A null list is replaced by an empty one for this adapter's own lookups; the superclass
		 // still receives the argument as given.
		 if (this.devicesList == null) {
			 this.devicesList = new ArrayList<UserDevice>();
		 }
		 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		UserDevice ud = devicesList.get(position);
		final DeviceHolder holder;
		
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.push_login_devices_item, parent, false);
			holder = new DeviceHolder();
			holder.deviceName = (TextView) view.findViewById(R.id.deviceName);
			holder.notSupported = (TextView) view.findViewById(R.id.notSupportedDevice);
			holder.pushSwitch = (ImageView) view.findViewById(R.id.imgLoginDeviceSwitch);
			view.setTag(holder);
		} else {
			holder = (DeviceHolder) view.getTag();
		}
		
		// The client ID is rebuilt from the key on every bind. A row whose device ID equals it is
		// shown as, for example, "*Phone".
		byte [] bkey = Engine.getInstance().getBkey();
		String deviceId = new String(FenveDexService.getInstance(context).getClientid(bkey));
		if (ud.getDeviceID().equals(deviceId)) {
			holder.deviceName.setText("*"+ ud.getDeviceName());
		} else {
			holder.deviceName.setText(ud.getDeviceName());
		}
		
		// Each branch sets the visibility of both views, because a recycled row may still carry
		// the state of a different device.
		boolean isSupported = PushLoginEnum.ifPushLoginSupport(ud.getDeviceOs());
		if (isSupported) {
			holder.pushSwitch.setVisibility(View.VISIBLE);
			holder.notSupported.setVisibility(View.GONE);
			if (ud.getAllowPushNotification()) {
				holder.pushSwitch.setImageResource(R.drawable.switch_on);
			} else {
				holder.pushSwitch.setImageResource(R.drawable.switch_off);
			}
		} else {
			holder.pushSwitch.setVisibility(View.GONE);
			holder.notSupported.setVisibility(View.VISIBLE);
		}		
        return view;
	}

	private class DeviceHolder {
		TextView deviceName;
		TextView notSupported;
		ImageView pushSwitch;
	}

}
