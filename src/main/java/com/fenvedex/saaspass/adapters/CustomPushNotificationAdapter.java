/*
 * Shows news feed items as rows with a title, a short message and a date built from the item's
 * time value. Type 1 rows show a next arrow and every other type hides it; the text is filled the
 * same way in both cases.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.NewsFeeds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomPushNotificationAdapter extends ArrayAdapter<NewsFeeds> {

  private final Context context;
  private final ArrayList<NewsFeeds> pushNotificationList;
  private final LayoutInflater inflater;

  public CustomPushNotificationAdapter(Context context, int resource,
      ArrayList<NewsFeeds> pushNotificationList) {
    super(context, resource, pushNotificationList);
    this.context = context;
    this.pushNotificationList = pushNotificationList;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // A new row is inflated on every call; convertView is ignored.
    View rowView = inflater.inflate(R.layout.push_notification_list_item, parent, false);

    TextView thisDate = (TextView) rowView.findViewById(R.id.txtThisDate);
    ImageView imgNext = (ImageView) rowView.findViewById(R.id.img_next);
    TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
    TextView txtMsg = (TextView) rowView.findViewById(R.id.txtMsg);

    // getDate is read as milliseconds since the epoch and formatted in the device's default time
    // zone as a two-digit day and month, then a four-digit year, separated by dots.
    Date resultdate = new Date(this.pushNotificationList.get(position).getDate());
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    String date = sdf.format(resultdate);

    // Type 1 is the only type that shows the arrow; type 0, 2 or any other value hides it.
    if (this.pushNotificationList.get(position).getType() == 1) {
      imgNext.setVisibility(View.VISIBLE);
      imgNext.setImageResource(R.drawable.next_item);

      txtTitle.setText(this.pushNotificationList.get(position).getTitle());
      txtMsg.setText(this.pushNotificationList.get(position).getShortMessage());
      thisDate.setText(date);
    } else {
      imgNext.setVisibility(View.GONE);
      txtTitle.setText(this.pushNotificationList.get(position).getTitle());
      txtMsg.setText(this.pushNotificationList.get(position).getShortMessage());
      thisDate.setText(date);
    }

    return rowView;
  }
}
