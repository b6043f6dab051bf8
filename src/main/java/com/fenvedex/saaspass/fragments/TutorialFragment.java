/*
 * Builds one page of a numbered tutorial pager. newInstance stores the page number in the field
 * and in the arguments, and onCreateView reads it back and inflates the layout for pages 1 to 5;
 * any other number leaves the view null. On screens at least 720 px wide that Engine does not
 * treat as tablets, top margins of the page images are increased. Page 1 links to the terms and
 * has a skip button, which is hidden when the host intent carries isFromHelp. Page 5 offers adding
 * a recovery number or going to the main screen, and page 4 shows a close button when opened from
 * help. Each exit except close first stores isTutorialSkip=true in the private preferences, then
 * starts the next activity and finishes the host.
 */
package com.fenvedex.saaspass.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.MobileNumberAddActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;

/**
 *
 * The TutorialFragment fragment.
 */
public final class TutorialFragment extends Fragment {

    /**
     * Also kept in the fragment arguments, so an instance the framework recreates reads it back
     * in onCreateView.
     */
    private int page;
    /**
     * Reused for the iv_background image of whichever page layout is inflated.
     */
    private ImageView imageBackground;

    public static TutorialFragment newInstance(int page) {
        TutorialFragment f = new TutorialFragment();
        f.page = page;
        Bundle args = new Bundle();
        args.putInt("page", page);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        if (getArguments() != null) {
            // Falls back to the field when the key is missing, so a fragment built by newInstance
            // keeps its page either way.
            page = getArguments().getInt("page", page);
        }

        Drawable bg = getResources().getDrawable(R.drawable.tutorial_page1);

        // Compared with 720 below; the margin changes apply only when this width reaches that
        // value and Engine does not report a tablet.
        int screenWidth = Engine.getInstance().getScreenWidth(getActivity().getApplicationContext());
        if (page != 4) {
            if (page == 1) {
                v = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

                Button btSkip = (Button) v.findViewById(R.id.bt_skip);

                TextView tvConditions = (TextView) v.findViewById(R.id.tv_conditions);
                tvConditions.setClickable(true);
                tvConditions.setText(getString(R.string.TUTORIAL_PAGE1_LBL4));
                tvConditions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"
                                + getString(R.string.TUTORIAL_LINK_TERMS_AND_CONDITIONS)));
                        startActivity(intent);
                    }
                });

                if (screenWidth >= 720 && !Engine.isTabletDevice(getActivity())) {
                    imageBackground = (ImageView) v.findViewById(R.id.iv_background);
                    // Changing the existing LayoutParams before the view is laid out is enough;
                    // the margin is in pixels, so 150 means 150 px at any density.
                    RelativeLayout.LayoutParams rlPrms = (RelativeLayout.LayoutParams) imageBackground.getLayoutParams();
                    rlPrms.topMargin = 150;
                }
                // Read from the host activity's intent, not from the fragment arguments, so every
                // page in the same pager sees the same value.
                boolean isFromHelp = getActivity().getIntent().getBooleanExtra("isFromHelp", false);
                if (isFromHelp) {
                    btSkip.setVisibility(View.GONE);
                } else {
                    btSkip.setVisibility(View.VISIBLE);
                }

                btSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMain();
                    }
                });

            } else if (page == 2) {
                v = inflater.inflate(R.layout.tutorial_page_two, container, false);
                if (screenWidth >= 720 && !Engine.isTabletDevice(getActivity())) {
                    ImageView iv2 = (ImageView) v.findViewById(R.id.iv_tutorial_page_2);
                    ImageView iv22 = (ImageView) v.findViewById(R.id.iv_tutorial_page_2_2);

                    RelativeLayout.LayoutParams rlPrms = (RelativeLayout.LayoutParams) iv2.getLayoutParams();
                    rlPrms.topMargin = 110;

                    rlPrms = (RelativeLayout.LayoutParams) iv22.getLayoutParams();
                    rlPrms.topMargin = 110;
                }
            } else if (page == 3) {
                v = inflater.inflate(R.layout.tutorial_page_three, container, false);
                if (screenWidth >= 720 && !Engine.isTabletDevice(getActivity())) {
                    imageBackground = (ImageView) v.findViewById(R.id.iv_background);
                    RelativeLayout.LayoutParams rlPrms = (RelativeLayout.LayoutParams) imageBackground.getLayoutParams();
                    rlPrms.topMargin = 200;
                }
            } else if (page == 4) {
                v = inflater.inflate(R.layout.tutorial_page_four, container, false);
                if (screenWidth >= 720 && !Engine.isTabletDevice(getActivity())) {
                    imageBackground = (ImageView) v.findViewById(R.id.iv_background);
                    RelativeLayout.LayoutParams rlPrms = (RelativeLayout.LayoutParams) imageBackground.getLayoutParams();
                    rlPrms.topMargin = 200;
                }
            } else if (page == 5) {
                v = inflater.inflate(R.layout.tutorial_page_five, container, false);
                if (screenWidth >= 720 && !Engine.isTabletDevice(getActivity())) {
                    imageBackground = (ImageView) v.findViewById(R.id.iv_background);
                    RelativeLayout.LayoutParams rlPrms = (RelativeLayout.LayoutParams) imageBackground.getLayoutParams();
                    rlPrms.topMargin = 90;
                }
                Button btRecoveryAdd = v.findViewById(R.id.bt_add_recovery);
                btRecoveryAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes synchronously, so the flag is stored before the next
                        // activity starts.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("myCustomSharedPrefs", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isTutorialSkip", true);
                        editor.commit();

                        Intent intent = new Intent(getActivity().getApplicationContext(), MobileNumberAddActivity.class);
                        // Passing false for the edit flag starts the add flow, and isFromTutorial
                        // tells the target activity where it was opened from.
                        intent.putExtra(MobileNumberAddActivity.ACTION_TYPE_EDIT, false);
                        intent.putExtra("isFromTutorial", true);
                        startActivity(intent);
                        getActivity().finish();
                        // Called after finish so the transition applies to the host closing as the
                        // new screen opens.
                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
                Button btGoToSaaspass = (Button)v.findViewById(R.id.bt_go_to_saaspass);
                btGoToSaaspass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMain();
                    }
                });
            }
        } else {
            // Only page 4 reaches this branch, so this inflate always runs and v is set before the
            // margin lookup below.
            if (page == 4) {
                v = inflater.inflate(R.layout.tutorial_page_four, container, false);
            }
            if (screenWidth >= 720 && !Engine.isTabletDevice(getActivity())) {
                imageBackground = (ImageView) v.findViewById(R.id.iv_background);
                RelativeLayout.LayoutParams rlPrms = (RelativeLayout.LayoutParams) imageBackground.getLayoutParams();
                rlPrms.topMargin = 200;
            }
            if (v != null) {
                boolean isFromHelp = getActivity().getIntent().getBooleanExtra("isFromHelp", false);
                // The close button stays in its layout default state unless opened from help; when
                // shown, it only finishes the host and does not write the skip flag.
                if (isFromHelp) {
                    Button btClose = (Button) v.findViewById(R.id.bt_close);
                    btClose.setVisibility(View.VISIBLE);
                    btClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    });
                }
            }
        }

        return v;
    }

    /**
     * Shared by the page 1 skip button and the page 5 button: it records isTutorialSkip, opens
     * MenuScreenActivity with EXTRA_AFTER_ACTIVATION set and finishes the host so back does not
     * return to the tutorial.
     */
    private void goToMain() {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("myCustomSharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isTutorialSkip", true);
        editor.commit();

        Intent intent = new Intent(getActivity().getApplicationContext(), MenuScreenActivity.class);
        intent.putExtra("EXTRA_AFTER_ACTIVATION", true);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
