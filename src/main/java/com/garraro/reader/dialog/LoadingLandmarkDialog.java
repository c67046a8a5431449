/*
 * Shows a landmark-check dialog: an ID image with a small search icon circling over its top, a
 * horizontal progress bar and a bold caption, stacked in a vertical container centred on screen.
 * One instance lives in a static field that the three static methods share. StartLoading must come
 * first; SetProgress then moves the bar, and StopLoading dismisses the dialog if its owner
 * activity is still running and clears the field. A failure while showing or updating also clears
 * the field, so later calls start over.
 */
package com.garraro.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.microblink.library.R;

/**
 * Dialog that cannot be cancelled, showing an ID icon, a circling search icon, a 0–100 progress
 * bar and a caption. The static field holds it until StopLoading.
 */
public class LoadingLandmarkDialog {
	
	private Dialog dialog;
	private ProgressBar progressBar;
	private static LoadingLandmarkDialog loadingLandmarkDialog;
	
	/**
	 * Builds the whole view tree and registers itself in the static field. An exception partway
	 * through is only printed, so any field assigned after the failing step stays null.
	 */
	private LoadingLandmarkDialog(Context context){
		
		try {
			dialog = new Dialog(context, R.style.Theme_Custom_Dialog);

			float scale = context.getResources().getDisplayMetrics().density;

			RelativeLayout.LayoutParams lparams_base = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lparams_base.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout relative_layout_base = new RelativeLayout(context);
			relative_layout_base.setLayoutParams(lparams_base);
			relative_layout_base.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			
			RelativeLayout.LayoutParams rlparamsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlparamsContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			// Converts 15 dp to pixels for the container margins: at density 3.0, 15*3.0+0.5 =
			// 45.5 gives 45 px on each side.
			int margins = (int)((float)15*scale + 0.5f);
			rlparamsContainer.setMargins(margins, margins, margins, margins);
			
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(rlparamsContainer);
			linearLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			relative_layout_base.addView(linearLayout);
			
			RelativeLayout.LayoutParams lparams_loading = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)((float)150*scale + 0.5f));
			lparams_loading.addRule(RelativeLayout.CENTER_IN_PARENT);
			// At density 2.0 this is -40 px, which pulls the progress bar below up over the bottom
			// of this 150 dp box.
			lparams_loading.bottomMargin = -(int)((float)20*scale + 0.5f); // ajustacao para no grafico
			
			RelativeLayout relativeLayoutLoadingLandmark = new RelativeLayout(context);
			relativeLayoutLoadingLandmark.setLayoutParams(lparams_loading);
			relativeLayoutLoadingLandmark.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			
			linearLayout.addView(relativeLayoutLoadingLandmark);
			
			RelativeLayout.LayoutParams lparams_icon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int)((float)120*scale + 0.5f));
			lparams_icon.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView image_view_loading = new ImageView(context);
			image_view_loading.setLayoutParams(lparams_icon);
			image_view_loading.setImageDrawable(context.getResources().getDrawable(R.drawable.id_blue));			
			
			relativeLayoutLoadingLandmark.addView(image_view_loading);
			
			final Animation an = AnimationUtils.loadAnimation(context, R.anim.animation_circling);
			// Each time the animation ends, the listener resets and restarts it, so the search
			// icon keeps circling for as long as the view is shown.
			an.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					animation.reset();
					animation.start();
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationStart(Animation animation) {}
			});
			
			RelativeLayout.LayoutParams lparams_icon_animation = new RelativeLayout.LayoutParams((int)((float)50*scale + 0.5f), (int)((float)50*scale + 0.5f));
			// The 50 dp icon is pinned to the top centre of the 150 dp box, above the 120 dp ID
			// image that is centred in the same box.
			lparams_icon_animation.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lparams_icon_animation.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ImageView image_view_loading_animation = new ImageView(context);
			image_view_loading_animation.setLayoutParams(lparams_icon_animation);
			image_view_loading_animation.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_searching));
			image_view_loading_animation.startAnimation(an);
			
			relativeLayoutLoadingLandmark.addView(image_view_loading_animation);
			
			int mRadius = 5;
			
			float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mRadius, context.getResources().getDisplayMetrics());
			// RoundRectShape takes an x and a y radius for each of the four corners, hence eight
			// equal 5 dp values.
			float[] outerRadius = new float[] {r, r, r, r, r, r, r, r};
			
			RoundRectShape rr = new RoundRectShape(outerRadius, null, null);
			ShapeDrawable progressDrawable = new ShapeDrawable(rr);
			progressDrawable.getPaint().setColor(context.getResources().getColor(R.color.xenchain_loading_color));
			// Clipping from the start edge makes the fill grow left to right. The bar sets the
			// clip level from progress/max, so 40 of 100 shows 40% of the rounded shape.
			ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
			
			LinearLayout.LayoutParams linearLayoutProgressBar = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((float)30*scale + 0.5f));
			linearLayoutProgressBar.gravity = Gravity.CENTER;
			
			progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
			progressBar.setLayoutParams(linearLayoutProgressBar);
			progressBar.setProgressDrawable(progress);
			progressBar.setBackground(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
			progressBar.setProgress(0);
			// With a max of 100, SetProgress values act as percentages; ProgressBar clamps any
			// value outside 0–100.
			progressBar.setMax(100);
			
			linearLayout.addView(progressBar);
			
			LinearLayout.LayoutParams linearLayoutText = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutText.gravity = Gravity.CENTER;
			
			TextView textView = new TextView(context);
			textView.setLayoutParams(linearLayoutText);
			textView.setText("Checking ID's landmark");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
			
			linearLayout.addView(textView);
			
			dialog.setContentView(relative_layout_base);
			
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			loadingLandmarkDialog = this;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void StartLoading(Activity context) {
		
		// A new instance is built only while the static reference is null.
		if(loadingLandmarkDialog == null) 
			loadingLandmarkDialog = new LoadingLandmarkDialog(context);	
		
		try{
			// Setting the owner on every call means a reused instance reports the latest activity
			// to StopLoading.
			loadingLandmarkDialog.dialog.setOwnerActivity(context);
			// While the activity is finishing, show() is skipped but the instance stays in the
			// field.
			if(!context.isFinishing()) {
				loadingLandmarkDialog.dialog.show();
			}
		} catch(Exception e){
			// Any failure here clears the reference so that the next call builds a fresh dialog.
			loadingLandmarkDialog = null;
		}
	}
	
	/**
	 * Does nothing when no dialog exists.
	 */
	public static void SetProgress(int progress) {

		if(loadingLandmarkDialog == null) return;
		
		try{
			loadingLandmarkDialog.progressBar.setProgress(progress);
		} catch(Exception e){
			// Once the update fails, the field is cleared, so later SetProgress calls return early
			// until StartLoading runs again.
			loadingLandmarkDialog = null;
		}
	}
	
	public static void StopLoading() {
		
		try {
			if(loadingLandmarkDialog != null) {
				
				Activity context  = loadingLandmarkDialog.dialog.getOwnerActivity();
				
				if(context != null)
				if(!context.isFinishing()) {
					loadingLandmarkDialog.dialog.dismiss();
				}
				// This runs whenever an instance exists, because it belongs to the outer null
				// check only. A null or finishing owner means the field is cleared without
				// dismiss().
				loadingLandmarkDialog = null;
			}
		} catch(NullPointerException e) {
			// A NullPointerException, for example from a dialog field left unset by a failed
			// constructor, only clears the field.
			loadingLandmarkDialog = null;
		}
	}
}
