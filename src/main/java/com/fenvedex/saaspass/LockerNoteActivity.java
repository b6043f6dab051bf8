/*
 * Shows one locker note for editing, taken from the serialized bytes in EXTRA_NOTE, and saves or
 * deletes it. Where the note goes depends on Engine.keepLockerOnServer. When that is off, save and
 * delete go straight to DBController and the screen returns to LockerActivity. When it is on, they
 * send LOCKER_ADD, LOCKER_EDIT or LOCKER_DELETE through Connection, and a LOCKER_ADD response in
 * onXmppMessageReceived returns to the list. validateForm must pass before any save, and the back
 * button offers to save when the fields differ from the note.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Note;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.RestLocker;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.io.IOException;

public final class LockerNoteActivity extends BaseActivity implements XmppResponseListener {

    /**
     * Extra keys shared with LockerActivity, which sends the note, the editing flag and the
     * position; this class puts the note, position and deleted flag into its result.
     */
    public static final String EXTRA_NOTE_POSITION = "EXTRA_NOTE_POSITION";
    public static final String EXTRA_NOTE_WAS_DELETED = "EXTRA_NOTE_WAS_DELETED";
	public static final String EXTRA_NOTE = "EXTRA_NOTE";
    public static final String EXTRA_IS_EDITING = "EXTRA_IS_EDITING";

	private EditText txtTitle,txtText;
	private ImageButton btnDelete;
	private ImageView imgIcon;
	private Listener listener;
	private Button btnSave;
	private EditText txtFocus;
	private Phone recoveryNumber;
	private Note note;
    private int position;

	/**
	 * On gaining focus, a field gets the normal selector background again, clearing the red
	 * validation background validateForm may have set; losing focus changes nothing.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(final View v, boolean hasFocus) {
			if(hasFocus){
				switch (v.getId()) {
				case R.id.note_title_txt:
					// getDrawable with a theme argument and setBackground exist from API 21; older
					// devices use the one-argument overload and setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 21) {
						txtTitle.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector,null));
					}else{
						txtTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
					}
					
					break;
				case R.id.note_txt:
					if (Build.VERSION.SDK_INT >= 21) {
						txtText.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector,null));
					}else{
						txtText.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
					}
				break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Set to true only by the offline delete path and sent back in the result extras.
	 */
	private boolean wasDeleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locker_note_activity);
		wasDeleted = false;
		setTitleActionBar(getResources().getString(R.string.LOCKER_PAGE_TEXT));
		init();
	}

	private void init() {
		try {
			// If deserializing fails, note stays null.
			note = Note.deserialize(getIntent().getByteArrayExtra(EXTRA_NOTE));
		} catch (ClassNotFoundException | IOException e) {
			e.printStackTrace();
		}
		listener = new Listener();
        // -1 when no position extra was sent, as for notes created with the add button.
        position = getIntent().getIntExtra(EXTRA_NOTE_POSITION, -1);
		txtTitle = (EditText)findViewById(R.id.note_title_txt);	
		txtTitle.setOnFocusChangeListener(focusListener);
		txtText = (EditText)findViewById(R.id.note_txt);	
		txtText.setOnFocusChangeListener(focusListener);
		txtFocus = (EditText)findViewById(R.id.focus_txt);
		// The layout's bt_save button is hidden; this screen saves through save_btn instead.
		btnDelete = (ImageButton)findViewById(R.id.bt_save);
		btnDelete.setVisibility(View.GONE);		
		btnSave = (Button)findViewById(R.id.save_btn);
		btnSave.setOnClickListener(listener);
		imgIcon = (ImageView)findViewById(R.id.imgIcon);
		gesture = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		imgIcon.setOnClickListener(listener);
		// The cancel icon, which opens the delete confirmation, is shown only when the note has a
		// getId() value; otherwise it keeps its layout visibility.
		if(note.getId()!=null){
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.icon_cancel);
		}
		
		txtText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			 // Stops the parent from intercepting touches so the multi-line text scrolls by
			 // itself. ACTION_SCROLL releases the parent and consumes the event; other events
			 // return false so the EditText still handles them.
			 v.getParent().requestDisallowInterceptTouchEvent(true);
           switch (event.getAction()&MotionEvent.ACTION_MASK){case MotionEvent.ACTION_SCROLL:
			    v.getParent().requestDisallowInterceptTouchEvent(false);
			    return true;
           }	
			return false;
				}
			});
		// Replaces the title set in onCreate.
		setTitleActionBar(getString(R.string.LOCKER_EDIT_NOTE_TEXT));
		if (this.note != null) {
			viewNote();
		}
		
	}

	private void viewNote() {
		txtTitle.setText(note.getName());
		txtText.setText(note.getText());
	}
	
	private class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.save_btn:
					saveNote();
					break;
				case R.id.imgIcon:
					WarningDialog dialog = WarningDialog.getInstance(getString(R.string.CONFIRM_DELETE_TEXT),
							getString(R.string.CONFIRM_DELETE_LBL),
							getString(R.string.GENERIC_BTN_OK),
							getString(R.string.GENERIC_BTN_CANCEL)
					);
					dialog.setOnPositiveClick(new SuccessClick(){
						@Override
						public void onClick(View v){
							// The setting is read when the user confirms. Online without an id,
							// nothing exists on the server, so the screen just closes.
							if (Engine.getInstance().keepLockerOnServer(LockerNoteActivity.this)) {
								if (note.getId() != null) {
									Connection con = new Connection(LockerNoteActivity.this);
									con.showDialog(RequestType.LOCKER_DELETE);
									con.execute(RequestType.LOCKER_DELETE.name(), String.valueOf(note.getId()));
								} else {
									finish();
								}
							} else {
								// The offline path keys on getNoteID rather than getId.
								if(note.getNoteID() != null) {
									DBController.removeNote(getApplicationContext(), note.getNoteID());
									wasDeleted = true;
									Intent intent = new Intent(LockerNoteActivity.this,LockerActivity.class);
									// CLEAR_TOP brings back the existing LockerActivity and
									// finishes the activities above it, this one included.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
								} else {
									finish();
									overridePendingTransition(R.anim.push_left_out,R.anim.push_left_in);
								}
							}
						}
					});
				showDialog(dialog);
					
				break;
			}
		}
	}

	@Override
	public void finish(){
		super.finish();
	}

	@Override
	public void onBackPressed(){
		// Changes count as unsaved when, for title or text, the field differs from a non-null
		// stored value, or the stored value is null and the field is non-empty. Example: stored
		// name "Groceries" and title "Grocery" shows the dialog; null name with an empty field
		// does not.
		if (!txtTitle.getText().toString().equals(note.getName()) && note.getName() != null
				|| (txtTitle.getText().toString().length() > 0 && note.getName() == null)
				|| !txtText.getText().toString().equals(note.getText()) && note.getText() != null
				|| (txtText.getText().toString().length() > 0 && note.getText() == null)
				) {
			WarningDialogEditForms dialg = WarningDialogEditForms.getInstance(
					getString(R.string.REMOVE_DATA_WARNING_TIT),
					getString(R.string.UNSAVED_CHANGES_MSG)
			);
			dialg.setOnPositiveClick(
					new SuccessClick(){
						@Override
						public void onClick(View v){
							// Runs SuccessClick's own onClick first, then saveNote, which still
							// validates before saving.
							super.onClick(v);
							saveNote();
						}
					}
			);
			dialg.setOnDiscardClick(new DiscardChanges(null));
			DialogControler.showDialog(currentActivity, dialg );
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onXmppMessageReceived(String message, MainResponse mainResponse) {
		// Null responses are ignored.
		if(mainResponse == null){
			return;
		}
		// Only LOCKER_ADD responses are handled here; edit and delete responses change nothing on
		// this screen.
		if(mainResponse.getService().equals(RequestType.LOCKER_ADD.getService())){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
                    // Builds the same result extras as the offline save, then returns to the list.
                    Intent returnIntent = new Intent();
                    try {
                        returnIntent.putExtra(EXTRA_NOTE, note.serialize());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    returnIntent.putExtra(EXTRA_NOTE_POSITION, position);
					returnIntent.putExtra(EXTRA_NOTE_WAS_DELETED, wasDeleted);
                    setResult(RESULT_OK, returnIntent);
					Intent i = new Intent(LockerNoteActivity.this, LockerActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
		}
	}
		
	public static void hideKeyboard(Activity activity) {
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    View focuedView = activity.getCurrentFocus();
	    if(focuedView == null){
	    	// With nothing focused, a new unattached View stands in, and its window token is null.
	    	focuedView = new View(activity);
	    }
	    imm.hideSoftInputFromWindow(focuedView.getWindowToken(), 0);
	}
	
	private boolean validateForm(){
		// Moving focus to txtFocus takes it off both edit fields, so refocusing a field later
		// fires the focus listener and clears any red background.
		txtFocus.requestFocus();
		LockerNoteActivity.hideKeyboard(LockerNoteActivity.this);
		boolean isValid = true;
		// Both fields are checked without an early return, so both are highlighted when both are
		// empty.
		if (txtTitle.getText().toString().length()==0) {
			txtTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
			isValid = false;
		}
		if (txtText.getText().toString().length()==0) {
			txtText.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
			isValid = false;
		}
		return isValid;
	}

	private void saveNote() {
		if (validateForm()) {
			if (!Engine.getInstance().keepLockerOnServer(LockerNoteActivity.this)) {
				note.setName(txtTitle.getText().toString());
				note.setText(txtText.getText().toString());
				// The field values are copied into note first, so the database and the returned
				// extra carry the edited text.
				DBController.writeNote(getApplicationContext(), note);	
				SuccessDialog.getInstance(activity, activity.getString(R.string.OPERATION_SUCCEED_TEXT_1));
                Intent returnIntent = new Intent();
                try {
                    returnIntent.putExtra(EXTRA_NOTE, note.serialize());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                returnIntent.putExtra(EXTRA_NOTE_POSITION, position);
				returnIntent.putExtra(EXTRA_NOTE_WAS_DELETED, wasDeleted);
				setResult(RESULT_OK, returnIntent);
				Intent i = new Intent(LockerNoteActivity.this, LockerActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				Connection con = new Connection(LockerNoteActivity.this);
				// A null or empty id means the note was never stored on the server, so LOCKER_ADD
				// sends only name and text; otherwise LOCKER_EDIT also carries the id.
				if (note.getId() == null || note.getId().equals("")) {
					con.showDialog(RequestType.LOCKER_ADD);
					RestLocker.LockerDataAdd lockerDataAdd = new RestLocker.LockerDataAdd(txtTitle.getText().toString(), txtText.getText().toString());					
					Gson gson = Connection.getGson();
					String json = gson.toJson(lockerDataAdd);
					con.execute(RequestType.LOCKER_ADD.name(), json);
				} else {
					con.showDialog(RequestType.LOCKER_EDIT);
					RestLocker.LockerDataEdit lockerDataEdit = new RestLocker.LockerDataEdit(note.getId(), txtTitle.getText().toString(), txtText.getText().toString());				
					Gson gson = Connection.getGson();
					String json = gson.toJson(lockerDataEdit);
					con.execute(RequestType.LOCKER_EDIT.name(), json);
				}
			}
		}
	}
}
