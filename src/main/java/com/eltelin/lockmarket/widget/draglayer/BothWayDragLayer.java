/*
 * Moves a selected widget around this layer by rewriting its RelativeLayout margins under the
 * finger, and decides on release whether it landed on a drop target. onItemChanged starts a drag:
 * it records the widget's original margins, switches to the pressed background and notifies
 * callbacks and drag listeners. While dragging, onTouchEvent repositions the widget and hit-tests
 * drop targets at its centre. It starts or stops their feedback as the widget enters or leaves
 * them, and snaps attachable items onto a DragActionView target. A cancel, or a release off every
 * target, calls endDrag, which puts the margins back and notifies everyone again.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 这个DragLayer监听触碰事件，并且可以移动被选择的Item
 * 
 */

public class BothWayDragLayer extends BaseDragLayer implements ItemChangeListener {
	/**
	 * Output buffer handed to every findDropTarget call and reused across moves.
	 */
	private final int[] location = new int[2];//[0]--X轴坐标，[1]--Y轴坐标
	/**
	 * Finger offset inside the dragged widget, set by onItemChanged; a value of zero or less is
	 * replaced by half the widget's size on the next drag event.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * While true, each drag event requests a relayout so the widget tracks the finger; attach
	 * items set it false while they sit on a target.
	 */
	private boolean followTouch = true;
	/**
	 * Restriction data of the dragged ButtonWidget, refreshed on each drag event; it keeps its
	 * last value for other widget types.
	 */
	private RestrictedAreaElement dragItem = null;
	/**
	 * Listeners that get message 3001 when a drag starts and 3003 in endDrag; duplicates are kept,
	 * and each entry receives the message.
	 */
	private List<DragListener> itemList = new ArrayList<DragListener>();

	public BothWayDragLayer(Context paramContext) {
		super(paramContext);
		this.context = paramContext;
	}

