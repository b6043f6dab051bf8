/*
 * Lockout screen shown after wrong PIN or pattern entries. It counts down the lock time that
 * Engine reports, shows seconds or minutes and seconds, moves a ProgressWheel, and closes itself
 * when the time runs out. The messages depend on the lock type and on a wrong-entry count of 2 or
 * 3. A new timer is built in each onResume and cancelled in onPause, in onStop and on back.
 * WrongPinPref is cleared and then flagged as the wrong-PIN screen at creation.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.preferences.WrongPinPref;
import com.fenvedex.saaspass.enums.LockType;
import com.fenvedex.saaspass.widget.ProgressWheel;

public final class WrongPinCounterActivity extends BaseActivity {
	
	/**
	 * Tick period in milliseconds; also the divisor for the progress value when the wrong count is
	 * 2.
	 */
	private final long interval = 100; 
	private long restTime;
	private TextView textTimer, wrongPinTextTop, wrongPinTextBottom;
	private int enterWrongPinNumber;
	private ProgressWheel start;
	private CountDownTimer countDownTimer;
	/**
	 * Starts at -1, which no tick second can equal, so the first tick always writes the timer
	 * text.
	 */
	private int prevSec = -1;
	private LockType lockType;
	private final Handler handler = new Handler();

	public static long PAST_TIME = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Android requires window features to be requested before content is set, so this comes
		// ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_pin_counter);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		lockType = Engine.getInstance().getCurrentLockType(getApplicationContext());
		
		if (lockType.equals(LockType.PIN)) {
			setTitleActionBar(getResources().getString(R.string.ENTER_PIN_TIT));
		} else {
			setTitleActionBar(getResources().getString(R.string.ENTER_PATTERN_TIT));
		}

		textTimer = (TextView) findViewById(R.id.idtimer);
		
		start = (ProgressWheel) findViewById(R.id.WPprogressBarAnim);
		
		wrongPinTextTop = (TextView) findViewById(R.id.wrongPinText);
		
		wrongPinTextBottom = (TextView) findViewById(R.id.wrongPinTextBottom);

		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		
		onSwipeView();
		
		// A count other than 2 or 3 leaves both message texts as the layout sets them.
		enterWrongPinNumber = Engine.getInstance()
				.returnWrongPinNumber(this);

		Intent myintent = getIntent();
		
		// onResume overwrites this with Engine's remaining time before any timer is built.
		restTime = myintent.getLongExtra("extraTime", 0L);
		
		if (enterWrongPinNumber == 2) {
			if (lockType.equals(LockType.PIN)) {
				wrongPinTextTop.setText(getString(R.string.WRONG_PIN_TWICE_TOP));
				wrongPinTextBottom.setText(getString(R.string.WRONG_PIN_TWICE_BOTTOM));
			} else {
				wrongPinTextTop.setText(getString(R.string.WRONG_PATTERN_TWICE_TOP));
				wrongPinTextBottom.setText(getString(R.string.WRONG_PATTERN_TWICE_BOTTOM));
		}
		} else if (enterWrongPinNumber == 3) {
			if (lockType.equals(LockType.PIN)) {
				wrongPinTextTop.setText(getString(R.string.WRONG_PIN_THREE_TIMES_TOP));
				wrongPinTextBottom.setText(getString(R.string.WRONG_PIN_THREE_TIMES_BOTTOM));
			} else {
				wrongPinTextTop.setText(getString(R.string.WRONG_PATTERN_THREE_TIMES_TOP));
				wrongPinTextBottom.setText(getString(R.string.WRONG_PATTERN_THREE_TIMES_BOTTOM));
			}
		}
		
		// Cleared first so the flag set on the next line is not wiped out.
		WrongPinPref.with(this).clearAll();
		WrongPinPref.with(this).setIsWrongPinScreen(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// If the lock has already expired, for example while the screen was paused, the screen
		// finishes at once without starting a timer.
		restTime = Engine.getInstance().returnTimeRemaining(this.getApplicationContext());
		if (restTime > 0L) {
			start.setProgress(0);
			countDownTimer = new MyCountDownTimer(restTime, interval);
			countDownTimer.start();
		} else {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The null check covers an onResume that finished the screen without creating a timer.
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (countDownTimer != null)
			countDownTimer.cancel();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK and stops the timer so it cannot fire after this screen is gone.
		setResult(Activity.RESULT_OK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onBackPressed();
	}

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			// Integer division floors, so 4300 ms left gives 4.
			final long futureTime = millisUntilFinished / 1000L;
			final int sec = (int) futureTime;
			long tmpSec = futureTime;
			long minutes = tmpSec / 60L;

			// Ticks arrive every 100 ms, but the text changes only when the whole second changes.
			if (prevSec != sec) {
				prevSec = sec;
				// Trace with 90500 ms left: 91500 / 60000 is 1, and 91 % 60 is 31 minus 0, so the
				// text shows "1 : 31".
				if (minutes > 0L) {
					textTimer.setText("" 
							+ String.format("%d : %02d",(millisUntilFinished + 1000L) / (60 * 1000) , 
									((millisUntilFinished + 1000L) / 1000L) % 60  - ((millisUntilFinished + 1000L) / 1000) / 60 / 1000 % 60));
				} else {
					// Adds one, so 4300 ms left shows "5" and a running timer never shows "0".
					textTimer.setText("" + (futureTime + 1));
				}
			}

			// For a count of 2 the value uses remaining time in 100 ms units: 5000 ms gives (-50 +
			// 1) * 1.2, truncated to -58. For a count of 3 it uses whole seconds: 5000 ms gives
			// -4.
			if (enterWrongPinNumber == 2) {
				start.setProgress((int) ((-millisUntilFinished / interval + 1) * 1.2));
			} else if (enterWrongPinNumber == 3) {
					start.setProgress((int) ((-millisUntilFinished / 1000 + 1) * 1.2));
				}
		}
	}
}
