/*
 * Builds random passwords on a screen where a seek bar sets the length and four image switches
 * choose upper-case letters, lower-case letters, digits and symbols. init wires the listeners and
 * moves the seek bar, whose change callback maps progress to a length and calls setPassword. Each
 * switch tap flips a flag and calls setSwitcherByChoice, which redraws the switches and
 * regenerates using the length read back from txtPassLength. setPassword gives each enabled class
 * at least one character, spreads the rest at random with SecureRandom, draws characters per class
 * and shuffles them. The copy button passes the current password to CopyTextToClipboard, and
 * tapping the field's right-hand drawable regenerates at the current length.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvedex.saaspass.dialogs.SuccessDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PasswordGeneratorActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	private ImageView imgAZ;
	private ImageView img_az;
	private ImageView imgNumbers;
	private ImageView imgSymbols;
	private Button btnCopyPassword;
	private EditText passTextGenerator;
	private TextView txtPassLength;
	private SeekBar seekBar;

	private static String UPPER_CASE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static String LOWER_CASE_LETTERS = "abcdefghijklmnopqrstuvwxyz";
	private static String DIGITS = "0123456789";

	/**
	 * This is the pool used for generation; TXT_SYMBOLS below is only the label shown in
	 * txtSymbols.
	 */
	private static  String SYMBOLS = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
	private static String TXT_SYMBOLS = "!&@%#";

	private TextView txtSymbols;
	
	private GestureOverlayView gesture1,gesture2,gesture3,gesture4,gesture5;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws because the
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.password_generatot_generator);
		 setTitleActionBar(getResources().getString(R.string.PASSWORD_GENERATOR_TXT));
		 // init needs the views that setContentView inflated above.
		 init();
	}

	private void init() {
		passTextGenerator=(EditText) findViewById(R.id.etPass);
		txtPassLength=(TextView) findViewById(R.id.txtLength);
		seekBar=(SeekBar) findViewById(R.id.seekbar);

		imgAZ=(ImageView) findViewById(R.id.imgAZ);
		img_az=(ImageView) findViewById(R.id.img_az);
		imgSymbols=(ImageView) findViewById(R.id.imgSymbols);
		imgNumbers=(ImageView) findViewById(R.id.imgNumbers);
		btnCopyPassword=(Button) findViewById(R.id.btnCopyPassword);
		txtSymbols=(TextView) findViewById(R.id.txtSymbols);

		//Set Gesture listen
		initGesture();
		
		imgAZ.setOnClickListener(this);
		img_az.setOnClickListener(this);
		imgNumbers.setOnClickListener(this);
		imgSymbols.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		btnCopyPassword.setOnClickListener(this);

		passTextGenerator.setOnTouchListener(this);
		txtSymbols.setText(TXT_SYMBOLS);

		// These overwrite the field initializers, so the seek bar spans lengths 4 to 99.
		start = 4.0f;
		end = 99.0f;
		start_pos = 17.0f;

		// Converts the starting length to a progress percentage: (17-4)/(99-4)*100 = 13.68,
		// truncated to 13.
		start_position = (int) (((start_pos-start)/(end-start))*100);
		discrete=start_pos;

		// Changing progress from 0 fires onProgressChanged, which generates the first password.
		// Mapped back, 13 gives 4 + 0.13*95 = 16.35, so the initial length is 16.
		seekBar.setProgress(start_position);

	}

	private void initGesture() {
		
		gesture1 = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		// Each overlay hides its gesture trail and reports performed gestures to this activity.
		gesture1.setGestureVisible(false);
		gesture1.addOnGesturePerformedListener(this);
		
		gesture2 = (GestureOverlayView) findViewById(R.id.gestureOverlayView2);
		gesture2.setGestureVisible(false);
		gesture2.addOnGesturePerformedListener(this);
		
		gesture3 = (GestureOverlayView) findViewById(R.id.gestureOverlayView3);
		gesture3.setGestureVisible(false);
		gesture3.addOnGesturePerformedListener(this);
		
		gesture4 = (GestureOverlayView) findViewById(R.id.gestureOverlayView4);
		gesture4.setGestureVisible(false);
		gesture4.addOnGesturePerformedListener(this);
		
		gesture5 = (GestureOverlayView) findViewById(R.id.gestureOverlayView5);
		gesture5.setGestureVisible(false);
		gesture5.addOnGesturePerformedListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the field from taking focus, so the keyboard does not open and the text changes
		// only through generation.
		passTextGenerator.setFocusable(false);
	}

	/**
	 * All four classes start enabled, and onClick flips them one at a time.
	 */
	private boolean isUpperCase=true; //+A - Z
	private boolean isLowerCase=true; //+a - z
	private boolean isDigits=true;//+0 - 9
	private boolean isSymbols=true;//+!"#$%&'()*+,-./:;<=>?@[\]^_`{|}~
	/**
	 * count is the length to regenerate at; the images are redrawn from the flags first, then a
	 * new password replaces the old one.
	 */
	private void setSwitcherByChoice(int count) {
		if(isUpperCase)
			imgAZ.setImageResource(R.drawable.switch_on);
		else
			imgAZ.setImageResource(R.drawable.switch_off);
		if(isLowerCase)
			img_az.setImageResource(R.drawable.switch_on);
		else
			img_az.setImageResource(R.drawable.switch_off);
		if(isDigits)
			imgNumbers.setImageResource(R.drawable.switch_on);
		else
			imgNumbers.setImageResource(R.drawable.switch_off);
		if(isSymbols)
			imgSymbols.setImageResource(R.drawable.switch_on);
		else
			imgSymbols.setImageResource(R.drawable.switch_off);
		
		setPassword(count,isDigits, isSymbols, isUpperCase,isLowerCase);
	}

	/**
	 * Parameter order is digits, symbols, upper, lower, and every caller passes the flags in that
	 * order.
	 */
	private void setPassword(int passLength,boolean use_digits,boolean use_special_case,boolean use_upper_case,boolean use_lower_case){

		int total = 0;
		if (use_upper_case) total++;
		if (use_lower_case) total++;
		if (use_special_case) total++;
		if (use_digits) total++;

		// With no class enabled the field is cleared and the length label keeps its previous
		// value.
		if (total == 0) {
			passTextGenerator.setText("");
			return;
		}

		int[] counts = new int[total];
		int current = 0;

		// Ensure we got at least one character of every kind.
		for (int i = 0; i < counts.length; i++) {
			// One slot per enabled class guarantees each class appears. Slots are indexed in the
			// same order as the append blocks below, which consume them through current++.
			counts[i]++;
		}
		// Randomly distribute the remaining length among those characters.
		Random random = new SecureRandom();
		// For length 16 with all four classes, 12 more characters go one at a time to random
		// classes. If passLength is below total, the loop does not run and the password has total
		// characters.
		for (int i = 0; i < passLength - counts.length; i++) {
			counts[random.nextInt(counts.length)]++;
		}
		StringBuilder builder = new StringBuilder(passLength);
		if (use_upper_case) {
			builder.append(getPassword(counts[current++], toChar(UPPER_CASE_LETTERS)));
		}
		if (use_lower_case) {
			builder.append(getPassword(counts[current++], toChar(LOWER_CASE_LETTERS)));
		}
		if (use_special_case) {
			builder.append(getPassword(counts[current++], toChar(SYMBOLS)));
		}
		if (use_digits) {
			builder.append(getPassword(counts[current++], toChar(DIGITS)));
		}
		// Characters are appended class by class, so shuffling keeps, for example, all capitals
		// from leading.
		String myPassword = shuffle(builder.toString());
		passTextGenerator.setText(myPassword);
		txtPassLength.setText(String.valueOf(passLength));

	}

	private char[] toChar(String s) {

		return s.toCharArray();
	}

	private String getPassword(int length, char[] chars) {

		Random random = new SecureRandom();
		StringBuilder builder = new StringBuilder(length);

		for (int i = 0; i < length; i++) {
			// Each character is drawn independently and uniformly from the pool, so repeats are
			// possible.
			builder.append(chars[random.nextInt(chars.length)]);
		}

		return builder.toString();
	}

	private String shuffle(String password) {

		List<Character> characters = new ArrayList<Character>();
		for (char c:password.toCharArray()) {
			characters.add(c);
		}
		Random random = new SecureRandom();
		StringBuilder builder = new StringBuilder(password.length());
		// Removing a random remaining character each round yields a uniform random permutation;
		// remove(int) removes by index.
		while (characters.size() != 0) {
			int index = random.nextInt(characters.size());
			builder.append(characters.remove(index));
		}
		return builder.toString();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgAZ:
			isUpperCase=!isUpperCase;
			// The length is read back from the label, which onProgressChanged and setPassword keep
			// numeric.
			setSwitcherByChoice(Integer.parseInt(txtPassLength.getText().toString()));
			break;
		case R.id.img_az:
			isLowerCase=!isLowerCase;
			setSwitcherByChoice(Integer.parseInt(txtPassLength.getText().toString()));
			break;
		case R.id.imgNumbers:
			isDigits=!isDigits;
			setSwitcherByChoice(Integer.parseInt(txtPassLength.getText().toString()));
			break;
		case R.id.imgSymbols:
			isSymbols=!isSymbols;
			setSwitcherByChoice(Integer.parseInt(txtPassLength.getText().toString()));
			break;
			
		case R.id.btnCopyPassword:
			// Nothing is copied or confirmed when the field is empty, as after all classes are
			// switched off.
			if(passTextGenerator.getText().toString().length()>0){
				CopyTextToClipboard(passTextGenerator.getText().toString());
				SuccessDialog.getInstance(this, getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
			}
			break;
		}
	}
	/**
	 * discrete keeps the last seek-bar length, so onTouch can regenerate at the same length; start
	 * and end are reset in init.
	 */
	float discrete=0;
	float start = 4.0f;
	float end = 64.0f;
	float start_pos=0;
	int start_position=0;

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// This is a linear map from 0–100 progress to start..end: progress 0 gives 4 and progress
		// 100 gives 99.
		discrete = start + progress/100f * (end - start);
		txtPassLength.setText(String.valueOf((int) discrete));
		setPassword((int)discrete,isDigits,isSymbols,isUpperCase,isLowerCase);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the right-hand compound drawable regenerates the password
		if(v==passTextGenerator){
			// getCompoundDrawables()[2] is the right drawable. A touch whose raw X falls within
			// that drawable's width from the view's right edge counts as a tap on it.
			if (event.getRawX() >= (passTextGenerator.getRight() - passTextGenerator
					.getCompoundDrawables()[2].getBounds().width())) {
				setPassword((int)discrete,isDigits,isSymbols,isUpperCase,isLowerCase);
				// Returning true consumes the touch; other touches return false and go on to
				// normal handling.
				return true;

			}
		}
		return false;
	}
	

}
