/*
 * A tile grid splits its background into columns by rows tiles. As a drag position moves, it flips
 * whole groups of tiles between their highlight and normal views with 3D turns. Tiles are grouped
 * by index modulo rows, and tiles 0 to rows-1 supply the horizontal spans that onProgress tests
 * the position against. Each flip loads an appear or disappear animator into the shared
 * LayoutTransition, and the following change to a child's visibility plays it. onStart shows every
 * highlight view, onProgress flips groups out or back in, and onEnd restores the normal views and
 * clears the tracking indices.
 */
package com.eltelin.lockmarket.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.ProgressListener;
import com.eltelin.lockmarket.drag.ItemChangeListener.SelectionListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.TileGridLayout;

public final class FlipLayout extends TileGridLayout implements ProgressListener,SelectionListener {
	
	/**
	 * Last drag position acted on. onProgress reacts only once the position is more than 3 away
	 * from it.
	 */
	int currentIndex;
	/**
	 * Group last flipped out on a forward move, or -1 when none.
	 */
	private int activeIndex;
	private LayoutTransition layoutTransition;
	private long showDuration;
	private long hideDuration;
	/**
	 * Group last flipped back in on a backward move, or -2 when none.
	 */
	int previousIndex;
	private LockerConfig.FrameAnimElement dragConfig;

	public FlipLayout(Context context, LockerConfig.FrameAnimElement config,
			Resources resources, String packageName) {
		super(context, config, resources, packageName);
		dragConfig = config;
		currentIndex = 0;
		activeIndex = -1;
		previousIndex = -2;
		showDuration = 800;
		hideDuration = 600;
		layoutTransition = new LayoutTransition();
		setLayoutTransition(layoutTransition);
		// A zero duration keeps the children added by addTileViews from animating in. flipIn and
		// flipOut set real durations later.
		layoutTransition.setDuration(0);
		splitBitmap(background, columns, rows);
		addTileViews();
	}

	public void layoutTile(View view,TileGridLayout.TileInfo tileinfo) {
		// -2 is WRAP_CONTENT. The right margin is what is left of the screen width: for example,
		// width 720, left 100 and tile width 200 give 420.
		ViewGroup.MarginLayoutParams marginparams = new ViewGroup.MarginLayoutParams(-2, -2);
		marginparams.setMargins(tileinfo.left, tileinfo.top,
				ThemeHelper.getDpWidth() - tileinfo.left - tileinfo.width,
				ThemeHelper.getDpHeight() - tileinfo.top - tileinfo.height);
		view.setLayoutParams(new RelativeLayout.LayoutParams(marginparams));
	}