	public BothWayDragLayer(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
	}
	
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Once a drag is active, every event is taken from the children so the moving widget keeps
		// being driven from here.
		boolean result =  (dragging || super.onInterceptTouchEvent(event));
		Log.d("BothWayDragLayer", "draglayer onInterceptTouch:" + result);
		return result;
	}

	
	/**
	 * 实现拖动逻辑
	 * 
	 * @see android.view.ViewGroup#onTouchEvent(android.view.MotionEvent)
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result =  false;	
		int sea;
		int left;
		int top;
		this.touchX = (int) ev.getX();
		this.touchY = (int) ev.getY();
		
		int count = this.getChildCount();
		View child;
		
		// Runs on every event, dragging or not: each ParticleLayout2 child in mode 2 is pulled
		// toward the raw touch point.
		for (int i = 0; i < count; i++) {
			child = this.getChildAt(i);
			if (child != null && child instanceof ParticleLayout2) {
				if (((ParticleLayout2) child).getMode() == 2)
					((ParticleLayout2) child).attractParticles(touchX, touchY);
				
			}		
		}
		
		if (!dragging) {	
			result = super.onTouchEvent(ev);
		} else if(dragSource != null) {
			View empty = (View) dragSource;
		
			//触摸点位置在Item的中心
			if (offsetX <= 0)
				offsetX = empty.getWidth() / 2;
			
			if (offsetY <= 0)
				offsetY = empty.getHeight() / 2;
			
			RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) empty.getLayoutParams();
			
			if (lps != null) {	
				// Example: a 100x60 widget with no offset gets offsets 50 and 30, so a touch at
				// (300,400) places it at left 250, top 370, centred on the finger.
				left = touchX - offsetX;
				top = touchY - offsetY;
				
				if (empty instanceof ButtonWidget) {
					dragItem = ((ButtonWidget) empty).element;
					
					// With a range set, the item only slides horizontally: top stays at
					// originalTop and left is clamped to originalLeft plus or minus the range in
					// pixels. For example, with a range of 80px and originalLeft 100, a left of
					// 250 becomes 180.
					if (dragItem != null && !TextUtils.isEmpty(dragItem.range)) {			
						sea = ThemeHelper.parseDpToPx(this.getContext(), dragItem.range);
						//只能在原始高度上水平拖动
						top =  originalTop;
						
						if(Math.abs(left - originalLeft) > sea){//跟原始位置进行比较
							if(left - originalLeft > 0){
								left = originalLeft + sea;
							}else{
								left = originalLeft - sea;
							}
						}
					}		
				}
			
				lps.leftMargin = left;
				lps.topMargin = top;
				
				// The hit point becomes the widget's centre after clamping, so the drop tests
				// below use where the widget is, not where the finger is.
				this.touchX = lps.leftMargin + empty.getWidth() / 2;
				this.touchY = lps.topMargin + empty.getHeight() / 2;		
			}
			
			if (followTouch) { //followTouch为true，跟随触摸点移动，请求重新布局
				this.requestLayout();
			} 
			
			// Cancel stops the current target's feedback, unlocks the source, and endDrag restores
			// its original margins.
			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {//取消拖动
				stopDropTarget();
				if (this.dragSource != null) {
					this.dragSource.setLocked(false);
				}
				this.endDrag();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) { 
				// On release, a target found at the centre gets onDrop and the source is locked;
				// endDrag is not called, so the widget keeps its dropped margins and dragSource
				// stays set.
				Playable droptarget = findDropTarget(this.touchX, this.touchY, location);
				if (droptarget != null) {
					droptarget.onDrop();
					this.dragSource.setLocked(true);
					ThemeHelper.selectedIndex = 0;
					dragging = false;
				} else {//还原到初始位置
					this.dragSource.setLocked(false);
					this.endDrag();
				}
				
				
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// top and sea are reused here as the centre x and y for the hit test.
				top = this.touchX;
				sea = this.touchY;
				
				View dragSourceView = (View)this.dragSource;
				
				//找到当前位置的拖动目标
				Playable future = this.findDropTarget(top, sea, this.location);
				
				//若是上次有拖动目标点而这次没有找到，停止上次目标点的feedback，隐藏拖动View，改变拖动区域
				if (future == null && this.dropTarget != null) {
					this.dropTarget.stop();
					this.dragSource.hide();
					
					if (this.dragItem != null) {
						if (this.dragItem.isAttach)
							this.followTouch = true;
					} 
				} else {//若是上次没有拖动目标点而这次有了，开始创建feedback，显示拖动View，再次改变显示区域
					if (this.dropTarget == null && future != null) {
						future.start();
						this.dragSource.show();
					
						if (this.dragItem != null) {
							if (this.dragItem.isAttach) {
								this.followTouch = false;
							
								if (future instanceof DragActionView) {
									DragActionView ds = (DragActionView) future;
								
									int[] loc = new int[2];
									ds.getLocationOnScreen(loc);
									int[] origin = new int[2];
									getLocationOnScreen(origin);
								
									int width = ds.getWidth();
									int height = ds.getHeight();
								
									RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) dragSourceView.getLayoutParams();
								
									// The target's position relative to this layer goes into the
									// margins, centring the source over the target.
									tmp.leftMargin = loc[0] - origin[0] + width / 2 - empty.getWidth() / 2;					
									// Example: a 200x100 target at screen (400,800), this layer at
									// (0,50) and a 100x60 source give leftMargin 450 and topMargin
									// 770.
									tmp.topMargin = loc[1] - origin[1] + height / 2 - dragSourceView.getHeight() / 2;
								
									requestLayout();
								}
								
							} 
						}
					} else { 
						if (this.dropTarget != null && future != null && this.dropTarget == future) {
							if (this.dragItem != null) {
								if (this.dragItem.isAttach)
									this.followTouch = false;
							} 
						} else {
							if (this.dropTarget != null && future != null) {
								this.dropTarget.stop();
								future.start();
								this.dragSource.show();
								
								if (this.dragItem != null) {
									if (this.dragItem.isAttach) {
										this.followTouch = false;
										
									}	
								}	
							}						
						}
					}
				}			
				
				// Remembered so the next move can compare the previous target with the new one.
				this.dropTarget = future;
			}
			
			result = super.onTouchEvent(ev);			
		} else {
			result = super.onTouchEvent(ev);	
		}

		
		return result;
	}
	
	/**
	 * ItemChangeListener接口实现，在Item被单击时开始拖动
	 */
	@Override
	public final void onItemChanged(LockStateListener paramButtonWidget, int x, int y) {
		ThemeHelper.selectedIndex = 1;
		
		for (SelectionListener listener : dragCallbacks) {
			listener.onSelect(paramButtonWidget);
		}
		
		this.dragging = true;
		this.followTouch = true;
		this.dragSource = paramButtonWidget;
		
		// Original margins are stored only if layout params exist; endDrag restores whatever was
		// stored.
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) ((View) paramButtonWidget).getLayoutParams();
		
		if (lps != null) {
			this.originalLeft = lps.leftMargin;
			this.originalTop = lps.topMargin;
		}
		
		// 改变屏幕背景的颜色
		this.applyBackground(this.pressedBackground);
	
		if (itemList != null) {
			Iterator<DragListener> iterator = itemList.iterator();
			
			while (iterator.hasNext()) {
				DragListener it = iterator.next();
				it.handler.sendEmptyMessage(3001);
			}
		}	
		
		// x and y are kept as the finger offset inside the widget; zero values fall back to
		// centring on the next drag event.
		offsetX = x;
		offsetY = y;
		
		// The source must be a ButtonWidget with a non-null element, or this cast or field access
		// throws; activeIndex and pendingIndex are its configured x and y in pixels plus the touch
		// offset.
		RestrictedAreaElement ai = ((ButtonWidget)paramButtonWidget).element;
		//右临界点
		ThemeHelper.activeIndex = ThemeHelper.parseDpToPx(this.context, ai.x) + x;
		//下临界点
		ThemeHelper.pendingIndex = ThemeHelper.parseDpToPx(this.context, ai.y) + y;
	}

	@Override
	public final void endDrag() {
		// dragging is already false by the time the onFinish callbacks run.
		ThemeHelper.selectedIndex = 0;
		this.dragging = false;
		
		for (SelectionListener listener : dragCallbacks) {
			listener.onFinish();
		}
		
		
		if (this.dragSource != null) {
			View dragSourceView = (View)this.dragSource;
			RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) dragSourceView.getLayoutParams();
			if (lps != null) {
				lps.leftMargin = this.originalLeft;
				lps.topMargin = this.originalTop;
			}

			this.requestLayout();
		}
		// 还原屏幕背景的颜色
		this.applyBackground(this.background);
		// dragSource is cleared only after its margins are restored, because that step reads it.
		this.dragSource = null;
		
		if (itemList != null) {
			Iterator<DragListener> iterator = itemList.iterator();
			
			while (iterator.hasNext()) {
				DragListener it = iterator.next();
				it.handler.sendEmptyMessage(3003);
			}
		}
	}
	
	/**
	 * 添加拖动监听器
	 * @param drag
	 */
	@Override
	public final void addDragListener(DragListener drag) {
		// There is no duplicate check, so a listener added twice is messaged twice per drag.
		itemList.add(drag);
     }

}
