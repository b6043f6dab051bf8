/*
 * Saves the main-menu order the user arranged in the sortable list. It stores the order as JSON in
 * shared preferences, flags the Engine to rebuild the main menu, shows a success dialog, and
 * relaunches ReorderMainMenuActivity with CLEAR_TOP, finishing the current instance.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.ReorderMainMenuActivity;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.widget.listview.sortable.DynamicListView;
import com.fenvedex.saaspass.widget.listview.sortable.StableArrayAdapter;

import java.util.ArrayList;

public class SaveMenuOrdering extends SuccessClick {

    private DynamicListView listMenus;
    private StableArrayAdapter menuAdapter;

    public SaveMenuOrdering(DynamicListView listMenus, StableArrayAdapter menuAdapter) {
        this.listMenus = listMenus;
        this.menuAdapter = menuAdapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clears the edit-form flag before saving.
        BaseActivity.setIsEditForms(false);
        // A shallow clone of the list is serialized, so the saved snapshot is not tied to later
        // changes in the list's structure.
        ArrayList mainMenuOrdering = (ArrayList) listMenus.getMainMenuItemList().clone();
        Gson gson = new Gson();
        String jsonMainMenuOrdering = gson.toJson(mainMenuOrdering);
        // The JSON goes under KEY_VALUE_MAIN_MENU_ORDERING in the myCustomSharedPrefs file, where
        // the menu order is persisted.
        new SPController(getActivity(), "myCustomSharedPrefs").save(
                "KEY_VALUE_MAIN_MENU_ORDERING", jsonMainMenuOrdering);
        // The flag tells the Engine that the main menu must be rebuilt from the new order.
        Engine.getInstance().setNeedToUpdateMainMenu(true);
        SuccessDialog.getInstance(getActivity(), getActivity().getString(R.string.PULL_TOREFRESH_SUCCESSFUL));
        Intent intent = new Intent(getActivity(), ReorderMainMenuActivity.class);
        // The from-main-activity extra is carried over from the current intent, defaulting to
        // false, so the reopened screen keeps the same origin.
        intent.putExtra(ReorderMainMenuActivity.EXTRA_IS_FROM_MAIN_ACTIVITY, getActivity().getIntent().getBooleanExtra(
                ReorderMainMenuActivity.EXTRA_IS_FROM_MAIN_ACTIVITY, false));

        // CLEAR_TOP removes the screens above an existing ReorderMainMenuActivity, and finish
        // closes this one, so only one copy remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
        // The transition is overridden right after finish so it applies to this change of screen.
        getActivity().overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
    }
}
