/*
 * Checks that every layout resource inflates and that a few real screens show their content.
 * everyLayoutInflates activates the engine, builds an AppCompat activity under the app's theme and
 * walks R.layout's public fields by reflection, inflating each id. isMerge reads a layout's root
 * tag to decide whether it must join a parent. Failures are collected with their deepest cause and
 * reported in one assertion, so one broken layout does not hide the rest. screensShowTheirContent
 * opens screens through show and uses rawFormats to walk their view trees for text that still
 * holds a format.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvedex.saaspass.enums.BLEListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of R.layout inflates under the app's theme. The inflater is an AppCompat activity's,
 * as in the app: screens that hold fragments by a fragment tag need a FragmentActivity to host them,
 * and an activated engine with its data base.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		// Fragments held by a fragment tag read the data base and the account their screen is opened with.
		LocalActivation.activate(RuntimeEnvironment.getApplication(), "1234");
		// The account extra is an empty JSON object, so screens that read it get parseable input
		// instead of a missing extra.
		Intent intent = new Intent().putExtra("extra_account", "{}");
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class, intent);
		AppCompatActivity activity = controller.get();
		// A theme of 0 means the manifest's application sets none; the AppCompat fallback keeps
		// AppCompat widgets inflatable, and it is set before create() because the window reads its
		// theme on creation.
		int theme = activity.getApplicationInfo().theme;
		activity.setTheme(theme != 0 ? theme : R.style.Theme_AppCompat_Light_NoActionBar);
		controller.create();
		LayoutInflater inflater = activity.getLayoutInflater();
		// With attachToRoot false this parent only supplies the root's LayoutParams and stays
		// empty, so one instance serves every layout.
		FrameLayout parent = new FrameLayout(activity);

		List<String> failed = new ArrayList<>();
		// Each public static int of R.layout is a layout id; getInt(null) works because the fields
		// are static.
		for (Field field : R.layout.class.getFields()) {
			try {
				int id = field.getInt(null);
				if (isMerge(activity, id)) {
					// a merge layout only inflates into a parent it joins
					inflater.inflate(id, new FrameLayout(activity), true);
				} else {
					// The root gets LayoutParams from parent but is not added to it.
					inflater.inflate(id, parent, false);
				}
			} catch (Throwable t) {
				// InflateException wraps the real failure, so the chain is followed to its last
				// cause, the one that names the broken view or attribute.
				Throwable cause = t;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(field.getName() + ": " + cause);
			}
		}
		// Each failure is one "name: cause" line in the message.
		assertTrue("layouts that do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
	}

	/**
	 * What a user sees on the screens whose layouts hid their content or showed format text: the generated
	 * password, the "+" the recovery number's prefix starts with (the number may be typed before a country is
	 * chosen), labels and hints with no "%1$s" left, the trusted devices' hint below the action bar, a login item's
	 * password labelled as a password (not a computer's) and a search hint on the service chooser.
	 */
	@Test
	public void screensShowTheirContent() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Activated with the same PIN as the layout test, so the screens can read the engine's key
		// and the data base.
		LocalActivation.activate(app, "1234");

		EditText password = show(PasswordGeneratorActivity.class, new Intent()).findViewById(R.id.etPass);
		// A width above 0 shows the field was laid out, and a length above 0 shows a password was
		// generated on opening.
		assertTrue(password.isShown() && password.getWidth() > 0 && password.length() > 0);

		Activity recovery = show(WelcomeMobileNumberRecovery.class, new Intent());
		assertEquals("+", ((EditText) recovery.findViewById(R.id.editPrefix)).getText().toString());
		((EditText) recovery.findViewById(R.id.ed_add_mobile_number)).setText("7911123456");

		// Offending views from all three screens go into one list, so a single assertion reports
		// them all.
		List<String> raw = new ArrayList<>();
		rawFormats(show(WelcomeMobileNumberRecoveryVerify.class, new Intent()).getWindow().getDecorView(), raw);
		rawFormats(show(MobileNumberEditActivity.class, new Intent()).getWindow().getDecorView(), raw);
		rawFormats(show(SettingsRecoveryActivity.class, new Intent()).getWindow().getDecorView(), raw);
		assertTrue("shown with a format left: " + raw, raw.isEmpty());

		// The whitelist type id picks the hint text compared at the end.
		Activity devices = show(BluetoothDeviceActivity.class,
				new Intent().putExtra(BluetoothDeviceActivity.EXTRA_LIST_TYPE, BLEListType.WHITE_LIST.getTypeID()));
		TextView hint = devices.findViewById(R.id.txtBleDevicesHint);
		Rect shown = new Rect();
		Rect content = new Rect();
		devices.findViewById(android.R.id.content).getGlobalVisibleRect(content);
		// getGlobalVisibleRect returns false when nothing of the view is visible; contains then
		// requires the visible part to lie wholly inside the content frame.
		assertTrue(hint.isShown() && hint.getGlobalVisibleRect(shown) && shown.height() > 0 && content.contains(shown));
		assertEquals(app.getString(R.string.PROX_WHITELIST_HINT), hint.getText().toString());

		// The selected authenticator is the "other service" text, and with it the label must read
		// "Password".
		TextView passwordLabel = show(PasswordManagerCreateActivity.class,
				new Intent().putExtra(AuthenticatorChooserActivity.EXTRA_SELECTED_AUTH, app.getString(R.string.AUTHENTICATOR_OTHER_SERVICE_TEXT))).findViewById(R.id.lblPassword);
		assertEquals("Password", passwordLabel.getText().toString());
		EditText search = show(AuthenticatorChooserActivity.class, new Intent().putExtra("IS_PUBLIC_SERVICE_FOR_LOGIN_ITEMS", true))
				.findViewById(R.id.txtSearch);
		assertEquals("Search", search.getHint().toString());
	}

	/** The screen created, started, resumed and laid out in its window, as when it is first drawn. */
	private static Activity show(Class<? extends Activity> screen, Intent intent) {
		// setClass points the caller's bare intent at the screen, so callers only add extras.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Adds the texts and hints of the shown views under view that still hold a format ("%1$s"). */
	private static void rawFormats(View view, List<String> raw) {
		// Only shown views count, so hidden views that still hold a format are not reported. Any
		// "%" matches, in text or hint.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			if (text.getText().toString().contains("%") || (text.getHint() != null && text.getHint().toString().contains("%"))) {
				// The entry is the view's id name, or empty when it has none, then its text and
				// hint split by " / ".
				raw.add((view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "") + ": " + text.getText()
						+ " / " + text.getHint());
			}
		}
		// Depth first: every child of a group is searched in turn, down to the leaves.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rawFormats(((ViewGroup) view).getChildAt(i), raw);
			}
		}
	}

	/**
	 * Opens the layout's compiled XML and advances to the first start tag, which is the root. It
	 * returns true only when that tag is "merge". The finally block closes the parser even if
	 * reading throws.
	 */
	private static boolean isMerge(Context context, int layout) throws Exception {
		XmlResourceParser parser = context.getResources().getLayout(layout);
		try {
			while (parser.next() != XmlPullParser.START_TAG) {
				// skip to the root tag
			}
			return "merge".equals(parser.getName());
		} finally {
			parser.close();
		}
	}
}
