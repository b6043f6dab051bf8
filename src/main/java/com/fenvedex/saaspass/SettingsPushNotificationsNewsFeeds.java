/*
 * Lists push notification news items passed in through the EXTRA_NOTIFICATION_LIST intent extra,
 * newest first. The list is sorted in place and handed to CustomPushNotificationAdapter, so
 * adapter positions and list indexes match in the click handler. Tapping an item of type 1 starts
 * a Connection request for its detail message; tapping any other type disables that row.
 */
package com.fenvedex.saaspass;

import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvedex.saaspass.adapters.CustomPushNotificationAdapter;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.NewsFeeds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SettingsPushNotificationsNewsFeeds extends BaseActivity {
	public static final String EXTRA_FROM_SETTINGS_PUSH_NOTIFICATION_NEWS_ACTIVITY = "EXTRA_FROM_SETTINGS_PUSH_NOTIFICATION_NEWS_ACTIVITY";
	public static final String EXTRA_NOTIFICATION_LIST = "EXTRA_NOTIFICATION_LIST";

	// list view
	private ListView listView;
	private CustomPushNotificationAdapter adapter;
	
	private ArrayList<NewsFeeds> pushNotificationList;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_notification_news);
		setTitleActionBar(this.getResources().getString(R.string.NEWS_TIT));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		listView = (ListView) findViewById(R.id.pushNotificationlistview);

			gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
			onSwipeView();
			pushNotificationList = getIntent().getParcelableArrayListExtra(EXTRA_NOTIFICATION_LIST);
			// A missing extra gives an empty list rather than null, so the sort and the adapter
			// still work.
			if (pushNotificationList == null) {
				pushNotificationList = new ArrayList<NewsFeeds>();
			}
			//Sort fetched notification List to show recent at Top
			Collections.sort(pushNotificationList, new Comparator<NewsFeeds>() {
				public int compare(NewsFeeds o1, NewsFeeds o2) {
					//inverted to change order
					return o2.getDate().compareTo(o1.getDate());
				}
			});
			
			adapter = new CustomPushNotificationAdapter(
					SettingsPushNotificationsNewsFeeds.this, R.layout.push_notification_list_item,
					pushNotificationList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (pushNotificationList.get(position).getType() == 1) {
						Connection connect = new Connection(SettingsPushNotificationsNewsFeeds.this);
						connect.showDialog(RequestType.PUSH_NOTIFICATION_GET_DETAIL_MSG);
						// Shows the request's progress dialog first, then passes the request name,
						// detail id, type as text and title as the task's string arguments, in
						// that order.
						connect.execute(RequestType.PUSH_NOTIFICATION_GET_DETAIL_MSG.name(), pushNotificationList.get(position).getDetailId().toString(), String.valueOf(pushNotificationList.get(position).getType()), pushNotificationList.get(position).getTitle());
					} else {
						// For any other type no request is sent. The tapped row view is disabled
						// and its click listener is cleared.
						v.setEnabled(false);
						v.setOnClickListener(null);
					}
				}

			});
	}

}
