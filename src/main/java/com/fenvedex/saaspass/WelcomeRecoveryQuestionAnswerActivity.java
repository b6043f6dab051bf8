/*
 * Recovers an account by answering a security question. The phone number is read from the
 * "waitingRecovery" preferences and the question comes from the EXTRA_QUESTION extra. An answer of
 * at least four characters is sent with the PIN held by Engine through Connection. Back, the back
 * arrow and the hidden cancel button all clear the pending recovery state and restart
 * WelcomeActivity.
 */
package com.fenvedex.saaspass;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.enums.RequestType;

public final class WelcomeRecoveryQuestionAnswerActivity extends BaseActivityWelcome implements OnClickListener {

	private TextView	txtQuestion, txtAnswer;
	private EditText	editAnswer;
	private Button		btnContinue, btnCancel;
	private String		number;
	private String		question;

	public static final String	EXTRA_QUESTION	= "EXTRA_QUESTION";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_recovery_question_answer);

		SetTitleActionBar(getString(R.string.SAASPASSRECOVERY_TEXT));

		init();
	}

	private void init() {
		SPController spController = new SPController(getApplicationContext(), "waitingRecovery");
		// An empty string is used when no recovery number was stored.
		number = spController.getValue("recoveryPhoneNum", "");

		question = getIntent().getStringExtra(EXTRA_QUESTION);

		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		editAnswer = (EditText) findViewById(R.id.editAnswer);
		btnContinue = (Button) findViewById(R.id.btn_continue);
		btnCancel = (Button) findViewById(R.id.bt_save1);
		// The cancel button is removed from the layout with GONE, while the image button stays
		// INVISIBLE and keeps its space.
		btnCancel.setVisibility(View.GONE);
		ImageButton btnDel = (ImageButton) findViewById(R.id.bt_save);
		btnDel.setVisibility(View.INVISIBLE);
		txtAnswer = (TextView) findViewById(R.id.txtAnswer);

		ImageView imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
		imgBackBtn.setOnClickListener(this);
		txtQuestion.setText(question);

		btnContinue.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Tapping the answer field clears the error styling set by a short answer.
		editAnswer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				txtAnswer.setTextColor(getResources().getColor(R.color.dark_blue_sp));
				editAnswer.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
			}
		});
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_continue:
			// Answers under four characters are rejected: "abc" is marked red, "abcd" is sent.
			if (editAnswer.getText().toString().length() < 4) {
				editAnswer.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
				txtAnswer.setTextColor(getResources().getColor(R.color.error_text));
			} else {
				Connection connection = new Connection(this);
				connection.setPin(Engine.getInstance().getPin());
				connection.showDialog(RequestType.RECOVERY_WITH_ANSWER);
				// The null fills the verification-code slot used by the SMS flow, since this path
				// sends an answer instead.
				connection.execute(RequestType.RECOVERY_WITH_ANSWER.name(), number, null, editAnswer.getText().toString());
				txtAnswer.setTextColor(getResources().getColor(R.color.dark_blue_sp));
				editAnswer.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
			}
			break;

		// Leaving this screen removes the stored recovery state, so the number above is gone on
		// the next start.
		case R.id.bt_save1:
			new SPController(getApplicationContext(), "waitingRecovery").remove();
			BaseActivity.startNewMainActivity(this, WelcomeActivity.class);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.imgBackBtn:
			new SPController(getApplicationContext(), "waitingRecovery").remove();
			BaseActivity.startNewMainActivity(this, WelcomeActivity.class);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		new SPController(getApplicationContext(), "waitingRecovery").remove();
		BaseActivity.startNewMainActivity(this, WelcomeActivity.class);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
