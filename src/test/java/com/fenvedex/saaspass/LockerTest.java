/*
 * Runs one long locker scenario through AppHarness: first run, unlock, open the locker through a
 * second PIN entry, then add, edit and delete a note through the screens. The data base is checked
 * both by DBController and by rawNotes, which reads the file directly. Then "keep on server" is
 * turned on, and a synced note is added and deleted. Last, changes are made as if from other
 * devices through harness.backend and awaited on this device. Every step starts from
 * LockerActivity, which the step before returned to, so the order of steps is fixed.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.LockerViewHolder;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.DBNotes;
import com.fenvedex.saaspass.model.Note;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Locker notes (job 25): the menu's locker row asks for the PIN again, then a note is added, edited and deleted in
 * the local database (encrypted there); with "keep on server" switched on (LOCKER_SYNC) a new note goes to the
 * server (LOCKER_ADD) and comes back with its server id, and deleting it there (LOCKER_DELETE) removes it from the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LockerTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void addEditDeleteNoteThenKeepLockerOnServer() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();

		// The row is found by its holder type and title; the click goes to its inner view.
		harness.menuRow(LockerViewHolder.class, harness.app.getString(R.string.LOCKER_PAGE_TEXT))
				.findViewById(R.id.lockerFragment).performClick();
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		harness.await(LockerActivity.class);

		// add
		harness.click(R.id.btnAdd);
		harness.await(LockerNoteActivity.class);
		harness.type(R.id.note_title_txt, "Door code");
		harness.type(R.id.note_txt, "4711 then star");
		harness.click(R.id.save_btn);
		harness.await(LockerActivity.class);
		// getAllNotes gives the notes decrypted, so text is compared in plain form.
		List<Note> notes = DBController.getAllNotes(harness.app);
		assertEquals(1, notes.size());
		assertEquals("Door code", notes.get(0).getName());
		assertEquals("4711 then star", notes.get(0).getText());
		// The typed digits must not appear in the stored bytes.
		assertFalse(rawNotes().contains("4711"));

		// edit
		openNote(0);
		harness.type(R.id.note_txt, "4712 then hash");
		harness.click(R.id.save_btn);
		harness.await(LockerActivity.class);
		notes = DBController.getAllNotes(harness.app);
		assertEquals(1, notes.size());
		assertEquals("4712 then hash", notes.get(0).getText());

		// delete
		openNote(0);
		// The icon opens a dialog whose yes button confirms the delete.
		harness.click(R.id.imgIcon);
		harness.clickDialogButton(R.id.button_yes);
		harness.await(LockerActivity.class);
		assertTrue(DBController.getAllNotes(harness.app).isEmpty());

		// keep on server, then a new note is sent there
		harness.click(R.id.rlSync);
		harness.clickDialogButton(R.id.button_yes);
		// Waiting for the success toast ensures the sync call has finished before the setting is
		// read.
		harness.awaitToast(harness.app.getString(R.string.TURN_ON_ONLINE_LOCKER_SUCCESS_MSG));
		assertTrue(Engine.getInstance().keepLockerOnServer(harness.app));
		harness.click(R.id.btnAdd);
		harness.await(LockerNoteActivity.class);
		harness.type(R.id.note_title_txt, "Bank");
		harness.type(R.id.note_txt, "ask for Anna");
		harness.click(R.id.save_btn);
		harness.await(LockerActivity.class);
		notes = DBController.getAllNotes(harness.app);
		assertEquals(1, notes.size());
		assertEquals("ask for Anna", notes.get(0).getText());
		// A non-null id shows the note came back from the server with its id.
		assertNotNull(notes.get(0).getId());

		// deleted on the server (LOCKER_DELETE), and so on the device
		openNote(0);
		harness.click(R.id.imgIcon);
		harness.clickDialogButton(R.id.button_yes);
		harness.await(LockerActivity.class);
		// Deletion on the server completes later: the list is polled for up to 10 seconds, and the
		// main looper is idled every 50 ms so posted callbacks run. The assertion after the loop
		// fails the test on timeout.
		long end = System.currentTimeMillis() + 10000;
		while (!DBController.getAllNotes(harness.app).isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(DBController.getAllNotes(harness.app).isEmpty());

		// a note added on another device; a third device turns "keep on server" on (this device empties its locker);
		// the note is then edited twice on the other device: this device keeps one copy of it
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		// The created note's id is read from the JSON reply and used by the edits below.
		long wifi = JsonParser.parseString(harness.backend.fromOtherDevice(saaspassId, "noteCreator",
				"{\"title\":\"Wifi\",\"text\":\"guest 1\"}")).getAsJsonObject().get("id").getAsLong();
		harness.backend.fromOtherDevice(saaspassId, "notesSync", "{\"keepLockerOnServer\":true,\"lockerData\":[]}");
		// Two edits in order; this device must end with one note holding the last text.
		for (String text : new String[] {"guest 2", "guest 3"}) {
			harness.backend.fromOtherDevice(saaspassId, "noteEditor", "{\"id\":" + wifi + ",\"title\":\"Wifi\",\"text\":\"" + text + "\"}");
		}
		harness.awaitBackendChange(saaspassId,
				() -> DBController.getAllNotes(harness.app).stream().anyMatch(note -> "guest 3".equals(note.getText())));
		// One note, not one copy per edit.
		assertEquals(1, DBController.getAllNotes(harness.app).size());
	}

	private void openNote(int position) throws Exception {
		// Idling first lets the list reflect the latest data base before its row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = harness.top().findViewById(R.id.listNotes);
		// performItemClick needs a view, so the adapter builds one for that position with no
		// recycled view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		harness.await(LockerNoteActivity.class);
	}

	/** The note rows as the database file holds them. */
	private String rawNotes() {
		// The file is opened read-only by its path, apart from the app's own access, to see the
		// bytes as stored.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(harness.app.getDatabasePath(DBNotes.DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		StringBuilder all = new StringBuilder();
		try (Cursor cursor = db.rawQuery("SELECT name FROM notes_table", null)) {
			while (cursor.moveToNext()) {
				// ISO-8859-1 maps every byte to one char, so the blob becomes searchable text
				// whatever its bytes.
				all.append(new String(cursor.getBlob(0), java.nio.charset.StandardCharsets.ISO_8859_1));
			}
		}
		db.close();
		return all.toString();
	}
}
