package com.fenvedex.saaspass.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenvedex.saaspass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Dropbox's automatic add: when no SMS brings the code, the page's script asks for it by hand. A code that is not
 * a number keeps the dialog open with the field cleared; a number is typed into the page and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceDropboxTest {

	@Test
	public void manualCodeDialogStaysOpenUntilANumberIsGiven() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JavaScriptInterfaceDropbox bridge = new JavaScriptInterfaceDropbox(activity, new WebView(activity), "alice", "pw", "Dropbox", "", "");
		bridge.showEnterPinDialog(6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText code = dialog.findViewById(R.id.editCode);

		code.setText("12ab56");
		dialog.findViewById(R.id.btnOk).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(code.getText().toString().isEmpty());

		code.setText("123456");
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
	}
}
