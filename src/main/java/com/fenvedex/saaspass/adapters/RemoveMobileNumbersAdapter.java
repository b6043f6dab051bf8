/*
 * Lists phone numbers in rows that may carry a delete button and a recovery marker. Whether those
 * show depends on each Phone's allow-delete and used-for-recovery flags. Pressing delete loads the
 * verified phones, records the index on the Engine instance and hands the phone to the hosting
 * activity. It then opens a warning dialog whose text depends on the phone's recovery status and
 * the list size. Every dialog uses the same confirm handler. removePhoneNumber drops the row
 * afterwards and resizes the list.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsRemoveDataActivity;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.RemovePhoneNumberOnPositiveClick;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.util.Utility;

import java.util.List;

public class RemoveMobileNumbersAdapter extends ArrayAdapter<Phone> {

    private final LayoutInflater inflater;
    private Context context;
    private Activity activity;
    private ListView listView;
    /**
     * Backing list shared with the ArrayAdapter superclass; its size also decides which warning
     * text a recovery number gets.
     */
    private List<Phone> phoneList;

    public RemoveMobileNumbersAdapter(final Context context, Activity activity, int resourceId,
                                      List<Phone> phoneList, ListView listView) {
        super(context, resourceId, phoneList);
        this.context = context;
        this.phoneList = phoneList;
        this.activity = activity;
        this.listView = listView;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Phone dataPhone = phoneList.get(position);
        RemoveMobileNumbersHolder holder;

        // New rows are inflated once and their three child views cached in a holder stored as the
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_remove_list_item, parent, false);
            holder = new RemoveMobileNumbersHolder();

            holder.txtPhoneNumber = (TextView) convertView.findViewById(R.id.text1);
            holder.imgRemovePhone = (ImageView) convertView.findViewById(R.id.img1);
            holder.imgRecovery = (ImageView) convertView.findViewById(R.id.imgRecoveryStatus);


            convertView.setTag(holder);
        } else {
            holder = (RemoveMobileNumbersHolder) convertView.getTag();
        }

        holder.txtPhoneNumber.setText(dataPhone.getPhoneNumber());

        // Both visibility states are set explicitly because a recycled row may still carry the
        // state of the phone it showed before.
        if (!dataPhone.isAllowDelete()) {
            holder.imgRemovePhone.setVisibility(View.GONE);
        } else {
            holder.imgRemovePhone.setVisibility(View.VISIBLE);
        }

        // Recovery icon follows the same rule, so a row moved from a recovery number to a plain
        // one loses the icon.
        if (dataPhone.isUsedForRecovery()) {
            holder.imgRecovery.setVisibility(View.VISIBLE);
        } else {
            holder.imgRecovery.setVisibility(View.GONE);
        }

        holder.imgRemovePhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DBController.getAllVerifiedPhones(context.getApplicationContext());
                // Index goes onto the Engine singleton; the next line casts the activity, so this
                // adapter works only inside SettingsRemoveDataActivity and any other host throws
                // ClassCastException on click.
                Engine.getInstance().setDataPosition(position);
                ((SettingsRemoveDataActivity) activity).setPhone(dataPhone);
                // Three warnings are possible: a recovery number in a list of 2 or more gets the
                // recovery text, a recovery number alone in the list (size 1) gets the
                // only-verified text, and a non-recovery number gets the plain delete text.
                if (dataPhone.isUsedForRecovery()) {
                    if (phoneList.size() > 1) {
                        WarningDialog dialog = WarningDialog.getInstance(
                                context.getString(R.string.REMOVE_DATA_WARNING_TIT),
                                context.getString(R.string.MOBILE_NUMBER_CONFIRM_DELETE_RECOVERYNUMBER_DIALOG_TEXT));
                        // Confirm handler takes no arguments, unlike the other remove adapters;
                        // the phone is handed over through the activity and the index through
                        // Engine.
                        dialog.setOnPositiveClick(new RemovePhoneNumberOnPositiveClick());
                        DialogControler.showDialog(activity, dialog);
                    } else {
                        WarningDialog dialog = WarningDialog.getInstance(
                                context.getString(R.string.REMOVE_DATA_WARNING_TIT),
                                context.getString(R.string.MOBILE_NUMBER_CONFIRM_DELETE_RECOVERYNUMBER_ONLYVERIFIED_DIALOG_TEXT));
                        dialog.setOnPositiveClick(new RemovePhoneNumberOnPositiveClick());
                        DialogControler.showDialog(activity, dialog);
                    }
                } else {
                    WarningDialog dialog = WarningDialog.getInstance(
                            context.getString(R.string.REMOVE_DATA_WARNING_TIT),
                            context.getString(R.string.CONFIRM_DELETE_MOBILE_NUMBER_TEXT));
                    dialog.setOnPositiveClick(new RemovePhoneNumberOnPositiveClick());
                    DialogControler.showDialog(activity, dialog);
                }
            }
        });

        return convertView;

    }


    /**
     * Index must be in range for List.remove; the height update comes before notifyDataSetChanged
     * so the ListView is resized for one fewer row.
     */
    public void removePhoneNumber(int position) {
        phoneList.remove(position);
        Utility.setListViewHeightBasedOnChildren(listView);
        notifyDataSetChanged();
    }

    private class RemoveMobileNumbersHolder {
        TextView txtPhoneNumber;
        ImageView imgRemovePhone;
        ImageView imgRecovery;
    }

}
