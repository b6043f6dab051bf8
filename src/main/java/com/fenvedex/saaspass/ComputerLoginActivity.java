/*
 * Shows the computer-login screen and, after the first layout pass, compares the content height
 * with the screen height. If everything fits, it hides the top image and shows the bottom image
 * container instead.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Engine;

public final class ComputerLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.computer_login_layout);
		setTitleActionBar(getResources().getString(R.string.COMPUTER_LOGIN_TIT));
		final LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
		final RelativeLayout imageBottom = (RelativeLayout) findViewById(R.id.icon_orca_bottom);
		imageBottom.getChildAt(0);
		final TextView tx = (TextView) findViewById(R.id.title_lbl);
		final ImageView image = (ImageView) findViewById(R.id.icon_orca);
		// The inherited gesture field must be assigned before onSwipeView is called.
		gesture = (GestureOverlayView) this.findViewById(R.id.gestureOverlayView1);
		onSwipeView();

		// Once laid out, move the image to the bottom if everything fits on screen
		layout.post(new Runnable() {
			public void run() {
				int height = layout.getHeight();
				RelativeLayout rl = (RelativeLayout)tx.getParent();
				height += rl.getHeight() + rl.getPaddingBottom();
				height += image.getHeight();

				// The total is the layout height, plus the height and bottom padding of the
				// title's parent, plus the image height. For example, 900 + 120 + 16 + 200 = 1236,
				// which fits a screen height of 1280, so the images are swapped; a larger total
				// leaves both views as they were.
				if (height <= Engine.getInstance().getScreenHeight(ComputerLoginActivity.this.getBaseContext())) {
					image.setVisibility(View.GONE);
					imageBottom.setVisibility(View.VISIBLE);
				}
			}

		});

		}

}
