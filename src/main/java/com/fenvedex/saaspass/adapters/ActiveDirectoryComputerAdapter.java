/*
 * Adapts a list of Active Directory computers into rows, each showing the name, a default marker
 * and a remove button. Every list handed in is sorted in place by name with any default computer
 * moved to the top, and the ListView is given a fixed height that fits every row, so it never
 * scrolls itself. Tapping a row sets or clears the default and writes it to the database. The
 * remove button deletes the entry from the database and the list. Every change calls saveState
 * before notifyDataSetChanged and animateNewState after it, so rows slide from their old screen
 * positions to their new ones.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Custom List Adapter for Active Directory Computer object
 * 
 */
public final class ActiveDirectoryComputerAdapter extends ArrayAdapter<ActiveDirectoryComputer>{
	private final Context context;
	private final ListView listView;
	private final int layoutResourceId;
	private List<ActiveDirectoryComputer> data = null;
    /**
     * Maps each computer's row ID to the pixel top its row had before the last change; rows
     * sharing an ID overwrite each other.
     */
    private final HashMap<Integer, Integer> mSavedState = new HashMap<Integer, Integer>();
    private final Interpolator mInterpolator = new DecelerateInterpolator();

    /**
	 * Constructor
	 * @param context
	 * @param layoutResourceId
	 * @param data
	 * @param listView
	 */
	public ActiveDirectoryComputerAdapter(Context context,
			int layoutResourceId, List<ActiveDirectoryComputer> data, ListView listView) {
		// The context is later cast to Activity for inflation and dialogs, so it must be an
		// Activity; the list passed in is sorted in place, so the caller's list is reordered too.
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = sortListData(data);
		this.listView = listView;

		// With scrolling disabled and the height set to fit every item, the list expands to show
		// all rows inside its parent LinearLayout.
		listView.setScrollContainer(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getListHeight(data.size()));
		listView.setLayoutParams(params);
	}
    
    /**
     * Refresh list view when changed
     * @param computers
     */
    public void refreshView(List<ActiveDirectoryComputer> computers) {
        // The adapter reads only data from here on, because getCount and getView both use it
        // rather than the list given to the superclass.
        data = sortListData(computers);

        saveState();
        notifyDataSetChanged();
        animateNewState();
    }

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View row = convertView;
		ADComputerHolder holder = null;
		// Read before the branch so that both fresh and recycled rows bind the computer at the
		// current position.
		ActiveDirectoryComputer adComputer = data.get(position);
		
