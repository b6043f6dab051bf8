/*
 * Confirms turning off the security-question recovery. On click it sends a PHONE_RECOVERY request
 * that carries the disable-security-question confirmation code together with the stored question
 * and answer.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.enums.RequestType;

public class RecoveryQuestionSwitchOffClick extends SuccessClick {

    private Activity activity;
    private String question;
    private String answer;

    /**
     * The question and answer are read only when the click runs, so setters called after
     * construction change what gets sent.
     */
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public RecoveryQuestionSwitchOffClick(String question, String answer) {
        super();
        this.question = question;
        this.answer = answer;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both the Connection and its dialog are created inside a UI-thread runnable, since
        // showing a dialog needs the UI thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Connection connection = new Connection(getActivity());
                connection.showDialog(RequestType.PHONE_RECOVERY);
                activity = getActivity();
                // Argument order is request name, confirmation code string, question, answer;
                // Connection reads them by position.
                connection.execute(RequestType.PHONE_RECOVERY.name(),
                        RecoveryConfirmationStatus.DISABLE_SECURITY_QUESTION.getConfirmationCode().toString(), question,
                        answer);
            }
        });
    }
}