	private void flipIn(int i, long l) {
		// index / rows + index % rows picks the axis in a checkerboard. With rows 3, index 4 sums
		// to 2 and turns about X, while index 5 sums to 3 and turns about Y.
		int j = i / rows + i % rows;
		if (j % 2 == 0) {  // x
			layoutTransition.setDuration(l);
			 
			ObjectAnimator animator = ObjectAnimator.ofFloat(null, "rotationX", new float[] { 90F,	0F });
			animator.setDuration(l);
			
			// Slot 2 is LayoutTransition.APPEARING, so this turn from edge-on to flat plays when a
			// child is next made visible.
			layoutTransition.setAnimator(2, animator);
			
			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animator) {
					ObjectAnimator objectanimator = (ObjectAnimator) animator;
					View _view = (View) objectanimator.getTarget();
					_view.setRotationX(0.0F);
				}
				
			});  	
		} else {  // y
			this.layoutTransition.setDuration(l);
			
			ObjectAnimator objectanimator = ObjectAnimator.ofFloat(null, "rotationY", new float[] { 90F, 0.0F });
			objectanimator.setDuration(l);
			
	        this.layoutTransition.setAnimator(2, objectanimator);
			
			objectanimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animator) {
					ObjectAnimator objectanimator = (ObjectAnimator) animator;
					View _view = (View) objectanimator.getTarget();
					_view.setRotationY(0.0F);
				}
				
			}); 
		}
	}
	  
	private void flipOut(int i, long duration) {
		layoutTransition.setDuration(duration);
		int j = i / rows + i % rows;
		if (j % 2 == 0) {
			ObjectAnimator objectanimator = ObjectAnimator.ofFloat(null,"rotationX", new float[] { 0F, 90F });
			objectanimator.setDuration(duration);

			// Slot 3 is LayoutTransition.DISAPPEARING, so this turn to 90 degrees plays when a
			// child is next hidden.
			layoutTransition.setAnimator(3, objectanimator);

			objectanimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animator) {
					// The disappear turn ends at 90 degrees. Resetting it here stops the view from
					// staying edge-on when it is shown again.
					ObjectAnimator objectanimator = (ObjectAnimator) animator;
					View _view = (View) objectanimator.getTarget();
					_view.setRotationX(0.0F);
				}

			});
		} else {
			ObjectAnimator objectanimator1 = ObjectAnimator.ofFloat(null,"rotationY", new float[] { 0F, 90F });
			objectanimator1.setDuration(duration);

			layoutTransition.setAnimator(3, objectanimator1);

			objectanimator1.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animator) {
					ObjectAnimator objectanimator = (ObjectAnimator) animator;
					View _view = (View) objectanimator.getTarget();
					_view.setRotationY(0.0F);
				}

			});
		}
	}

	/**
	 * The else binds to the inner if, so a null dragConfig changes nothing. A Dragging element
	 * appears and a NotDragging one hides.
	 */
	public void onSelect(LockStateListener statelistener) {
		if(dragConfig!=null)
		if(ThemeHelper.matchesState(dragConfig, "Dragging"))
			setVisibility(View.VISIBLE);
		else if(ThemeHelper.matchesState(dragConfig, "NotDragging"))
			this.setVisibility(View.INVISIBLE);
	}

	public void onFinish() {
		if(dragConfig!=null)
		if(ThemeHelper.matchesState(dragConfig, "Dragging"))
			setVisibility(View.INVISIBLE);
		else if(ThemeHelper.matchesState(dragConfig, "NotDragging"))
			this.setVisibility(View.VISIBLE);
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void onStart() {
		// Stops if either list is empty. Otherwise normalViews needs at least as many entries as
		// highlightViews.
		if (highlightViews.size() == 0 || normalViews.size() == 0)
			return;
		for(int i=0;i<highlightViews.size();i++){
			// A zero duration makes these visibility changes instant.
			layoutTransition.setDuration(0);
			highlightViews.get(i).setVisibility(View.VISIBLE);
			normalViews.get(i).setVisibility(View.INVISIBLE);
		}
	}

	public void onProgress(int pos) {
		int i;
		// Smaller moves leave currentIndex unchanged, so they add up until one passes 3.
		if (currentIndex + 3 < pos) {
			// Group 0 is never flipped out by a forward move. pos must lie strictly inside tile
			// i's span.
			for (i = 1; i < rows; i++) {
				int l1=tiles.get(i).left;
				if (pos > l1) {
					int l2=tiles.get(i).left+tiles.get(i).width;
					if (pos < l2) {
						if(i!=activeIndex&&activeIndex!=previousIndex) {
							for (int j = 0; j < i; j++) {
								// highlightViews.get(j) marks group j's state. A group still
								// visible here was passed over, so it is flipped out too.
								if(highlightViews.get(j).getVisibility()==View.VISIBLE){
									for(int k=0;k< tiles.size();k++){
										if(k%rows==j){
											// Later tiles leave sooner: with columns 4, 600 / 4 =
											// 150, so k / rows = 2 gives 800 - 300 = 500 ms.
											flipOut(k, showDuration-hideDuration/columns  * (k/ rows));
											highlightViews.get(k).setVisibility(View.INVISIBLE);
										}
									}
								}
							}
							activeIndex = i;
							previousIndex = -2;
							for (int j = 0; j < tiles.size(); j++)
								if (j % rows == i){
									flipOut(j, showDuration-hideDuration/columns * (j / rows));
									highlightViews.get(j).setVisibility(View.INVISIBLE);
								}
						}	
						break;
					}	
				}
			}
			currentIndex = pos;
			return;
		}
		if (currentIndex - 3 > pos) {
			for (i = 0; i < rows; i++) {

				int l4=tiles.get(i).left;
				if(pos > l4) {
					int l3=tiles.get(i).left+tiles.get(i).width;
					if(pos < l3) {
						if (i != previousIndex && i != activeIndex) {
							previousIndex = i;
							activeIndex = -1;
							// Hidden groups above i flip back in first, from the last group down.
							for (int j = -1 + rows; j > previousIndex; j--) {
								if (highlightViews.get(j).getVisibility() == View.INVISIBLE)
									for (int k = 0; k < tiles.size(); k++) {
										if (k % rows == j){
											// Later tiles take longer: with columns 4 and k / rows
											// = 2, this gives 200 + 150 * 2 = 500 ms.
											flipIn(k, showDuration-hideDuration + hideDuration / columns * (k / rows));
											highlightViews.get(k).setVisibility(View.VISIBLE);
										}
									}
							}
							for (int j = 0; j < tiles.size(); j++)
								if (j % rows == i){
									flipIn(j, showDuration-hideDuration + hideDuration / columns * (j / rows));
									highlightViews.get(j).setVisibility(View.VISIBLE);
								}
						}
						break;
					}
				}
			}
			currentIndex = pos;
		}
	}

	public void onEnd() {
		int i = rows - 1;
		while (i >= 0) {
			if (highlightViews.get(i).getVisibility() == View.INVISIBLE) {
				for (int j = 0; j < tiles.size(); j++) {

					if (j % rows == i) {
						// Integer arithmetic throughout. With columns 3 and rows 3, group 0's tile
						// 4 gets 15 * 1 * 45 + 200 = 875 ms, and columns above 45 leave just 200
						// ms.
						flipIn(j, 45 / columns * (j / rows) * ((45 * (rows - i))
								/ rows) + 200);
						normalViews.get(j).setVisibility(View.VISIBLE);
					}
				}
			} else {
				for (int j = 0; j < tiles.size(); j++)
					if (j % rows == i) {
						// Groups still highlighted switch straight back to their normal views.
						flipIn(j, 0L);
						normalViews.get(j).setVisibility(View.VISIBLE);
						highlightViews.get(j).setVisibility(View.INVISIBLE);
					}
			}
			i--;
		}
		// The reset lets the next drag treat every group as untouched.
		activeIndex = -1;
		previousIndex = -2;
	}
	
}
