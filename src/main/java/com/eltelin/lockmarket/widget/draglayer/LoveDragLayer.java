/*
 * Runs a lock-screen drag in which a press on the left or right figure moves two figures toward
 * each other in five fixed stages as the finger travels, swapping skin drawables at each stage.
 * Reaching the last stage plays a sound once, flashes five glow views in turn through a Handler,
 * and marks the drag finished. A release after that reports index 0 to the IndexListener. An
 * earlier release snaps every view back to stage 0 and restarts the heart animation. Each touch
 * point is also passed to particle children in mode 2, and every press notifies the inherited
 * selection callbacks; the public view and offset fields must be filled in before touches arrive.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ParticleLayout2;

/**
 * 爱情滑动
 * 
 *
 */
public final class LoveDragLayer extends BaseDragLayer implements ItemChangeListener {
    
    /**
     * 拖动完成后松手时通知
     */
    private IndexListener listener = null;
    
    private String skinPackage;
    private Resources skinResources;
    
    /**
     * Public view slots filled in from outside. onTouchEvent, the move methods and the heart and
     * glow helpers use them without null checks, so all must be set before the first touch.
     */
    public ImageView womanFigure, rightPerson, manBody, leftPerson, manHead;//男身体，男眼睛
    public ImageView hintLeft, hintRight;
    public ImageView leftHeart, rightHeart, glow1, glow2, glow3, glow4, glow5;
    /**
     * Last touch point, truncated to whole pixels. On release touchX is overwritten with 0 or
     * screenWidth to drive the snap-back.
     */
    private int touchX, touchY;
    private int screenWidth;
    
    /**
     * 心的动画
     */
    private Animation loveAnimation;

    
    /**
     * Records which side the current drag started from. At most one is set per press, and both
     * stay false when the press lands outside both figure regions, so later moves then change
     * nothing.
     */
    private boolean leftDragging = false;
    private boolean rightDragging = false;
    /**
     * Becomes true when a drag reaches the fifth stage. The move methods are the only code that
     * clears it, and they are called only while it is false, so once set it stays set and every
     * later release reports to listener.
     */
    private boolean finished = false;
    
    /**
     * 各视图初始的左边距
     */
    public int heartLeftOffset=0;
    /**
     * These margins and heartLeftOffset above are the stage-0 positions, 0 by default. They must
     * hold their final values before the first move, because stepWidth and stepSpacing are derived
     * from leftPersonOffset and rightPersonOffset only once.
     */
    public int leftPersonOffset=0;
    public int manBodyOffset=0;
    public int womanFigureOffset=0;
    public int rightPersonOffset=0;
    public int hintRightOffset=0;
    public int heartRightOffset=0;
    
    /**
     * The per-stage shift of the left-side views and of the right-side views. Both stay 0 until
     * the first move computes them.
     */
    public int stepWidth = 0;
    public int stepSpacing = 0;
    
    /**
     * Skin drawables for the five stages: a body and a woman image for each stage, but head images
     * in only two variants that alternate from stage to stage.
     */
    Drawable manBelow1 = null;
    Drawable manEye1 = null;
    Drawable womenBelow1 = null;
    Drawable manBelow2 = null;
    Drawable manEye2 = null;
    Drawable womenBelow2 = null;
    Drawable manBelow3 = null;
    Drawable womenBelow3 = null;
    Drawable manBelow4 = null;
    Drawable womenBelow4 = null;
    Drawable manBelow5 = null;
    Drawable womenBelow5 = null;
    
