/*
 * Runs an introduction screen as a ViewFlipper that the user moves through with next and back
 * buttons or with left and right swipes. Every touch passes through a SimpleGestureFilter, which
 * calls onSwipe, and both input paths meet in moveToNext and moveToPrevious. Those methods read
 * the flipper's current child to update the header image, the back button and the slide
 * animations. Two flags loaded from the "belvirix.backup" preferences decide what happens on the
 * second page, and onDestroy records that the intro has been seen.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvirix.backup.R;

public class IntroductionActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Its children are the pages; the code handles children 0 and 1 specifically.
	 */
	ViewFlipper flipper;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	
	private Animation pushLeftIn;
	private Animation pushLeftOut;
	
	private SimpleGestureFilter detector;

	/**
	 * True when the "intro" preference holds any non-empty string; onDestroy writes it after the
	 * first showing.
	 */
	private boolean introPageShowed;
	/**
	 * True when the "eula" preference holds any non-empty string; this class only reads it.
	 */
	private boolean isEulaAccepted;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
		
	    this.flipper = (ViewFlipper)this.findViewById(R.id.details);
	    
	    pushLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
	    pushLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
	    
	    this.slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
	    this.slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
	    slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
	    slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
	    
	    // The activity serves as both context and listener, so swipe results come back to onSwipe.
	    detector = new SimpleGestureFilter(this, this);
	    
	    detector.setMode(SimpleGestureFilter.MODE_TRANSPARENT);

        Button leftButton = (Button)this.findViewById(R.id.back);
        // Hidden on the first page, where moveToPrevious does nothing; moveToNext makes it
        // visible.
        leftButton.setVisibility(View.INVISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		moveToPrevious();
        	}
        });

        Button rightButton = (Button)this.findViewById(R.id.next);
        rightButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		moveToNext();
        	}
        });
        
        TextView backup_list_detail = (TextView)this.findViewById(R.id.intro_backup_list_detail);
        backup_list_detail.setText(Html.fromHtml(getString(R.string.introduction_will_backup_list)));
        
        TextView not_backup_list_detail = (TextView)this.findViewById(R.id.intro_wont_backup_list_detail);
        not_backup_list_detail.setText(Html.fromHtml(getString(R.string.introduction_wont_backup_list)));

        SharedPreferences preference = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
        preference.edit();
        // An absent key returns the default "", so a missing value and an empty value both count
        // as not set.
        if(preference.getString("intro", "").equals("")) {
        	introPageShowed = false;
        } else {
        	introPageShowed = true;
        }
        if(preference.getString("eula", "").equals("")) {
        	isEulaAccepted = false;
        } else {
        	isEulaAccepted = true;
        }
	}
	
	/**
	 * 	onSwipe(int)
	 *  	onSwipe implementation for activity
	 * @param direction swipe direction code reported by SimpleGestureFilter
	 */
	public void onSwipe(int direction) {
		// SWIPE_LEFT moves forward and SWIPE_RIGHT moves back; all other codes are ignored.
		switch (direction) {
			case SimpleGestureFilter.SWIPE_LEFT: moveToNext();
					break;
			case SimpleGestureFilter.SWIPE_RIGHT: moveToPrevious();
					break;
			default: break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch reaches the detector first and then normal dispatch, so swipes are caught
		// anywhere on screen while the buttons still receive their events.
		this.detector.onTouchEvent(me);
	    return super.dispatchTouchEvent(me);
	}
	
	/**
	 * 	setHeaderPoint()
	 * @param id 
	 */
	private void setHeaderPoint(int id){
		ImageView headerImage = (ImageView)this.findViewById(R.id.headerPoint);
		headerImage.setImageResource(id);
	}
	
	/**
	 * 	moveToPrevious()
	 *  	Move to the previous image.
	 */
	private void moveToPrevious() {
		// On the first page there is nothing to go back to, so the call does nothing.
		if(this.flipper.getDisplayedChild() == 0) {
			
		} else{
			// Leaving page 1 returns to page 0, so the header shows the first point and the back
			// button hides again.
			if(this.flipper.getDisplayedChild() == 1) {
				this.setHeaderPoint(R.drawable.header_point_01);
				this.setLeftButtonVisibility(View.INVISIBLE);
			}
			// Back moves use left-in and right-out slides, the mirror of moveToNext.
			this.flipper.setInAnimation(this.slideLeftIn);
			this.flipper.setOutAnimation(this.slideRightOut);
			this.flipper.showPrevious();
		}
    }
	
    /**
     * 	moveToNext()
     *  	Move to the next image.
     */
    private void moveToNext() {
		// From page 0 the header moves to the second point and the back button appears before the
		// flip.
		if(this.flipper.getDisplayedChild() == 0) {
			this.setHeaderPoint(R.drawable.header_point_02);
			this.setLeftButtonVisibility(View.VISIBLE);
		} else if(this.flipper.getDisplayedChild() == 1){
			// On page 1, when both the intro flag and the EULA flag are set, next returns without
			// moving; otherwise finish() closes the activity.
			if(introPageShowed && isEulaAccepted) {
				return;
			}
			finish();
		}
		this.flipper.setInAnimation(this.slideRightIn);
		this.flipper.setOutAnimation(this.slideLeftOut);
		this.flipper.showNext();
    }

    private void setLeftButtonVisibility(int visibility) {
		Button leftButton = (Button)this.findViewById(R.id.back);
		leftButton.setVisibility(visibility);
	}
    
    private void setRightButtonVisibility(int visibility) {
		Button rightButton = (Button)this.findViewById(R.id.next);
		rightButton.setVisibility(visibility);
	}

	public void onDoubleTap() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Written only the first time, so on a later launch onCreate sets introPageShowed to true;
		// commit writes synchronously.
		if(!introPageShowed) {
	        SharedPreferences preference = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
	        SharedPreferences.Editor editor = preference.edit();
	        editor.putString("intro", "showed");
	        editor.commit();
		}
	}
	
}
