/*
 * A RelativeLayout that listens to its own animations. When an animation ends while repeating is
 * set, it plays one increase-alpha animation, and the end of that alpha phase clears both flags.
 * It can also capture its drawn contents as a bitmap.
 */
package com.telrodor.gamebooster.GUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.database.DeviceUtils;

public class AnimRelativeLayout extends RelativeLayout implements Animation.AnimationListener {
	
	private Context context = null;
	
	private boolean repeating = false;
	private boolean alphaPhase = false;

	public AnimRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is dropped and the two-argument constructor runs.
		this(context, attrs);
	}
	
	public AnimRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public Bitmap captureBitmap(){
		
		return DeviceUtils.captureView(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		// The end of the alpha phase resets both flags, so the cycle stops after one alpha pass.
		if (this.alphaPhase) {
			
			this.alphaPhase = false;
			this.repeating = false;
		}
		else
		if (this.repeating) {
			
			this.alphaPhase = true;
			Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.status_area_animation_increase_alpha);
			// The listener is this view, so the end of the alpha animation comes back here with
			// alphaPhase set.
			anim.setAnimationListener(this);
			this.startAnimation(anim);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