	    if(row == null) {
	        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	        row = inflater.inflate(layoutResourceId, parent, false);
	        holder = new ADComputerHolder();
	        holder.adItemText = (TextView)row.findViewById(R.id.adItemText);
	        holder.imgIsDefault = (ImageView)row.findViewById(R.id.imgIsDefault);
	        holder.item = (RelativeLayout)row.findViewById(R.id.rlADComputerItem);
	        holder.btnADRemove = (RelativeLayout) row.findViewById(R.id.btnADRemove);
	       
	        // Listeners are attached only when a row is inflated; they read the position from the
	        // view tag set at the end of getView, so a recycled row acts on whatever it currently
	        // shows.
	        holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag(R.id.rlADComputerItem);
                    Engine.getInstance().setActiveDirectoryComputer(data.get(position));

					// Tapping the current default clears it, and the list then falls back to plain
					// name order.
					if(data.get(position).isDefault()){
						data.get(position).setDefault(false);
						SuccessDialog.getInstance((Activity) context, context.getString(R.string.AC_REMOVE_DEFAULT_COMPUTER_SUCCESS_MSG, Engine.getInstance().getActiveDirectoryComputer().getComputerName()));
						data.get(position).writeToDB(context);
					}
					else {
						//remove default from old
						data.get(0).setDefault(false);
						//set default new
						data.get(position).setDefault(true);
						
						data.get(0).writeToDB(context);
						data.get(position).writeToDB(context);
						SuccessDialog.getInstance((Activity) context, context.getString(R.string.AC_SET_DEFAULT_COMPUTER_SUCCESS_MSG, Engine.getInstance().getActiveDirectoryComputer().getComputerName()));
					}
					
					// The new default then moves to the top, e.g. names [A*, B, C] with C tapped
					// become [C*, A, B].
					ReorderAndAnimate(position);
				}
	        	
	        });
	        
	        holder.btnADRemove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag(R.id.btnADRemove);
                    Engine.getInstance().setActiveDirectoryComputer(data.get(position));

					// Positions must be captured before the removal, while indices still match the
					// rows on screen.
					saveState();
					
					data.get(position).removeFromDB(context);
					data.remove(position);
					
	                notifyDataSetChanged();
	                animateNewState();
	                
	                // The name shown comes from the computer stored in Engine before removal, so
	                // it is still available after the list entry is gone.
	                SuccessDialog.getInstance((Activity) context, context.getString(R.string.AC_DELETE_COMPUTER_SUCCESS_MSG, Engine.getInstance().getActiveDirectoryComputer().getComputerName()));
				}
			});
	        
	        holder.adItemText.setText(adComputer.getComputerName());
	        if(adComputer.isDefault()){
	        	holder.imgIsDefault.setVisibility(View.VISIBLE);
	        	holder.item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_dialog_button));
	        	holder.btnADRemove.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_dialog_button));
	        }
	        else {
	        	holder.imgIsDefault.setVisibility(View.GONE);
	        	holder.item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customm_button_secondary));
	        	holder.btnADRemove.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customm_button_secondary));
	        }
	        
	        row.setTag(holder);
	    }
	    else {
	        holder = (ADComputerHolder)row.getTag();
	        holder.adItemText.setText(adComputer.getComputerName());
	        if(adComputer.isDefault()){
	        	holder.imgIsDefault.setVisibility(View.VISIBLE);
	        	holder.item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_dialog_button));
	        	holder.btnADRemove.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_dialog_button));
	        }
	        else {
	        	holder.imgIsDefault.setVisibility(View.GONE);
	        	holder.item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customm_button_secondary));
	        	holder.btnADRemove.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.customm_button_secondary));
	        }
	    }
	    
	    // Refreshed on every bind so click handlers always see the row's present index.
	    holder.item.setTag(R.id.rlADComputerItem, position);
	    holder.btnADRemove.setTag(R.id.btnADRemove, position);
		return row;
	}


	/**
	 * Computer Holder
	 */
	private static class ADComputerHolder {
		/**
		 * Cached child views, looked up once per inflated row and reused when the row is recycled.
		 */
		TextView adItemText;
		ImageView imgIsDefault;
		RelativeLayout item;
		RelativeLayout btnADRemove;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Re-sort the list and animate the rows to their new positions
	 * @param position
	 */
    private void ReorderAndAnimate(int position) {
        // Only the default flag changed, so re-sorting the same list is enough to move the row.
        saveState();

        data = sortListData(data);

        notifyDataSetChanged();
        animateNewState();
    }

	/**
	 * Sort computers by name with the default computer first
	 * @param computers
	 * @return the sorted list
	 */
    private List<ActiveDirectoryComputer> sortListData(List<ActiveDirectoryComputer> computers) {
		// Sort computer names A-Z
        Collections.sort(computers, new Comparator<ActiveDirectoryComputer>() {
            @Override
            public int compare(ActiveDirectoryComputer object1, ActiveDirectoryComputer object2) {
                // Casting and comparing with String.compareTo is case-sensitive, so "B" sorts
                // before "a"; a null name throws a NullPointerException.
                return ((String) object1.getComputerName()).compareTo((String) object2.getComputerName());
            }
        });
        
        // Move default computer to the top
        for (int i=0; i<computers.size(); i++) {
        	// Each default found is removed and reinserted at index 0; with several defaults, the
        	// one found last ends up first.
        	if (computers.get(i).isDefault()){
        		ActiveDirectoryComputer computer = computers.remove(i);
                computers.add(0, computer);    
        	}
        }
        
        return computers;
	}


	/**
	 * Save state of list
	 */
    private void saveState() {
        // Rows on screen record their real top. Rows above the viewport get a top half a
        // list-height above it, and rows below get one half a list-height under it, so they appear
        // to slide in from outside.
        mSavedState.clear(); //Make some space for the new state
        ListView listView = this.listView;
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        //save location of what is already visible
        for (int i=0; i<data.size(); ++i) {
            if(i>=firstVisiblePos && i<=lastVisiblePos){
                int top = listView.getChildAt(i - firstVisiblePos).getTop();
                int id = data.get(i).getRowID();
                mSavedState.put(id, top);

            } else {
                //place non-visible items just outside the list bounds
                if(i < firstVisiblePos){
                    int newTop = listView.getTop()-(listView.getHeight()/2);
                    int id = data.get(i).getRowID();
                    mSavedState.put(id, newTop);
                } else if( i > lastVisiblePos){
                    int newTop = listView.getBottom()+(listView.getHeight()/2);
                    int id = data.get(i).getRowID();
                    mSavedState.put(id, newTop);
                }
            }
        }
        // Children are matched to data by offset from the first visible position, which assumes
        // the child count does not run past the end of data.
        for (int i=0; i<listView.getChildCount(); ++i) {
            int top = listView.getChildAt(i).getTop();
            int id = data.get(firstVisiblePos + i).getRowID();
            mSavedState.put(id, top);
        }
    }


	/**
	 * Animate visible rows from their saved positions and resize the list
	 */
    private void animateNewState(){
        ListView listView = this.listView;
        int firstVisiblePos = listView.getFirstVisiblePosition();
        listView.getLastVisiblePosition();
        //iterate over visible items
        int count = data.size();
        // Limits the loop to min(rows in data, child views), so it never indexes past either.
        if (listView.getChildCount() < data.size()) count = listView.getChildCount();
        for (int i=0; i<count; ++i) {
            int id = data.get(firstVisiblePos + i).getRowID();
            if (mSavedState.containsKey(id)){
                View view = listView.getChildAt(i);
                //get last saved location
                int savedTop = mSavedState.get(id);
                //calculate the location offset
                int top = view.getTop();
                // If a row was at top 120 and now sits at 0, delta is -120. The animation then
                // starts 120 px lower, at its old place, and eases to 0 over 333 ms.
                int delta = top - savedTop;
                TranslateAnimation animation = new TranslateAnimation(0, 0, -delta, 0);
                animation.setInterpolator(mInterpolator);
                animation.setDuration(333);
                //start the animation
                view.startAnimation(animation);
            }
        }
        // set the list height to adjust to the list items
		listView.setScrollContainer(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getListHeight(data.size()));
		listView.setLayoutParams(params);
    }
    
	/**
	 * Get List Height
	 * @param count
	 * @return
	 */
	private int getListHeight(int count) {
		// Height is count × (item height + bottom margin) + one top margin. For example, 3 items
		// with 48 px height, 8 px bottom and 8 px top give 3 × 56 + 8 = 176 px; zero items give
		// just the top margin.
		return (count) * (context.getResources().
				getDimensionPixelSize(R.dimen.global_list_item_height) + 
				context.getResources().
				getDimensionPixelSize(R.dimen.global_control_marginBottom)) + 
				context.getResources().
				getDimensionPixelSize(R.dimen.global_control_marginTop);
	}
}
