/*
 * Covers three settings flows in one run. First it drags the first menu section below the second
 * and checks that the main menu follows. Next it re-saves a stored order that names sections the
 * user lacks and checks that the order is unchanged. Last it chooses the scanner as the launch
 * screen, so the next launch goes PIN first, then the capture screen. The drag is made of raw
 * MotionEvents with main-looper idling, and position finds a section header's adapter index by
 * binding rows one at a time.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders.MainMenuTitleHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AuthenticatorTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.PassManagerTitleViewHolder;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.MenuItemType;
import com.fenvedex.saaspass.model.MainMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Main menu order and default launch screen (job 52): Settings › Customize main menu › Main menu lets the user drag
 * a section above another and save, and the main menu then shows the sections in that order; Settings › Default
 * launch screen (shown on a device with a back camera) set to the scanner makes the next launch open the scanner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsMenuTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void reorderMenuAndDefaultLaunchScreen() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera index 0 facing back makes one back camera known before the harness starts the
		// app.
		ShadowCamera.addCameraInfo(0, back);
		harness = new AppHarness();
		harness.firstRun();
		Activity menu = harness.unlock();
		// the walkthrough over the first menus is closed first: till then the menu keeps its first order
		android.app.DialogFragment walkthrough = (android.app.DialogFragment) menu.getFragmentManager().findFragmentByTag("explanation_dialog");
		walkthrough.getDialog().findViewById(R.id.button_explanation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Before any change, the password manager section is above the authenticators.
		assertTrue(position(PassManagerTitleViewHolder.class) < position(AuthenticatorTitleViewHolder.class));

		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_CUSTOMIZE_MAINMENU));
		harness.await(ReorderMainMenuActivity.class);
		harness.clickMenuRow(MainMenuTitleHolder.class, null);
		SettingsCustomMenuActivity custom = (SettingsCustomMenuActivity) harness.await(SettingsCustomMenuActivity.class);
		// the first section (password manager) is held, then dragged over the second (authenticators)
		ListView sections = custom.findViewById(R.id.listMenus);
		// Rows are taken by child index, so these are the first two visible sections.
		View first = sections.getChildAt(0);
		View second = sections.getChildAt(1);
		float x = sections.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		// Touches run down the list's middle; ACTION_DOWN at the first row's centre starts the
		// hold.
		sections.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f, 0));
		// One second of looper time passes with the finger down, longer than a long press, so
		// dragging can begin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int step = 1; step <= 4; step++) {
			// Four moves each step a quarter of the gap between the rows' tops; for example, tops
			// 0 and 100 with height 100 give y = 75, 100, 125, 150, ending on the second row's
			// centre.
			float y = first.getTop() + first.getHeight() / 2f + step * (second.getTop() - first.getTop()) / 4f;
			sections.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Releasing over the second row drops the first section there.
		sections.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x,
				second.getTop() + second.getHeight() / 2f, 0));
		// The first save leaves the section order screen, and the second returns to the main menu.
		harness.click(R.id.bt_save);
		harness.await(ReorderMainMenuActivity.class);
		harness.click(R.id.bt_save);
		harness.await(MenuScreenActivity.class);
		assertTrue(position(AuthenticatorTitleViewHolder.class) < position(PassManagerTitleViewHolder.class));

		// a stored order with Shared Accounts first and Company Apps last (the user has neither) is saved as it was
		ArrayList<MainMenu> stored = Engine.getInstance().getMenuOrdering(harness.app);
		// Sort key 0 for shared accounts, 2 for company apps and 1 for the rest; List.sort is
		// stable, so the rest keep their relative order.
		stored.sort(Comparator.comparingInt(section -> section.getMenuItemType() == MenuItemType.SHARED_ACCOUNTS ? 0
				: section.getMenuItemType() == MenuItemType.APPLICATIONS ? 2 : 1));
		// Written straight into storage without going through the screens, so the next save starts
		// from this order.
		Engine.getInstance().setMenuOrdering(harness.app, stored);
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_CUSTOMIZE_MAINMENU));
		harness.await(ReorderMainMenuActivity.class);
		harness.clickMenuRow(MainMenuTitleHolder.class, null);
		harness.await(SettingsCustomMenuActivity.class);
		// Saving without moving anything must keep the stored order as it was.
		harness.click(R.id.bt_save);
		harness.await(ReorderMainMenuActivity.class);
		// Compared by getType strings only, so other fields of MainMenu are not checked.
		assertEquals(types(stored), types(Engine.getInstance().getMenuOrdering(harness.app)));
		harness.click(R.id.bt_save);
		harness.await(MenuScreenActivity.class);

		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_DEFAULT_LAUNCH_SCREEN));
		harness.await(SettingsDefaultLaunchActivity.class);
		// Chooses the scanner; the effect is seen on the next launch, not on this screen.
		harness.click(R.id.layout_scan_default);
		// closeAll followed by launch starts the app again, so the PIN screen comes first, then
		// the chosen launch screen.
		harness.closeAll();
		harness.launch();
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		harness.await(CaptureActivity.class);
	}

	private static List<String> types(List<MainMenu> sections) {
		return sections.stream().map(MainMenu::getType).collect(Collectors.toList());
	}

	/** The adapter position of the main menu's first row whose holder is of holderType. */
	private int position(Class<?> holderType) {
		// Rows are bound one at a time: scroll, idle, then measure and lay out at the current
		// size, so the holder for that position can be found.
		RecyclerView list = harness.top().findViewById(R.id.recyclerView);
		for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
			list.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			if (holderType.isInstance(list.findViewHolderForAdapterPosition(position))) {
				return position;
			}
		}
		// Reached only when no row of the whole adapter has a holder of that type.
		throw new AssertionError("no menu row " + holderType.getSimpleName());
	}
}
