/*
 * Runs a three-page swipe introduction: a ViewPager shows one inflated layout per page, a row of
 * bullet dots marks the current page, and the button on the last page opens MainActivity with a
 * loading dialog showing. When the intro check returns false, Main2 is opened instead. The loading
 * dialog is stopped when this screen pauses or is destroyed, so it does not outlive the hand-over.
 */
package com.example.livenessproject;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.livenessproject.util.WebLoadingDialog;

import ekyc.bnm.sandbox.R;

import java.util.Objects;

public class Walkthrough extends AppCompatActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Intromanager intromanager;
    private ViewPagerAdapter viewPagerAdapter;
    private Typeface centuryGothicBoldTypeface;
    private Typeface centuryGothicRegularTypeface;
    private int[] layouts;
    private TextView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features can only be requested before setContentView, so these calls must stay
        // above it; Android throws at runtime otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // getSupportActionBar returns null when the theme provides no action bar, and the guard
        // keeps the up-arrow call from failing in that case.
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_walkthrough);

        String showWalkthrough = getResources().getString(R.string.showWalkthroughLogo);

        int currentapiVersion = Build.VERSION.SDK_INT;
        // Same check as on the splash screen: only the exact value "true" shows the top logo, and
        // Objects.equals is used only from API 19 up.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT){

            if (Objects.equals(showWalkthrough, "true")){
                ImageView walkthroughLogo = findViewById(R.id.imageView_walkthroughTopLogo);
                walkthroughLogo.setVisibility(View.VISIBLE);
            }

        }else{

            if (showWalkthrough.equals("true")){
                ImageView walkthroughLogo = findViewById(R.id.imageView_walkthroughTopLogo);
                walkthroughLogo.setVisibility(View.VISIBLE);
            }

        }

        centuryGothicBoldTypeface = Typeface.createFromAsset(getAssets(), "century_gothic_bold.ttf");
        centuryGothicRegularTypeface = Typeface.createFromAsset(getAssets(), "century_gothic_regular.ttf");

        // When Check() returns false, setFirst(false) is called and Main2 opens in place of this
        // screen.
        intromanager = new Intromanager(this);
        if (!intromanager.Check()) {
            intromanager.setFirst(false);
            Intent i = new Intent(Walkthrough.this, Main2.class);
            startActivity(i);
            finish();
        }

        // The array order is the page order; getCount, the number of dots and the last-page index
        // used by the adapter all follow from this array.
        layouts = new int[]{
                R.layout.activity_walkthrough_1,
                R.layout.activity_walkthrough_2,
                R.layout.activity_walkthrough_3,
        };

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);

        // Dots are drawn for page 0 before the adapter is attached, because no page-change event
        // fires for the first page.
        addBottomDots(0);

        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(viewListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the dialog here as well as in onDestroy covers the case where MainActivity
        // opens over this screen, which pauses it before it is destroyed.
        WebLoadingDialog.StopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebLoadingDialog.StopLoading();
    }

    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(final int position) {

            addBottomDots(position);

        }

        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(final int state) {
        }
    };

    /**
     * Removes and recreates every dot on each call instead of recolouring them, then marks
     * currentPage as active. For three layouts and page 1, dots 0 and 2 stay inactive and dot 1
     * takes the active colour. currentPage must be a valid index into layouts.
     */
    private void addBottomDots(final int currentPage) {
        dots = new TextView[layouts.length];

        final int colorsActive = getResources().getColor(R.color.colorWalkthroughActive);
        final int colorsInactive = getResources().getColor(R.color.colorWalkthroughInactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);

            dots[i].setTextColor(colorsInactive);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive);
    }

    public class ViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        /**
         * Inflates with attachToRoot false and adds the view itself. It then returns that same
         * view as the page key, which isViewFromObject compares by identity and destroyItem
         * removes.
         */
        @Override
        public View instantiateItem(final ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);

            String showWalkthrough = view.getResources().getString(R.string.showWalkthroughLogo);

            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.KITKAT){

                if (Objects.equals(showWalkthrough, "true")){
                    LinearLayout walkthroughLogo = view.findViewById(R.id.linearLayout_clouds);
                    walkthroughLogo.setVisibility(View.VISIBLE);
                }

            }else{

                if (showWalkthrough.equals("true")){
                    LinearLayout  walkthroughLogo = view.findViewById(R.id.linearLayout_clouds);
                    walkthroughLogo.setVisibility(View.VISIBLE);
                }

            }

            // Index 2 is the last of the three pages and the only one whose btn_next gets a
            // listener; if pages are added or reordered, this index must still point at the page
            // holding the button.
            if (position == 2) {
                view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebLoadingDialog.StartLoading(Walkthrough.this);
                        Intent i = new Intent(Walkthrough.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
            }

            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(final View v, final Object obj) {
            return v == obj;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }
    }

}
