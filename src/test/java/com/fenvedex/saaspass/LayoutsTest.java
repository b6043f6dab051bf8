package com.fenvedex.saaspass;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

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
		Intent intent = new Intent().putExtra("extra_account", "{}");
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class, intent);
		AppCompatActivity activity = controller.get();
		int theme = activity.getApplicationInfo().theme;
		activity.setTheme(theme != 0 ? theme : R.style.Theme_AppCompat_Light_NoActionBar);
		controller.create();
		LayoutInflater inflater = activity.getLayoutInflater();
		FrameLayout parent = new FrameLayout(activity);

		List<String> failed = new ArrayList<>();
		for (Field field : R.layout.class.getFields()) {
			try {
				int id = field.getInt(null);
				if (isMerge(activity, id)) {
					// a merge layout only inflates into a parent it joins
					inflater.inflate(id, new FrameLayout(activity), true);
				} else {
					inflater.inflate(id, parent, false);
				}
			} catch (Throwable t) {
				Throwable cause = t;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(field.getName() + ": " + cause);
			}
		}
		assertTrue("layouts that do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
	}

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
