/*
 * Shows one computer-login row in the reorder list and keeps a per-holder stack of drops that sets
 * Engine's computer-login reordered flag. init picks the title by app type, the icon by object
 * type and com type, shows the drag handle only when Engine holds more than one computer login,
 * and starts a drag on a handle press. onItemClear pushes a drop whose position or id differs from
 * what Engine recorded and pops one when the same item lands at its recorded position; the flag
 * stays true while the stack holds anything.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.interfaces.ItemTouchHelperViewHolder;
import com.fenvedex.saaspass.interfaces.OnStartDragListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;

import java.util.ArrayList;

public class ReorderComputerLoginItemHolder extends RecyclerView.ViewHolder  implements ItemTouchHelperViewHolder
{

	private TextView text1;
	private TextView text2;
	private ImageView imageIcon;
	private ImageView imageSorting;
	private View item;
	private ComputerLogin computerLogin;
	private int position;
	/**
	 * Computer-login count read once in the constructor and reused on each bind.
	 */
	private int compLoginSize;
	/**
	 * Used as a stack whose top is at arrayPosition - 1; it belongs to this holder alone, so drops
	 * handled by other holders never change it.
	 */
	private ArrayList<ComputerLogin> reorderedItemList;
	private int arrayPosition = 0;
	private Context context;
	
	public ReorderComputerLoginItemHolder (View view, Context context)
	{
		super(view);
		this.context = context;
		item = view.findViewById(R.id.rlItem);
		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		imageIcon = (ImageView) view.findViewById(R.id.imgIcon);
		imageSorting = (ImageView) view.findViewById(R.id.imgSorting);

		compLoginSize = Engine.getInstance().getComputerLogins().size();

		reorderedItemList = new ArrayList<ComputerLogin>();
	}

	public void init (ComputerLogin computerLogin, final OnStartDragListener mDragStartListener, final RecyclerView.ViewHolder holder
			, int position)

	{
	
		this.computerLogin = computerLogin;
		this.position = position;

		text2.setText(computerLogin.getUsername());

		// Any exception while choosing the title is printed and swallowed, leaving text1 with
		// whatever text it held before.
		try
		{
			// A null app type and a domain type both show the computer name; only types
			// AccountsType treats as non-domain show the app name.
			if(computerLogin.getAppType()==null)
				text1.setText(computerLogin.getComputerName());
			else if (AccountsType.isNonDomainComputerLogin(computerLogin.getAppType()))
				text1.setText(computerLogin.getAppName());
			else
				text1.setText(computerLogin.getComputerName());
		}catch (Exception e){e.printStackTrace();}

		if (compLoginSize>1)
		{
			imageSorting.setVisibility(View.VISIBLE);
		}
		else
		{
			imageSorting.setVisibility(View.GONE);
		}


		String comType = computerLogin.getComType();

		// Authenticators get a platform icon only for WINDOWS or MAC com types; Accounts set their
		// own icon on the calling thread rather than a new one.
		if(computerLogin instanceof Authenticator)
		{
			if(comType!=null&&comType.equals(com.fenvedex.saaspass.enums.ComputerLogin.WINDOWS.name()))
				imageIcon.setImageResource(R.drawable.icon_win);
			else if(comType!=null&&comType.equals(com.fenvedex.saaspass.enums.ComputerLogin.MAC.name()))
				imageIcon.setImageResource(R.drawable.icon_mac);
		}
		else if(computerLogin instanceof Account)
		{
			((Account)computerLogin).setIconForAccount(context, imageIcon, 48);
		}



		// Runs after the type branch, so a WINDOWS or MAC com type replaces whatever icon was set
		// above; any other com type keeps it.
		if(comType!=null&&comType.equals(com.fenvedex.saaspass.enums.ComputerLogin.WINDOWS.name()))
			imageIcon.setImageResource(R.drawable.icon_win);
		else if(comType!=null&&comType.equals(com.fenvedex.saaspass.enums.ComputerLogin.MAC.name()))
			imageIcon.setImageResource(R.drawable.icon_mac);

		imageSorting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {


				final int action = MotionEventCompat.getActionMasked(event);

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						mDragStartListener.onStartDrag(holder);
						break;
				}


				// The touch is left unconsumed after the drag starts on ACTION_DOWN.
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

		// Same item dropped back at its recorded position undoes the last recorded move
		if ((Engine.getInstance().getCompLoginItemPosition() != position) || (Engine.getInstance().getCompLoginId() != computerLogin.getId()))
		{
			// Records this item's id in Engine and pushes it; e.g. with an empty stack the item
			// goes to index 0 and arrayPosition becomes 1.
			Engine.getInstance().setCompLoginId (computerLogin.getId());
			reorderedItemList.add(arrayPosition,computerLogin);
			arrayPosition++;
		}
		else if (arrayPosition > 0)
		{
			--arrayPosition;
			reorderedItemList.remove(arrayPosition);
		}


		// The list is created in the constructor, so the flag depends only on its size: any pushed
		// drop not yet popped keeps it true.
		if     (reorderedItemList!=null && reorderedItemList.size()>0)
		{
			Engine.getInstance().setIsCompLoginItemReordered(true);
		}
		else
		{
			Engine.getInstance().setIsCompLoginItemReordered(false);

		}

	}
}
