/*
 * Shows one account row in a drag-to-reorder list and reports to the shared Engine whether a drag
 * moved it. init fills the app name and username as HTML, loads the icon on a new thread, shows
 * the drag handle only when Engine holds more than one account, and starts a drag when the handle
 * is pressed. onItemClear, run when a drag ends, compares this row's bound position with the
 * account position Engine recorded and sets Engine's account-reordered flag from that.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.interfaces.ItemTouchHelperViewHolder;
import com.fenvedex.saaspass.interfaces.OnStartDragListener;
import com.fenvedex.saaspass.model.Account;

public class ReorderAccountItemHolder extends RecyclerView.ViewHolder  implements ItemTouchHelperViewHolder
{

	private TextView text1;
	private TextView text2;
	private ImageView imageIcon;
	private ImageView imageSorting;
	private View item;
	private Account account;
	/**
	 * Position passed to init; onItemClear compares it with Engine's recorded account position.
	 */
	private int position;
	/**
	 * Account count read once in the constructor, so a recycled holder keeps the count from when
	 * it was created.
	 */
	private int sizeAccount;
	private Context context;
	
	public ReorderAccountItemHolder (View view, Context context)
	{
		super(view);
		this.context = context;
		item = view.findViewById(R.id.rlItem);
		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		imageIcon = (ImageView) view.findViewById(R.id.imgIcon);
		imageSorting = (ImageView) view.findViewById(R.id.imgSorting);
		
		sizeAccount = Engine.getInstance().getAccounts().size();
	}

	public void init (final Account account, final OnStartDragListener mDragStartListener, final RecyclerView.ViewHolder holder
                      , int position)

	{
		this.account = account;
		this.position = position;

		// The icon is loaded off the calling thread, and EPM-type accounts use their own icon
		// routine; the text below is set without waiting for it.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
			    if(account.getAppType().equals(AccountsType.EPM.getName()))
                    account.setIconForAccountEPM(context, imageIcon, 48);
                else account.setIconForAccount(context, imageIcon, 48);

			}
		});
		thread.start();

		text1.setText(Html.fromHtml(account.getAppName()));
		text2.setText(Html.fromHtml(account.getUsername()));

		// With zero or one account there is nothing to reorder, so the handle is hidden.
		if (sizeAccount>1)
		{
			imageSorting.setVisibility(View.VISIBLE);
		}
		else
		{
			imageSorting.setVisibility(View.GONE);
		}

		imageSorting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {


				final int action = MotionEventCompat.getActionMasked(event);

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						mDragStartListener.onStartDrag(holder);
						break;
				}


				// Returning false leaves the touch unconsumed after the drag has been requested.
				return false;
			}
		});
	}

	@Override
	public void onItemSelected() 
	{
		
		
	}

	@Override
	public void onItemClear() 
	{
		item.setBackgroundColor(Color.TRANSPARENT);
		// Equal positions clear the flag and any difference sets it; e.g. recorded 2 and bound 2
		// gives false, recorded 0 and bound 2 gives true.
		if (Engine.getInstance().getAccountItemPosition() != position)
		{
			Engine.getInstance().setIsAccountItemReordered(true);
		}
		else 
		{
			Engine.getInstance().setIsAccountItemReordered(false);
		}
		
	}
}
