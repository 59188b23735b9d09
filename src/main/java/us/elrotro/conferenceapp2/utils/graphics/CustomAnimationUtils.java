/*
 * Builds fresh AnimationSet objects that fade a view in or out while scaling it about a pivot, for
 * callers to start on a view. Each factory pairs one scale and one alpha animation of equal length
 * inside a set created with true, so the set's single interpolator drives both children. Fill
 * before and after make the view hold the start state until the run begins and the end state once
 * it finishes. The variants differ only in scale range, pivot reference, duration and
 * interpolator.
 */
package us.elrotro.conferenceapp2.utils.graphics;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class CustomAnimationUtils {

	public static AnimationSet alphaAndBounceAnimation() {
		// Because the set shares its interpolator, the bounce shapes both the growth and the fade
		// over the same 400 ms.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new BounceInterpolator());

		// Pivot 0.5 relative to self is the view's own centre, so the view grows outward from its
		// middle, starting at scale 0.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Fill after keeps the view at full size and opacity once the animation ends instead of
		// snapping back.
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(400);
		scaleAnimation.setFillBefore(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(400);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	public static AnimationSet alphaAndShowAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Same as the bounce version, except accelerate starts slowly and speeds up toward full
		// size.
		animationSet.setInterpolator(new AccelerateInterpolator());

		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(400);
		scaleAnimation.setFillBefore(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(400);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	/**
	 * scale is the starting size; for example scale 0.8 with duration 300 grows from 80% to full
	 * while fading in over 300 ms, and scale 1 gives a pure fade.
	 */
	public static AnimationSet customAlphaAndShowAnimation(float scale, long duration) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());

		ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(duration);
		scaleAnimation.setFillBefore(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(duration);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	/**
	 * Mirror of the custom show: shrinks from full size to scale while fading out, with decelerate
	 * moving fast first and then slowing.
	 */
	public static AnimationSet customAlphaAndHideAnimation(float scale, long duration) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator());

		ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setFillBefore(true);
		scaleAnimation.setDuration(duration);

		// With fill after, the view stays transparent after the run, but only its drawing changes;
		// it still occupies its place in the layout.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(duration);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	public static AnimationSet alphaAndShowAnimationParent() {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());

		// RELATIVE_TO_PARENT puts the pivot at half the parent's width and height, so a view that
		// is off-centre in its parent also drifts toward that point while it grows from 75% to
		// full in 200 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f, 1.00f, 0.75f, 1.00f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(200);
		scaleAnimation.setFillBefore(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(200);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	public static AnimationSet alphaAndHideAnimationParent() {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator());

		// Collapses to nothing toward the parent's centre over 400 ms, twice as long as the
		// matching show animation.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setFillBefore(true);
		scaleAnimation.setDuration(400);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(400);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	public static AnimationSet alphaAndHideAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator());

		// Self-centred counterpart of the parent hide: shrinks to zero about the view's own
		// middle.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setFillBefore(true);
		scaleAnimation.setDuration(400);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(400);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

}
