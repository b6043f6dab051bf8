/*
 * Creates three login items through PasswordManagerCreateTest.createLoginItem and then opens the
 * security checkup. Its RecyclerView is flattened into one string per row: the holder's class
 * name, then the row's visible texts. count matches rows by holder name and username, so the
 * assertions depend on those holder class names as they stand.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.SecurityCheckupTitleHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 24: with three login items, two sharing a short password and one long and varied, the security checkup
 * opened from the main menu lists the two under duplicate passwords and under weak passwords, and not the third.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SecurityCheckupTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void checkupListsDuplicateAndWeakPasswords() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();
		// Each entry holds a service, a username and a password; the first two entries share a
		// password.
		String[][] items = {{"Example Mail", "alice@example.com", "abc12345"}, {"Example Shop", "bob@example.com", "abc12345"},
				{"Example Mail", "carol@example.com", "Kq7#vB2!mZ9$"}};
		for (String[] item : items) {
			PasswordManagerCreateTest.createLoginItem(harness, item[0], item[1], item[2], "");
			// Goes back from each item's screen to the menu, where the next createLoginItem
			// starts.
			harness.top().onBackPressed();
			harness.await(MenuScreenActivity.class);
		}

		harness.clickMenuRow(SecurityCheckupTitleHolder.class, null);
		harness.await(SecurityCheckupActivity.class);
		List<String> rows = rows(harness.top().findViewById(R.id.recyclerView));
		// Each of the two usernames should appear once under duplicates, which adds up to 2.
		assertEquals(2, count(rows, "DuplicatePasswordItemViewHolder", "alice@example.com") + count(rows, "DuplicatePasswordItemViewHolder", "bob@example.com"));
		assertEquals(2, count(rows, "WeakiPassItemViewHolder", "alice@example.com") + count(rows, "WeakiPassItemViewHolder", "bob@example.com"));
		// rows.toString() is the failure message, so the whole list is shown if the third item
		// turns up.
		assertEquals(rows.toString(), 0, count(rows, "DuplicatePasswordItemViewHolder", "carol@example.com")
				+ count(rows, "WeakiPassItemViewHolder", "carol@example.com"));
	}

	/** Each row of the list as its holder's class name and the texts it shows. */
	private static List<String> rows(RecyclerView list) {
		List<String> rows = new ArrayList<>();
		for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
			// Only bound holders can be read: each position is scrolled to, idled, then measured
			// and laid out at the list's current size, so its holder exists.
			list.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
			// A row reads as HolderName|text|text, in the view tree's depth-first order.
			StringBuilder row = new StringBuilder(holder.getClass().getSimpleName());
			texts(holder.itemView, row);
			rows.add(row.toString());
		}
		return rows;
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden TextView adds nothing, but a hidden ViewGroup is still walked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append('|').append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static int count(List<String> rows, String holder, String text) {
		int count = 0;
		for (String row : rows) {
			// A row counts when it starts with the holder name plus a bar and contains a bar plus
			// the text. contains also matches a longer text that begins with the one given.
			count += row.startsWith(holder + "|") && row.contains("|" + text) ? 1 : 0;
		}
		return count;
	}
}
