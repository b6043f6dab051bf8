/*
 * Shows the given saaspassID text and forwards taps on it to onSaaspassIdClick, and taps on the
 * scan button to onScanButtonClick.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;

public class ScanOtpViewHolder extends RecyclerView.ViewHolder {
    protected TextView txtSaasPassID;
    protected View btnScanBarCode;
    private MenuScreenView menuScreenView;

    public ScanOtpViewHolder(View itemView, MenuScreenView view) {
        super(itemView);
        menuScreenView = view;
        btnScanBarCode = itemView.findViewById(R.id.btnScanBarCode);
        txtSaasPassID = itemView.findViewById(R.id.txtSaasPassID);
    }

    /**
     * The text and both listeners are set again on every bind, so a recycled holder shows the most
     * recently passed ID.
     */
    public void init(String saaspassID) {
        txtSaasPassID.setText(saaspassID);

        txtSaasPassID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onSaaspassIdClick();
            }
        });

        btnScanBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onScanButtonClick();
            }
        });
    }
}
