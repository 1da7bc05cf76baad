/*
 * Adds pull-to-refresh to a ListView through a header row that sits hidden above the first item.
 * Every touch is routed to onTouchEvent, which sets the header's margins from the pull distance
 * and moves the state from IDLE through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING,
 * where it calls the listener's refresh(). The client must then call notifyRefreshed(), which runs
 * ResetHeaderAnimation to collapse the header, and isHiding makes the list swallow touches until
 * that animation ends. deltaY is shared by the touch handler and the animation, so the collapse
 * starts from wherever the pull left the header.
 */
package com.obvizo.mygoodbarber.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.listeners.PullToRefreshListener;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.common.utils.GBLog;

public class PullToRefreshListView extends ListView {

	/**
	 * Y where a pull starts: the ACTION_DOWN while the list shows its first item, or the last move
	 * made before the first item came back into view.
	 */
	private float 				scrollStartY	= -1f;
	private float				touchX;
	private float				touchY;
	/**
	 * Vertical pull distance in pixels, recomputed on each move and read by ResetHeaderAnimation
	 * as the header's starting offset.
	 */
	private float				deltaY			= 0f;
	
	private LinearLayout headerContainer;
	private RelativeLayout 		header;
	private ResetHeaderAnimation anim;
	
	private ImageView 			pullArrow;
	private ImageView			pullArrowOverlay;
	/**
	 * Header height in pixels (65dp); also the pull distance past which the header switches to
	 * release.
	 */
	private int 				headerHeight;
	private PullToRefreshListener refreshListener;
	private State	state 	= State.IDLE;
	/**
	 * True from the release of a pull until the collapse animation ends; while set, touches are
	 * consumed without scrolling the list.
	 */
	private boolean isHiding = false;
	private RotateAnimation rotAnim;
	private RotateAnimation reverseRotAnim;
	private TranslateAnimation arrowOverlayAnim;
	
	public enum State {
		IDLE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public PullToRefreshListView(Context context) {
		super(context);

		init();
	}

	/**
	 * Init listview elements
	 */
	public void init() {
		headerContainer = new LinearLayout(getContext());
		header = new RelativeLayout(getContext());
		pullArrow = new ImageView(getContext());
		pullArrow.setImageResource(R.drawable.mygb_pull_arrow);
		pullArrowOverlay = new ImageView(getContext());
		pullArrowOverlay.setImageResource(R.drawable.mygb_pull_arrow_overlay);
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setTag("text");

		text.setTypeface(null, Typeface.BOLD);

		RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		textparams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		textparams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);

		text.setLayoutParams(textparams);

		LayoutParams headercontparams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		headerContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		headerHeight=UiUtils.dpToPixels(65, getContext());
		
		RelativeLayout.LayoutParams headerparams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, headerHeight);

		header.setGravity(Gravity.CENTER_HORIZONTAL);

		header.setLayoutParams(headerparams);
		
		RelativeLayout.LayoutParams arrowparams = new RelativeLayout.LayoutParams(
				UiUtils.dpToPixels(40, getContext()), UiUtils.dpToPixels(40, getContext()));

		arrowparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		arrowparams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);

		arrowparams.setMargins(0, 0, 0, UiUtils.dpToPixels(5, getContext()));
		pullArrow.setLayoutParams(arrowparams);
		
		RelativeLayout.LayoutParams arrowOvparams = new RelativeLayout.LayoutParams(
				UiUtils.dpToPixels(40, getContext()), UiUtils.dpToPixels(40, getContext()));

		arrowOvparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		arrowOvparams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);

		arrowOvparams.setMargins(0, 0, 0, UiUtils.dpToPixels(5, getContext()));
		pullArrowOverlay.setLayoutParams(arrowOvparams);
		


		header.addView(pullArrow);
		header.addView(pullArrowOverlay);
		header.addView(text);
		
		setState(State.IDLE);
		headerContainer.setLayoutParams(headercontparams);
		headerContainer.addView(header);
		// Added as a non-selectable header, so it is list position 0, which is why the touch code
		// tests getFirstVisiblePosition() == 0 to know the header can be pulled.
		addHeaderView(headerContainer, null, false);

		MarginLayoutParams marginParams = (MarginLayoutParams) header
				.getLayoutParams();
		// A negative top margin equal to the header's height keeps it out of sight until the first
		// pull.
		marginParams.setMargins(0, -headerHeight, 0, 0);
		header.requestLayout();

		anim = new ResetHeaderAnimation();
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				// rotAnim's fill-after leaves the arrow flipped, so the collapse turns it back.
				pullArrow.startAnimation(reverseRotAnim);

			}
			
			public void onAnimationRepeat(Animation animation) {				
			}
			
			public void onAnimationEnd(Animation animation) {
				GBLog.d(getClass().getName(),"animation ended");
				pullArrowOverlay.clearAnimation();
				// Clearing the flag here, not when the refresh is reported, keeps touches blocked
				// for the whole collapse.
				isHiding = false;
			}
		});
		
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(400);
		anim.setFillAfter(false);
		anim.setFillBefore(false);		
		anim.setFillEnabled(false);

		// Flips the arrow once the pull passes the release point; fill-after keeps it flipped
		// until reverseRotAnim runs.
		rotAnim = new RotateAnimation(0,-180,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		rotAnim.setDuration(150);
		rotAnim.setFillAfter(true);
		rotAnim.setFillBefore(true);		
		rotAnim.setFillEnabled(true);

		reverseRotAnim = new RotateAnimation(180,0,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		reverseRotAnim.setDuration(150);
		reverseRotAnim.setFillAfter(true);
		reverseRotAnim.setFillBefore(true);		
		reverseRotAnim.setFillEnabled(true);
		
		// Bobs the overlay arrow 10dp up and down without end while refreshing; only the
		// clearAnimation() at the end of the collapse stops it.
		arrowOverlayAnim = new TranslateAnimation(0, 0, 0 , UiUtils.dpToPixels(10, getContext()));
		arrowOverlayAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		arrowOverlayAnim.setDuration(300);
		arrowOverlayAnim.setRepeatCount(Animation.INFINITE);
		arrowOverlayAnim.setRepeatMode(Animation.REVERSE);
	}

	public void setState(State newState) {
		GBLog.d(getClass().getName(),"current state:" + newState);
		state = newState;
	}

	/**
	 * Called on touch events
	 * In this method, the pulling/releasing feature is implemented 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final TextView text = (TextView) header.findViewWithTag("text");
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				GBLog.d(getClass().getName(), "state while action down:" + state);

				// Swallows the down event during a refresh or collapse, so no new pull or list
				// scroll can start.
				if (isHiding) return true;
				setState(State.IDLE);
				text.setText(getContext().getString(R.string.pull));
				
				// The pull anchor is only set when the header row is in view; otherwise the
				// previous pull distance is dropped.
				if (getFirstVisiblePosition() == 0) {
					scrollStartY = ev.getY();
				} else
					deltaY = 0f;
				break;

			case MotionEvent.ACTION_MOVE:

				// Once past the release point or while refreshing, moves are consumed, so the
				// header stays put and the list does not scroll.
				if (state.equals(State.REFRESHING)) return true;
				if (state.equals(State.RELEASE_TO_REFRESH) || isHiding) return true;
				
				// Tests deltaY from the previous move, so the switch lags by one event; a drag
				// that never exceeds 10dp stays IDLE and ends without a collapse.
				if (state.equals(State.IDLE) && deltaY > UiUtils.dpToPixels(10, getContext())) { //Threshold for detecting pull to refresh gesture
					setState(State.PULL_TO_REFRESH);
				}

				final float currentY = ev.getY();
				// While the list is scrolled down, the anchor follows the finger, so the pull
				// distance starts at zero on the move that brings the header into view.
				if (getFirstVisiblePosition() != 0) scrollStartY = currentY;
				deltaY = currentY - scrollStartY;

				GBLog.d(getClass().getName(), "bottomMargin: " + ((MarginLayoutParams) header.getLayoutParams()).bottomMargin);
				GBLog.d(getClass().getName(), "headerHeight: " + headerHeight);
				
				// The bottom margin only turns positive (1) after a pull past headerHeight, so
				// release is detected on the move after that one: with headerHeight 130 and a
				// delta of 200, the pull is clamped to 131 and the margin becomes 1.
				if (((MarginLayoutParams) header.getLayoutParams()).bottomMargin > 0) {
					setState(State.RELEASE_TO_REFRESH);
			
					text.setText(getContext().getString(R.string.release));
					
					pullArrow.startAnimation(rotAnim);
					GBLog.d(getClass().getName(), "release!");
				} else {
					translateHeader(deltaY );
				}

				GBLog.d(getClass().getName(), "State:" + state + ",currentY:" + currentY + ",delta:" + deltaY);
				break;
	
			case MotionEvent.ACTION_UP:
				
				touchX = ev.getX();
				touchY = ev.getY();
				GBLog.d(getClass().getName(), "state while action up:" + state);
	
				switch (state) {
				
					// A pull not carried to the release point just collapses the header.
					case PULL_TO_REFRESH:
						hideHeader();
						break;
					
					// Calls the listener at once, so setRefreshListener must have been called
					// before the first full pull; state stays REFRESHING until notifyRefreshed and
					// the next down event.
					case RELEASE_TO_REFRESH:
						setState(State.REFRESHING);
						isHiding = true;
					
						text.setText(getContext().getString(R.string.refreshing));
						pullArrowOverlay.startAnimation(arrowOverlayAnim);
						
						refreshListener.refresh();
						break;
					
					case REFRESHING:
						// Returns without calling super, so an up event during a refresh fires no
						// item click.
						return true;
					
					case IDLE:
						if (isHiding) return true;
						break;
					default:
						break;
				}
				break;
			}

		return super.onTouchEvent(ev);
	}

	/**
	 * Intercepts every touch event so that the children of the list items don't handle it
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true routes every gesture, item taps included, through onTouchEvent.
		return true;
	}
	
	/**
	 * Collapses the header by rewriting its bottom margin on each frame instead of using the
	 * Transformation, so the list lays out again as it shrinks. It starts from the margin
	 * translateHeader left: for deltaY 60 and headerHeight 130, the margin is -70 at
	 * interpolatedTime 0, -100 at 0.5 and -130 at 1; a pull at or past headerHeight starts from 0.
	 */
	private class ResetHeaderAnimation extends Animation {
		
		@Override
		protected void applyTransformation(final float interpolatedTime,
				Transformation t) {
			int margin;
				
			if (deltaY >= headerHeight)
				margin = Math.round(-headerHeight * interpolatedTime);
			else
				margin = Math.round(-headerHeight + deltaY - deltaY * interpolatedTime);
			
			MarginLayoutParams marginParams = (MarginLayoutParams) header
					.getLayoutParams();

			// With a zero top margin and a bottom margin of -headerHeight, the container is left
			// with no height, which is what hides the header after the first pull.
			marginParams.setMargins(0, 0, 0, margin);
			header.requestLayout();
		}

	}
	
	
	/**
	 * Translates the header when the user pulls the list
	 */
	private void translateHeader(float y) {
		MarginLayoutParams marginParams;
		int margin;
		float top;
		// Clamps the pull to one pixel past the header height, giving a bottom margin of exactly
		// 1, which onTouchEvent reads as the release point.
		if (y > headerHeight) y=headerHeight+1;
		top = y;

		if (getFirstVisiblePosition() == 0) {
			marginParams = (MarginLayoutParams) header.getLayoutParams();

			margin = Math.round(top);
			// Bottom margin is the pull minus the header height: a 40px pull on a 130px header
			// gives -90, so the container grows with the finger.
			marginParams.setMargins(0, 0, 0, margin - headerHeight);
			header.requestLayout();
		}
	}
	
	/**
	 * Hides the refresh header
	 */
	private void hideHeader() {
		GBLog.d(getClass().getName(), "resetting header height");
		final TextView text = (TextView) header.findViewWithTag("text");
		text.setText("");
		
		if (state.equals(State.REFRESHING)) {
			// A collapse after a refresh runs 600ms and an abandoned pull 150ms; either one
			// overrides the duration set in init.
			anim.setDuration(600);
		} else {
			anim.setDuration(150);
		}
		
		headerContainer.startAnimation(anim);
	}
	
	public void setRefreshListener(PullToRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	/**
	 * Called once the client has refreshed the list. It hides the header.
	 */
	public void notifyRefreshed() {
		// Does nothing unless a refresh is in progress; state stays REFRESHING until the next down
		// event after the collapse, so a second call before then restarts the collapse.
		if (state == State.REFRESHING) hideHeader();
	}
	
	/**
	 * Coordinates of the last up event, recorded before any early return in that branch.
	 */
	public float getTouchX() {
		return this.touchX;
	}
	
	public float getTouchY() {
		return this.touchY;
	}

}
