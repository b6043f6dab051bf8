/*
 * Builds the help screen as a vertical stack of rows, one per entry of the HELP_FAQ string array,
 * instead of using a ListView adapter. onCreate builds each row through getView and adds it to the
 * LinearLayout. getView picks each row's background and margins from its position, so the rows
 * form a grouped block. The final entry is drawn as a separate single cell that opens
 * TutorialActivity; every other row opens SettingsHelpDetailActivity with its index in the
 * "number" extra.
 */
package com.fenvedex.saaspass;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SettingsHelpActivity extends BaseActivity {

    /**
     * Loaded once in onCreate before any row is built. Both the row styling and the click handler
     * compare positions against its length.
     */
    private String[] questions;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_layout);

        questions = getResources().getStringArray(R.array.HELP_FAQ);

        setTitleActionBar(getResources().getString(R.string.HELP_TIT));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout list = (LinearLayout) findViewById(R.id.list);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();
        // add one row per question
        for (int i = 0; i < questions.length; i++) {
            list.addView(getView(i));
        }

    }

    /**
     * Builds the row view for the question at the given position
     * <p/>
     * pos = row position
     */
    private View getView(final int pos) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.help_listrow, null, false);

        TextView text = (TextView) vi.findViewById(R.id.textViewRecoveryWarning);
        ImageView imageView = (ImageView) vi.findViewById(R.id.sett_img_next);
        text.setText(questions[pos]);
        imageView.setImageResource(R.drawable.next_item);

        RelativeLayout con = (RelativeLayout) vi.findViewById(R.id.layercontainer);
        // The cast requires the container's parent in help_listrow to be a LinearLayout. The
        // margins below change this params object in place before the row is added, so no
        // setLayoutParams call follows.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) con.getLayoutParams();

        // Example with five entries: position 0 gets the first-row style, 1 and 2 the middle
        // style, 3 the last-row style that closes the group, and 4, the tutorial entry, a
        // standalone single cell with both paddings. The branches are tested in order, so with two
        // entries position 0 takes the first branch even though it also equals length - 2.
        if (pos == 0) {
            //if first item
            con.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_row_selector));
            lp.setMargins(0, (int) getResources().getDimension(R.dimen.global_scroll_padding_top), 0, 0);
        } else if (pos == questions.length - 2) {
            con.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_row_selector)); // lastCellType Type
            lp.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.global_scroll_padding_bottom));
            View line = vi.findViewById(R.id.listSeparator);
            line.setVisibility(View.GONE);
        } else if (pos == (questions.length - 1)) {
            con.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.single_row_selector));//singleCellType Type
            lp.setMargins(0, (int) getResources().getDimension(R.dimen.global_scroll_padding_top), 0, (int) getResources().getDimension(R.dimen.global_scroll_padding_bottom));
            View line = vi.findViewById(R.id.listSeparator);
            line.setVisibility(View.GONE);
        } else {
            con.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.middle_row_selector));//MiddleCellType.
        }


        // With a single entry, position 0 has already taken the first-row background. This block
        // only widens its margins to top and bottom and hides the separator.
        if (questions.length == 1) {
            //if has only 1 item
            lp.setMargins(0, (int) getResources().getDimension(R.dimen.global_scroll_padding_top), 0, (int) getResources().getDimension(R.dimen.global_scroll_padding_bottom));
            View line = vi.findViewById(R.id.listSeparator);
            line.setVisibility(View.GONE);
        }


        con.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v_) {
                int pos_ = pos;
                Intent i = null;
                // Uses the same last-index test as the styling, so the standalone single cell is
                // the row that opens the tutorial.
                if (pos_ == questions.length - 1) {
                    //if last row which will be tutorial
                    i = new Intent(getApplicationContext(), TutorialActivity.class);
                    //tell TutorialActivity that its called from here
                    i.putExtra("isFromHelp", true);

                } else {
                    //if other rows

                    i = new Intent(getApplicationContext(),
                            SettingsHelpDetailActivity.class);
                    // The index matches the row's position in HELP_FAQ, which the detail screen
                    // uses to pick both the title and the answer.
                    i.putExtra("number", pos_);
                    //putting question id

                }

                startActivity(i);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            }
        });
        return vi;

    }
}
