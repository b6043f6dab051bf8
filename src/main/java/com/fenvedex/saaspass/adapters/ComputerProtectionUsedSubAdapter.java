/*
 * A RecyclerView adapter that shows a plain list of strings, one protected computer name per row.
 * onCreateViewHolder inflates a row and caches its text view in ViewHolder, and onBindViewHolder
 * writes the string at that position into it.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;

import java.util.List;

public class ComputerProtectionUsedSubAdapter
		extends RecyclerView.Adapter<ComputerProtectionUsedSubAdapter.ViewHolder> {

	private Context context;
	private List<String> protectedComputersList;

	public ComputerProtectionUsedSubAdapter(Context context, List<String> protectedComputersList) {
		this.context = context;
		this.protectedComputersList = protectedComputersList;
	}

	/**
	 * Plain index lookup; an out-of-range position throws from List.get.
	 */
	public String getItem(int position) {
		return protectedComputersList.get(position);
	}

	@Override
	public int getItemCount() {
		return protectedComputersList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_used_protection_list, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.textViewComputerName.setText(protectedComputersList.get(position));
	}

	/**
	 * The id is the position itself, so ids follow a row's index rather than its content.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Looked up once per inflated row, then reused on every rebind.
		 */
		private TextView textViewComputerName;

		public ViewHolder(View itemView) {
			super(itemView);
			textViewComputerName = itemView.findViewById(R.id.title_protected_computer);
		}
	}
}
