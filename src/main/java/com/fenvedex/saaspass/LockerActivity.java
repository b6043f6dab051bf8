/*
 * Shows the locker's notes in a searchable, sortable list and lets the user open a note, create
 * one, or switch whether notes are kept on the server. Notes are loaded from the local database
 * into a list that backs the adapter. Text typed in the search box filters that adapter, and the
 * sort dialog reorders the list in place. Tapping a row or the add button starts
 * LockerNoteActivity with the serialized note. The sync switch asks for confirmation, then sends
 * LOCKER_SYNC with every local note or LOCKER_SETTINGS, and the XMPP response refreshes both the
 * switch icon and the list.
 */
package com.fenvedex.saaspass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.fenvedex.saaspass.adapters.LocerNotesAdapter;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Note;
import com.fenvedex.saaspass.model.RestLocker;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LockerActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener, XmppResponseListener {

	private ListView listNotes;
	private EditText txtSearch;
	private View rlSync;
	private ImageView imgSync;
	private LocerNotesAdapter notesAdapter;
	/**
	 * setUpAdapter points both fields at the same list, so a sort through one reorders the other;
	 * arrayListNotesAll is what setNoteName checks new names against.
	 */
	private ArrayList<Note> arrayListNotes, arrayListNotesAll;
	/**
	 * Cached copy of the Engine setting, refreshed by initData and updateToggleButton; onClick
	 * reads it to pick the warning text and which request to send.
	 */
	private boolean keepLockerOnServer = false;
	private ImageButton btnAdd, btnSave, imgSorter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locker_activity);
		setTitleActionBar(getResources().getString(R.string.LOCKER_PAGE_TEXT));

		// init must run first because initData uses listNotes, rlSync and imgSync.
		init();
		initData();
	}

	private void init() {
		listNotes = (ListView) findViewById(R.id.listNotes);
		listNotes.setOnItemClickListener(this);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(this);
		rlSync = findViewById(R.id.rlSync);
		imgSync = (ImageView) findViewById(R.id.imgSync);
		imgSorter = (ImageButton) findViewById(R.id.imgSorter);
		imgSorter.setOnClickListener(this);
		imgSorter.setTag(R.drawable.down_arrow);
		btnSave = (ImageButton) findViewById(R.id.bt_save);
		btnSave.setVisibility(View.GONE);
		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(this);
		// gesture is a BaseActivity field and is assigned here before onSwipeView is called.
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	private void initData() {
		keepLockerOnServer = Engine.getInstance().keepLockerOnServer(this);
		// The adapter must exist before redrawList, which reads its count.
		setUpAdapter();
		rlSync.setOnClickListener(this);
		redrawList();
		updateToggleButton();
	}

	private void setUpAdapter() {
		// Reloads from the database on every call, so the XMPP handler gets the current notes.
		this.arrayListNotes = (ArrayList<Note>) DBController.getAllNotes(getApplicationContext());
		this.arrayListNotesAll = arrayListNotes;
		// Sorted before being saved and handed to the adapter, so the list opens newest first.
		sortByDateUpdated();
		SPController spController = new SPController(getApplicationContext(), "myCustomSharedPrefs");
		// The sorted notes are stored as JSON under a fixed key in the "myCustomSharedPrefs"
		// preferences.
		spController.save("KEY_VALUE_KEEP_LOCKER_ON_SERVER_NOTES", Connection.getGson().toJson(arrayListNotes));	
		notesAdapter = new LocerNotesAdapter(this, arrayListNotes, listNotes);
		listNotes.setAdapter(notesAdapter);
		notesAdapter.notifyDataSetChanged();
	}

	private void sortByDateUpdated() {
		Collections.sort(arrayListNotes, new Comparator<Note>() {
			@Override
			public int compare(Note lhs, Note rhs) {
				// Orders by getDateUpdated descending: a note updated at 200 comes before one at
				// 100, and equal times return 0 so the stable sort keeps their order.
				return lhs.getDateUpdated() > rhs.getDateUpdated() ? -1 : (lhs.getDateUpdated() < rhs.getDateUpdated()) ? 1 : 0;
			}
		});
	}

	private void redrawList() {
		ViewGroup.LayoutParams params = listNotes.getLayoutParams();
		// Fixes the list height to row height times row count, e.g. 60px × 5 notes = 300px, so
		// every row is laid out at full size; the count is the one at the time initData calls
		// this.
		params.height = getResources().getDimensionPixelSize(R.dimen.global_list_item_height) * notesAdapter.getCount();
		listNotes.setLayoutParams(params);
		listNotes.invalidate();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke passes the whole current search text to the adapter's filter.
		notesAdapter.getFilter().filter(s);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(LockerActivity.this, LockerNoteActivity.class);
		try {
			// position is an index into the adapter, so with a search active getNote resolves it
			// within the filtered rows. If serialize throws, the activity still starts, without
			// the note extra.
			intent.putExtra(LockerNoteActivity.EXTRA_NOTE, notesAdapter.getNote(position).serialize());
		} catch (IOException e) {
			e.printStackTrace();
		}	
		intent.putExtra(LockerNoteActivity.EXTRA_IS_EDITING, false);
		// The position lets LockerNoteActivity return it in its result; the add flow sends none,
		// so there it reads -1.
		intent.putExtra(LockerNoteActivity.EXTRA_NOTE_POSITION, position);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlSync:
				WarningDialog dialog;
				// The dialog is chosen from the current state: red button for turning the online
				// locker off, blue for turning it on.
				if(keepLockerOnServer) {
					dialog = WarningDialog.getInstance(getString(R.string.GENERIC_TIT_WARNING), getString(R.string.TURN_OFF_ONLINE_LOCKER_WARNING),
					                               getString(R.string.GENERIC_BTN_CONTINUE), getString(R.string.GENERIC_BTN_CANCEL));
					dialog.setButtonColor(R.color.red_normal);
				} else {
					dialog = WarningDialog.getInstance(getString(R.string.GENERIC_TIT_WARNING), getString(R.string.TURN_ON_ONLINE_LOCKER_WARNING),
					                               getString(R.string.GENERIC_BTN_CONTINUE), getString(R.string.GENERIC_BTN_CANCEL));
					dialog.setButtonColor(R.color.blue_pressed);
				}
				dialog.setOnPositiveClick(new SuccessClick() {
					@Override
					public void onClick(View v) {
						if (!keepLockerOnServer) {
							//From offline -> online
							Connection con = new Connection(LockerActivity.this);
							con.showDialog(RequestType.LOCKER_SYNC);
							// Going online uploads every locally stored note, converted to id,
							// name and text entries.
							ArrayList<Note> arrayListNotes = (ArrayList<Note>) DBController.getAllNotes(getApplicationContext());
							List<RestLocker.LockerData> list = new ArrayList<>();
							for (Note note : arrayListNotes) {
								list.add(new RestLocker.LockerData(note.getId(), note.getName(), note.getText()));
							}
							Gson gson = Connection.getGson();
							// The third argument is String.valueOf(!keepLockerOnServer), which is
							// "true" in this branch, the requested new state.
							con.execute(RequestType.LOCKER_SYNC.name(), gson.toJson(list), String.valueOf(!keepLockerOnServer));
						} else {
							//From online -> offline
							Connection con = new Connection(LockerActivity.this);
							con.showDialog(RequestType.LOCKER_SETTINGS);
							// Going offline sends only the new state, "false", with no notes in
							// the payload.
							con.execute(RequestType.LOCKER_SETTINGS.name(), String.valueOf(!keepLockerOnServer));
						}
					}
				});
				showDialog(dialog);
				break;
			case R.id.imgSorter:
				showSortDialog();
				break;
			case R.id.btnAdd:
				// A new note has null for its first two constructor arguments, empty text, and the
				// current time, so a date sort puts it first.
				Note note = new Note(null, null, getString(R.string.LOCKER_NEW_NOTE_NAME), "", Calendar.getInstance().getTimeInMillis());
				// Renamed before serializing so the extra carries the unique name.
				setNoteName(note);
                Intent intent = new Intent(LockerActivity.this, LockerNoteActivity.class);
                try {
                    intent.putExtra(LockerNoteActivity.EXTRA_NOTE, note.serialize());
                } catch (IOException e) {
                    e.printStackTrace();
                }
				// true marks a new note; no position extra is added.
				intent.putExtra(LockerNoteActivity.EXTRA_IS_EDITING, true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
		}
	}

	private void updateToggleButton() {
		// Rereads the setting so the icon and the cached flag agree.
		keepLockerOnServer = Engine.getInstance().keepLockerOnServer(this);
		if (keepLockerOnServer) {
			imgSync.setImageResource(R.drawable.switch_on);
		} else {
			imgSync.setImageResource(R.drawable.switch_off);
		}
	}
	
	private void sendSyncRequest() {
		// Reads the setting from Engine rather than the cached field, and sends the full local
		// note list as LOCKER_SYNC with only two arguments, no state flag.
		if (Engine.getInstance().keepLockerOnServer(getApplicationContext())) {
			imgSync.setImageResource(R.drawable.switch_on);
			Connection con = new Connection(LockerActivity.this);
			con.showDialog(RequestType.LOCKER_SYNC);
			ArrayList<Note> arrayListNotes = (ArrayList<Note>) DBController.getAllNotes(getApplicationContext());
			List<RestLocker.LockerData> list = new ArrayList<>();
			for(Note note : arrayListNotes) {
				list.add(new RestLocker.LockerData(note.getId(), note.getName(), note.getText()));
			}
			Gson gson = Connection.getGson();
			con.execute(RequestType.LOCKER_SYNC.name(), gson.toJson(list));
		} else {
			imgSync.setImageResource(R.drawable.switch_off);
		}
	}

    private void setNoteName(Note note) {
        int increment = 1;
        // Loops while arrayListNotesAll.contains finds a match by Note.equals. If the default name
        // and "-1" are both taken, the name becomes "-1", then "-2". Each pass builds from the
        // base name, so suffixes never stack.
        while(arrayListNotesAll.contains(note)) {
            note.setName(getString(R.string.LOCKER_NEW_NOTE_NAME) + "-" + increment);
            increment++;
        }
    }

	private void showSortDialog() {
		String[] types = getResources().getStringArray(R.array.NOTE_ORDERING);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				switch(position) {
					// default sits with case 0, so any index other than 1 or 2 sorts by date.
					default:
					case 0:
						sortByDateUpdated();
						break;
					case 1:
						// Uses Note's natural ordering; case 2 applies the same sort and then
						// reverses it.
						Collections.sort(arrayListNotes);
						break;
					case 2:
						Collections.sort(arrayListNotes);
						Collections.reverse(arrayListNotes);
						break;
				}

				// Gives the reordered list back to the adapter and redraws the rows.
				notesAdapter.setDataset(arrayListNotes);
				notesAdapter.notifyDataSetChanged();
			}
		});

		AlertDialog dialog = b.create();
		dialog.show();
	}

	@Override
	public void onXmppMessageReceived(String message, MainResponse mainResponse) {		
		// Views may only be touched on the UI thread, so the refresh is posted there. Any response
		// reloads the switch state and rebuilds the adapter from the database.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateToggleButton();
				setUpAdapter();
			}
		});
	}

    /**
     * Required by TextWatcher; only onTextChanged does work.
     */
    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