    /**
     * Every animation and drawable is looked up by name in the given skin Resources and package.
     * All of them are fetched here once, so a stage change only swaps references.
     */
    public LoveDragLayer(Context context, Resources resources, String skin) {
        super(context);

        this.context = context;
        this.skinResources = resources;
        this.skinPackage = skin;
        
        screenWidth = ThemeHelper.getPixelWidth();
        
        loveAnimation = ThemeHelper.loadAnimationFromPackage(this.context, resources, skinPackage, "love_anim");

		manBelow1 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "man_below_1");
		manEye1 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "man_eye_1");
		womenBelow1 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "women_below_1");

		manBelow2 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "man_below_2");
		manEye2 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "man_eye_2");
		womenBelow2 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "women_below_2");
		
		manBelow3 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "man_below_3");
		womenBelow3 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "women_below_3");
		
		manBelow4 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "man_below_4");
		womenBelow4 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "women_below_4");
		
		manBelow5 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "man_below_5");
		womenBelow5 = ThemeHelper.getDrawableByName(skinResources, skinPackage, "women_below_5");
        
    }
    private int loveSoundId = 0;
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The sound is looked up through the inherited resources and resourcePackage fields, not
        // the skin fields set in the constructor. Only a positive id is loaded, and later played
        // or removed.
        loveSoundId = ThemeHelper.getRawResourceId(resources, resourcePackage, "tianmilianren");
        if(loveSoundId > 0){
        	SoundPlayer.loadSound(resourcePackage, loveSoundId);
        	// soundPlaying gates playback only on the right-to-left path in moveFiguresReverse.
        	soundPlaying = true;
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(loveSoundId > 0){
        	SoundPlayer.removeSound(loveSoundId);
        	soundPlaying = false;
        }
    }
    
    /**
     * Sets the shared ThemeHelper.selectedIndex to 1 and the inherited dragging flag. It then
     * passes sender to every registered selection callback; sender is null when the call comes
     * from a press.
     */
    private void notifyListeners(LockStateListener sender) {
        // 通知所有监听者开始拖动
    	ThemeHelper.selectedIndex = 1;
        this.dragging = true;

        for (SelectionListener selectionListener : (dragCallbacks)) {
            selectionListener.onSelect(sender);
        }
    }

	@Override
	public void onItemChanged(LockStateListener sender, int x, int y) {
		// The coordinates are ignored, so any item change is handled like the start of a drag.
		notifyListeners(sender);
	}
	
	public void setListener(IndexListener indexLisener){
	    listener = indexLisener;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    touchX = (int) event.getX();
	    touchY = (int) event.getY();
	    
	  //把当前触点传给跟随触摸的粒子层
	    final int pointerX = touchX;
	    final int pointerY = touchY;
        // Every ParticleLayout2 child in mode 2 receives each touch point on every action,
        // including up and cancel, before the layer's own handling.
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            if (view != null && view instanceof ParticleLayout2) {
                if (((ParticleLayout2)view).getMode() == 2) {
                	((ParticleLayout2)view).emitParticles(pointerX, pointerY);
                }
            }
        }
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            // The left region is everything left of the left figure's right edge and below its
	            // top. The right region is tested only if the left test fails, so a point in both
	            // counts as left.
	            if(touchX<leftPerson.getRight()&&touchY>leftPerson.getTop()){
	                leftDragging = true;
	                hintLeft.setAlpha(255);
	                hintRight.setAlpha(255);
	                hideHearts();
	            } else if(touchX>rightPerson.getLeft()&&touchY>rightPerson.getTop()){
	                rightDragging = true;
	                hintLeft.setAlpha(255);
	                hintRight.setAlpha(255);
	                hideHearts();
	            }
	            // Called on every press, whether or not a figure was hit.
	            notifyListeners(null);
	            break;
	            
	        case MotionEvent.ACTION_UP:
	            // Before the last stage, a release hides the hints and redraws stage 0 by feeding
	            // an extreme x. For the left path, 0 is below stepWidth; for the right path,
	            // screenWidth passes only the stage-0 test. The hearts then reappear with their
	            // animation.
	            if(!finished){
	                hintLeft.setAlpha(0);
	                hintRight.setAlpha(0);
	                // 未完成时人物回到初始位置
	                if(leftDragging){
	                    showHearts();
	                    touchX = 0;
	                    moveFigures(touchX);
	                    leftDragging = false;
	                } else if(rightDragging){
	                    showHearts();
	                    touchX = screenWidth;
	                    moveFiguresReverse(touchX);
	                    rightDragging = false;
	                }
	            }else{
	                // After the last stage, the release only reports index 0. listener must have
	                // been set, or this call throws.
	                listener.onIndexChanged(0);
	            }
	            // endDrag runs after every release, finished or not.
	            endDrag();
	            break;
	           
	        case MotionEvent.ACTION_MOVE:
	            // Moves are ignored once the drag is finished, so the figures stay at the last
	            // stage until release.
	            if(leftDragging&&!finished){
	                moveFigures(touchX);
	            } else if (rightDragging&&!finished) {
	                moveFiguresReverse(touchX);
	            }
	            break;
	            
	        case MotionEvent.ACTION_CANCEL:
	            // Same snap-back as a release, except that a finished drag reports nothing here.
	            if(!finished){
	                hintLeft.setAlpha(0);
	                hintRight.setAlpha(0);
	                // 未完成时人物回到初始位置
	                if(leftDragging){
	                    showHearts();
	                    touchX = 0;
	                    moveFigures(touchX);
	                    leftDragging = false;
	                } else if(rightDragging){
	                    showHearts();
	                    touchX = screenWidth;
	                    moveFiguresReverse(touchX);
	                    rightDragging = false;
	                }
	            }
	            endDrag();
	            break;
	            
	        default:
	            break;
       }
	    // The event also goes to the base class, but this layer claims the whole gesture by
	    // returning true.
	    super.onTouchEvent(event);
	    return true;
	}
	
	
	/**
	 * 按触点位置分级移动人物并切换图片（从左侧拖动）
	 * 
	 * @param length
	 *  触点的x坐标
	 */
	private void moveFigures(int length) {
	    // Maps an x position to one of five stages and lays out seven views for it. Left-side
	    // views move right from their offsets by stage × stepWidth, right-side views move left by
	    // stage × stepSpacing, and the three figure images swap to that stage's drawables.
	    RelativeLayout.LayoutParams manBodyParams = (RelativeLayout.LayoutParams) manBody.getLayoutParams();
        RelativeLayout.LayoutParams leftPersonParams = (RelativeLayout.LayoutParams) leftPerson.getLayoutParams();
        RelativeLayout.LayoutParams manHeadParams = (RelativeLayout.LayoutParams) manHead.getLayoutParams();
        RelativeLayout.LayoutParams rightPersonParams = (RelativeLayout.LayoutParams) rightPerson.getLayoutParams();
        RelativeLayout.LayoutParams womanFigureParams = (RelativeLayout.LayoutParams) womanFigure.getLayoutParams();
        RelativeLayout.LayoutParams hintLeftParams = (RelativeLayout.LayoutParams) hintLeft.getLayoutParams();
        RelativeLayout.LayoutParams hintRightParams = (RelativeLayout.LayoutParams) hintRight.getLayoutParams();
        
		// Computed lazily because leftPerson.getWidth() is only known after layout. Example:
		// screenWidth 1080, leftPerson width 200, leftPersonOffset 40 and rightPersonOffset 800
		// give stepWidth (594 − 240) / 4 = 88 and stepSpacing (594 − 1080 + 800) / 4 = 78.
		if(stepWidth == 0){
		    stepWidth = (int) (((screenWidth * 0.55 - leftPerson.getWidth() - leftPersonOffset) / 4));
		    stepSpacing = (int) (((screenWidth * 0.55 - screenWidth + rightPersonOffset) / 4));
		}
		
	    // The thresholds are multiples of stepWidth measured from the left edge. With stepWidth
	    // 88, x of 352 or more is stage 4, 264–351 stage 3, 176–263 stage 2, 88–175 stage 1, and
	    // below 88 stage 0.
	    if (length >= stepWidth*4) {
	        manBodyParams.leftMargin = stepWidth*4 + manBodyOffset;
	        leftPersonParams.leftMargin = stepWidth*4 + leftPersonOffset;
	        // In both move methods, manHead follows heartLeftOffset, hintRight follows
	        // heartRightOffset and hintLeft follows hintRightOffset.
	        manHeadParams.leftMargin = stepWidth*4 + heartLeftOffset;
	        hintRightParams.leftMargin = stepWidth*4 + heartRightOffset;
	        rightPersonParams.leftMargin = rightPersonOffset - stepSpacing*4;
	        womanFigureParams.leftMargin = womanFigureOffset - stepSpacing*4;
	        hintLeftParams.leftMargin = hintRightOffset - stepSpacing*4;
	        manBody.setImageDrawable(manBelow5);
	        manHead.setImageDrawable(manEye1);
	        womanFigure.setImageDrawable(womenBelow5);
	        requestLayout();
	        // The sound and glow run only on the first entry into the last stage, because finished
	        // is set right after.
	        if (!finished) {
	            if (loveSoundId > 0) {
					SoundPlayer.playSound(loveSoundId);
				}
	            resolveBackground();
	        }
	        finished = true;
	    } else if (length >= stepWidth*3) {
            manBodyParams.leftMargin = stepWidth*3 + manBodyOffset;
            leftPersonParams.leftMargin = stepWidth*3 + leftPersonOffset;
            manHeadParams.leftMargin = stepWidth*3 + heartLeftOffset;
            hintRightParams.leftMargin = stepWidth*3 + heartRightOffset;
            rightPersonParams.leftMargin = rightPersonOffset - stepSpacing*3;
            womanFigureParams.leftMargin = womanFigureOffset - stepSpacing*3;
            hintLeftParams.leftMargin = hintRightOffset - stepSpacing*3;
            manBody.setImageDrawable(manBelow4);
            manHead.setImageDrawable(manEye2);
            womanFigure.setImageDrawable(womenBelow4);
	        finished = false;
	    } else if (length >= stepWidth*2) {
            manBodyParams.leftMargin = stepWidth*2 + manBodyOffset;
            leftPersonParams.leftMargin = stepWidth*2 + leftPersonOffset;
            manHeadParams.leftMargin = stepWidth*2 + heartLeftOffset;
            hintRightParams.leftMargin = stepWidth*2 + heartRightOffset;
            rightPersonParams.leftMargin = rightPersonOffset - stepSpacing*2;
            womanFigureParams.leftMargin = womanFigureOffset - stepSpacing*2;
            hintLeftParams.leftMargin = hintRightOffset - stepSpacing*2;
            manBody.setImageDrawable(manBelow3);
            manHead.setImageDrawable(manEye1);
            womanFigure.setImageDrawable(womenBelow3);
            finished = false;
	    } else if (length >= stepWidth) {
            manBodyParams.leftMargin = stepWidth + manBodyOffset;
            leftPersonParams.leftMargin = stepWidth + leftPersonOffset;
            manHeadParams.leftMargin = stepWidth + heartLeftOffset;
            hintRightParams.leftMargin = stepWidth + heartRightOffset;
            rightPersonParams.leftMargin = rightPersonOffset - stepSpacing;
            womanFigureParams.leftMargin = womanFigureOffset - stepSpacing;
            hintLeftParams.leftMargin = hintRightOffset - stepSpacing;
            manBody.setImageDrawable(manBelow2);
            manHead.setImageDrawable(manEye2);
            womanFigure.setImageDrawable(womenBelow2);
            finished = false;
	    } else if (length < stepWidth){
	        manBodyParams.leftMargin = manBodyOffset;
	        leftPersonParams.leftMargin = leftPersonOffset;
	        manHeadParams.leftMargin = heartLeftOffset;
	        hintRightParams.leftMargin = heartRightOffset;
	        rightPersonParams.leftMargin = rightPersonOffset;
	        womanFigureParams.leftMargin = womanFigureOffset;
	        hintLeftParams.leftMargin = hintRightOffset;
	        manBody.setImageDrawable(manBelow1);
	        manHead.setImageDrawable(manEye1);
	        womanFigure.setImageDrawable(womenBelow1);
	        finished = false;
	    } 
	    requestLayout();
	}
	
	
	/**
     * 按触点位置分级移动人物并切换图片（从右侧拖动）
     * 
     * @param length
     *  触点的x坐标
     */
    private void moveFiguresReverse(int length) {
        // Mirror of moveFigures for a drag from the right. It produces the same five layouts,
        // chosen by how far x lies left of the right edge in units of stepSpacing.
        RelativeLayout.LayoutParams manBodyParams = (RelativeLayout.LayoutParams) manBody.getLayoutParams();
        RelativeLayout.LayoutParams leftPersonParams = (RelativeLayout.LayoutParams) leftPerson.getLayoutParams();
        RelativeLayout.LayoutParams manHeadParams = (RelativeLayout.LayoutParams) manHead.getLayoutParams();
        RelativeLayout.LayoutParams hintRightParams = (RelativeLayout.LayoutParams) hintRight.getLayoutParams();
        RelativeLayout.LayoutParams rightPersonParams = (RelativeLayout.LayoutParams) rightPerson.getLayoutParams();
        RelativeLayout.LayoutParams womanFigureParams = (RelativeLayout.LayoutParams) womanFigure.getLayoutParams();
        RelativeLayout.LayoutParams hintLeftParams = (RelativeLayout.LayoutParams) hintLeft.getLayoutParams();
        
        if(stepWidth == 0){
            stepWidth = (int) (((screenWidth * 0.55 - leftPerson.getWidth() - leftPersonOffset) / 4));
            stepSpacing = (int) (((screenWidth * 0.55 - screenWidth + rightPersonOffset) / 4));
        }
        
        // Example with screenWidth 1080 and stepSpacing 78: x ≤ 768 is stage 4, ≤ 846 stage 3, ≤
        // 924 stage 2, ≤ 1002 stage 1, and ≤ 1080 stage 0. An x beyond screenWidth matches no
        // branch and leaves the margins as they were.
        if (length <= screenWidth - stepSpacing * 4) {
            manBodyParams.leftMargin = stepWidth*4 + manBodyOffset;
            leftPersonParams.leftMargin = stepWidth*4 + leftPersonOffset;
            manHeadParams.leftMargin = stepWidth*4 + heartLeftOffset;
            hintRightParams.leftMargin = stepWidth*4 + heartRightOffset;
            rightPersonParams.leftMargin = rightPersonOffset - stepSpacing*4;
            womanFigureParams.leftMargin = womanFigureOffset - stepSpacing*4;
            hintLeftParams.leftMargin = hintRightOffset - stepSpacing*4;
            manBody.setImageDrawable(manBelow5);
            manHead.setImageDrawable(manEye1);
            womanFigure.setImageDrawable(womenBelow5);
            requestLayout();
            if (!finished) {
                // Unlike the left path, playback here also needs soundPlaying, which is true only
                // while the layer is attached with a loaded sound.
                if (loveSoundId > 0 && soundPlaying) {
                    SoundPlayer.playSound(loveSoundId);
                }
                resolveBackground();
            }
            finished = true;
        } else if (length <= screenWidth - stepSpacing * 3) {
            manBodyParams.leftMargin = stepWidth*3 + manBodyOffset;
            leftPersonParams.leftMargin = stepWidth*3 + leftPersonOffset;
            manHeadParams.leftMargin = stepWidth*3 + heartLeftOffset;
            hintRightParams.leftMargin = stepWidth*3 + heartRightOffset;
            rightPersonParams.leftMargin = rightPersonOffset - stepSpacing*3;
            womanFigureParams.leftMargin = womanFigureOffset - stepSpacing*3;
            hintLeftParams.leftMargin = hintRightOffset - stepSpacing*3;
            manBody.setImageDrawable(manBelow4);
            manHead.setImageDrawable(manEye2);
            womanFigure.setImageDrawable(womenBelow4);
            finished = false;
        } else if (length <= screenWidth - stepSpacing * 2) {
            manBodyParams.leftMargin = stepWidth*2 + manBodyOffset;
            leftPersonParams.leftMargin = stepWidth*2 + leftPersonOffset;
            manHeadParams.leftMargin = stepWidth*2 + heartLeftOffset;
            hintRightParams.leftMargin = stepWidth*2 + heartRightOffset;
            rightPersonParams.leftMargin = rightPersonOffset - stepSpacing*2;
            womanFigureParams.leftMargin = womanFigureOffset - stepSpacing*2;
            hintLeftParams.leftMargin = hintRightOffset - stepSpacing*2;
            manBody.setImageDrawable(manBelow3);
            manHead.setImageDrawable(manEye1);
            womanFigure.setImageDrawable(womenBelow3);
            finished = false;
        } else if (length <= screenWidth - stepSpacing) {
            manBodyParams.leftMargin = stepWidth + manBodyOffset;
            leftPersonParams.leftMargin = stepWidth + leftPersonOffset;
            manHeadParams.leftMargin = stepWidth + heartLeftOffset;
            hintRightParams.leftMargin = stepWidth + heartRightOffset;
            rightPersonParams.leftMargin = rightPersonOffset - stepSpacing;
            womanFigureParams.leftMargin = womanFigureOffset - stepSpacing;
            hintLeftParams.leftMargin = hintRightOffset - stepSpacing;
            manBody.setImageDrawable(manBelow2);
            manHead.setImageDrawable(manEye2);
            womanFigure.setImageDrawable(womenBelow2);
            finished = false;
        } else if (length <= screenWidth){
            manBodyParams.leftMargin = manBodyOffset;
            leftPersonParams.leftMargin = leftPersonOffset;
            manHeadParams.leftMargin = heartLeftOffset;
            hintRightParams.leftMargin = heartRightOffset;
            rightPersonParams.leftMargin = rightPersonOffset;
            womanFigureParams.leftMargin = womanFigureOffset;
            hintLeftParams.leftMargin = hintRightOffset;
            manBody.setImageDrawable(manBelow1);
            manHead.setImageDrawable(manEye1);
            womanFigure.setImageDrawable(womenBelow1);
            finished = false;
        } 
        requestLayout();
    }
	
	
    // 控制音乐播放
    private boolean soundPlaying = false;
    /**
     * 香吻动画
     */
    private void resolveBackground() {
    // Starts the glow flash. glow1 to glow5 turn opaque one by one at 0, 100, 200, 300 and 400 ms,
    // then message 6 at 600 ms hides all five.
    animHandler.sendEmptyMessage(1);
    animHandler.sendEmptyMessageDelayed(2, 100);
    animHandler.sendEmptyMessageDelayed(3, 200);
    animHandler.sendEmptyMessageDelayed(4, 300);
    animHandler.sendEmptyMessageDelayed(5, 400);
    animHandler.sendEmptyMessageDelayed(6, 600);
    }

    /**
     * A Handler built without a Looper argument is bound to the looper of the thread that
     * constructs this layer, so the glow changes run on that thread in delay order.
     */
    private Handler animHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				glow1.setAlpha(255);
				break;

			case 2:
				glow2.setAlpha(255);
				break;

			case 3:
				glow3.setAlpha(255);
				break;

			case 4:
				glow4.setAlpha(255);
				break;

			case 5:
				glow5.setAlpha(255);
				break;

			case 6:
				glow1.setAlpha(0);
				glow2.setAlpha(0);
				glow3.setAlpha(0);
				glow4.setAlpha(0);
				glow5.setAlpha(0);
				break;
			}
		}
    };
	
    /**
     * 隐藏心
     */
    private void hideHearts() {
        // clearAnimation stops any running heart animation before the hearts are hidden for the
        // drag.
        leftHeart.clearAnimation();
        rightHeart.clearAnimation();
        leftHeart.setVisibility(View.INVISIBLE);
        rightHeart.setVisibility(View.INVISIBLE);
    }
    
    /** 显示心*/
    private void showHearts() {
        leftHeart.setVisibility(View.VISIBLE);
        rightHeart.setVisibility(View.VISIBLE);
        // Both hearts run the same Animation instance.
        leftHeart.startAnimation(loveAnimation);
        rightHeart.startAnimation(loveAnimation);
    }
}
