/*
 * Lets the user drag card-like ButtonWidgets across the layer, snap them onto Playable drop
 * targets and tilt the cards in 3D. onItemChanged starts a drag and saves the card's original
 * margins. onTouchEvent then moves the card by rewriting its RelativeLayout margins and tracks
 * which target lies under the card's centre. It either drops on ACTION_UP or calls endDrag to put
 * the card back. computeScroll feeds scrollOffset from two Scrollers, and drawChild or
 * getChildStaticTransformation, depending on API level, turns that value into a Y-axis rotation
 * for each card.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.util.FlipAnimation;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;

import java.util.ArrayList;
import java.util.List;

/**
 * 限制区域拖动布局:用户可拖到到指定区域
 * 
 */
public class CardDragLayer extends BaseDragLayer implements ItemChangeListener {
	/**
	 * Reused output buffer handed to findDropTarget on every ACTION_UP and ACTION_MOVE.
	 */
	private final int[] dropLocation = new int[2];
	/**
	 * Finger position inside the dragged card, set by onItemChanged; a value of 0 or less is
	 * replaced by half the card's size on the next touch.
	 */
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	/**
	 * True until the first drag move re-adds the card; endDrag sets it back to true.
	 */
	private boolean firstDrag = true;
	/**
	 * Cleared while the card sits over a target, so the snapped margins are not undone by a layout
	 * pass; set again when the card leaves a target or the drag is cancelled.
	 */
	private boolean needLayout = true;
	private FlipAnimation info = null;
	// 滚动过程中视图偏移的极限值
	private int maxOffset = 0;
	// 翻转过程中滚动的偏移值
	private float scrollOffset = 0;
	/**
	 * One Transformation reused for every child on the canvas drawing path and cleared before each
	 * use.
	 */
	private Transformation transform = new Transformation();
	// 元素的高度
	private int itemHeight = 0;
	/**
	 * Message 1, posted 200 ms after attach, starts the opening flip: flipScroller runs from 0 to
	 * 30 over 400 ms, and computeScroll starts the bounce when it ends.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (bounceScroller != null) {
					flipScroller.startScroll(0, 0, 30, 0, 400);
					invalidate();
				}
				break;
			}
		}
	};

	private ArrayList<ButtonWidget> cards = new ArrayList<ButtonWidget>();
	/**
	 * Both scrollers only drive scrollOffset, which applyCardTransform uses as a rotation angle in
	 * degrees; the X axis carries the value and Y stays 0.
	 */
	private Scroller bounceScroller, flipScroller;
	private Camera camera;
	private List<DragListener> listeners = new ArrayList<DragListener>();

	public CardDragLayer(Context context) {
		super(context);
		initCardDragLayer(context);
	}

	public CardDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCardDragLayer(context);
	}

	private void initCardDragLayer(Context context) {
		this.context = context;
		// Needed so that getChildStaticTransformation is called, which is the tilt path on API 15
		// and below.
		setStaticTransformationsEnabled(true);
		camera = new Camera();

		bounceScroller = new Scroller(context, new BounceInterpolator());
		flipScroller = new Scroller(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		// While dragging, every event is taken from the children so that moves reach onTouchEvent.
		if (dragging || super.onInterceptTouchEvent(ev)) {
			result = true;
		}
		return result;
	}

	public final void addCard(ButtonWidget card) {
		cards.add(card);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// 底部异常值修正
		if (itemHeight + y - dragOffsetY > ThemeHelper.getPixelHeight()) {
			y = ThemeHelper.getPixelHeight() - itemHeight + dragOffsetY;
		}
		touchX = x;
		touchY = y;

		// Every touch, whether dragging or not, feeds the finger position to each ParticleLayout2
		// child in mode 2.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child != null && (child instanceof ParticleLayout2)
					&& ((ParticleLayout2) child).getMode() == 2) {
				((ParticleLayout2) child).emitParticles(x, y);
			}
		}

		// 分页或者非拖动状态下
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		if (dragSource != null) {
			View targetView = (View) dragSource;
			// 一个元素只加入一次
			if (firstDrag) {
				firstDrag = false;
				// 将加入父容器中
				removeView(targetView);
				// Re-adding the card makes it the last child, so it draws above its siblings for
				// the rest of the drag.
				addView(targetView);
			}
			// 设置偏移
			if (dragOffsetX <= 0) {
				dragOffsetX = targetView.getWidth() / 2;
			}
			if (dragOffsetY <= 0) {
				dragOffsetY = targetView.getHeight() / 2;
			}

			// The card follows the finger through margin changes only; touchX and touchY are then
			// moved to the card's centre, so the target hit tests below use the centre rather than
			// the finger.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
			if (param != null) {
				int left = x - dragOffsetX;
				int top = y - dragOffsetY;
				param.leftMargin = left;
				param.topMargin = top;
				touchX = param.leftMargin + targetView.getWidth() / 2;
				touchY = param.topMargin + targetView.getHeight() / 2;
			}

			if (needLayout) {
				requestLayout();
			}

			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				if (dragSource != null) {
					// 原始位置
					dragSource.setLocked(false);
				}
				stopDropTarget();
				needLayout = true;
				endDrag();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				// A drop does not call endDrag, so the card keeps its current margins, and
				// dragSource, lifted and firstDrag keep their drag values; only dragging is
				// cleared.
				Playable target = findDropTarget(touchX, touchY, dropLocation);
				if (target != null) {
					// 直接触发
					target.onDrop();
					dragSource.setLocked(true);
					ThemeHelper.selectedIndex = 0;
					dragging = false;
				} else {
					// 原始位置
					dragSource.setLocked(false);
					endDrag();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// The branches below react to how the target under the card's centre changed since
				// the last move; no target before and none now changes nothing.
				int index = touchX;
				int pending = touchY;
				View itemChild = (View) dragSource;

				Playable target = findDropTarget(index, pending, dropLocation);
				// Leaving a target stops it, hides the source and lets the card follow the finger
				// again.
				if (target == null && dropTarget != null) {
					dropTarget.stop();
					dragSource.hide();
					needLayout = true;
				}
				// 从无到有事仍然需要重新布局
				else if (dropTarget == null && target != null) {
					// Entering a target starts it, shows the source and, for a DragActionView,
					// snaps the card onto it once.
					target.start();
					dragSource.show();
					needLayout = false;
					if (target instanceof DragActionView) {
						DragActionView dragTarget = (DragActionView) target;
						int[] location = new int[2];
						dragTarget.getLocationOnScreen(location);
						int[] origin = new int[2];
						getLocationOnScreen(origin);
						int centerY = dragTarget.getHeight();

						RelativeLayout.LayoutParams targetParam = (RelativeLayout.LayoutParams) itemChild.getLayoutParams();
						// Snaps the card to the target's left edge with both bottoms aligned;
						// centerY is the target's full height. Screen coordinates relative to
						// this layer are used as margins.
						targetParam.leftMargin = location[0] - origin[0];
						targetParam.topMargin = location[1] - origin[1] + centerY - itemChild.getHeight();
						requestLayout();
					}
				}
				// 区域始终处于地域
				else if (dropTarget != null && target != null && dropTarget == target) {
					// Same target as on the last move: layout stays off so the snapped position
					// holds.
					needLayout = false;
				}
				// 区域转移
				else if (dropTarget != null && target != null) {
					// Moving straight from one target to another stops the old one; no snap is
					// done on this path.
					dropTarget.stop();
					target.start();
					dragSource.show();
					needLayout = false;
				}

				dropTarget = target;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Both scrollers write the same scrollOffset; if both run in one frame, the flip value,
		// computed second, wins.
		if (bounceScroller.computeScrollOffset()) {
			scrollOffset = bounceScroller.getCurrX();
			invalidate();
		}

		if (flipScroller.computeScrollOffset()) {
			scrollOffset = flipScroller.getCurrX();
			invalidate();

			// Scroller reports the final position on the frame it finishes, so the bounce starts
			// once and runs from 30 to 6 over 700 ms.
			if (flipScroller.getCurrX() == flipScroller.getFinalX()) {
				bounceScroller.startScroll(30, 0, -24, 0, 700);
			}
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean mr = false;
		// Above API 15 the tilt is concatenated onto the canvas before the child draws; older
		// versions get it through getChildStaticTransformation, so each child is tilted by one
		// path only.
		if (Build.VERSION.SDK_INT > 15) {
			float scroll = scrollOffset;
			transform.clear();
			applyCardTransform(child, transform, scroll);
			int sc = canvas.save();
			canvas.concat(transform.getMatrix());
			mr = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(sc);
		} else {
			mr = super.drawChild(canvas, child, drawingTime);
		}
		return mr;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation transformation) {
		boolean mr = false;
		// Returning false above API 15 keeps the tilt from being applied twice, since drawChild
		// already applied it.
		if (Build.VERSION.SDK_INT > 15) {
			mr = false;
		} else {
			float scroll = scrollOffset;
			applyCardTransform(child, transformation, scroll);
			mr = true;
		}
		return mr;
	}

	private void applyRotation(Transformation t, float rotation, float centerX, float centerY) {
		// Builds a Y-axis rotation from the Camera into t's matrix, then shifts it so the turn
		// happens about (centerX, centerY) instead of the origin.
		camera.save();

		final Matrix matrix = t.getMatrix();
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	private void applyCardTransform(View child, Transformation t, float scroll) {
		// Non-card children get no rotation set here.
		if (!(child instanceof ButtonWidget)) {
			return;
		}
		ButtonWidget card = (ButtonWidget) child;
		float pivotX = 0.0f;
		float rotate = 0.0f;

		// Contacts, sms and call cards hinge on their left edge and rotate by scroll; a lifted
		// card of any kind is drawn flat.
		if (card.element.action.equals("contacts") || card.element.action.equals("sms")
				|| card.element.action.equals("call")) {
			if (card.lifted) {
				rotate = 0.0f;
			} else {
				rotate = scroll;
			}
		} else if (card.element.action.equals("camera")) {
			// Camera cards hinge on their right edge, and the angle is maxOffset minus scroll
			// rather than scroll.
			pivotX = child.getWidth();
			if (card.lifted) {
				rotate = 0.0f;
			} else {
				rotate = maxOffset - scroll;
			}
		} else if (card.element.action.equals("browser")) {
			float pw;
			if (card.lifted) {
				// Browser cards hinge 15 px in from the right edge when lifted and 25 px when
				// resting.
				pw = child.getWidth() - 15;
			} else {
				pw = child.getWidth() - 25;
			}
			pivotX = pw;

			if (card.lifted) {
				rotate = 0.0f;
			} else {
				rotate = maxOffset - scroll;
			}
		}
		// <=api 15
		if (Build.VERSION.SDK_INT > 15) {
			// On the canvas path coordinates are the parent's, so the pivot is shifted by the
			// child's left and top. The static transformation works in the child's own coordinates.
			applyRotation(t, rotate, child.getLeft() + pivotX, child.getTop() + child.getMeasuredHeight() / 2);
		} else {
			applyRotation(t, rotate, pivotX, child.getMeasuredHeight() / 2);
		}
	}

	@Override
	public final void onItemChanged(final LockStateListener info, final int deltaX, final int deltaY) {
		// Starts a drag for info; a null info skips all setup but still stores the offsets.
		dragSource = info;
		if (dragSource != null) {
			// 初始化进入拖动状态
			ThemeHelper.selectedIndex = 1;
			dragging = true;
			// 拖动事件出发
			for (SelectionListener cl : dragCallbacks) {
				cl.onSelect(info);
			}

			ButtonWidget card = (ButtonWidget) info;

			// lifted flattens this card in applyCardTransform, while the bounce from 6 to 36 over
			// 600 ms changes the tilt of the resting cards.
			card.lifted = true;
			bounceScroller.startScroll(6, 0, 30, 0, 600);

			// 初始化索引信息
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((View) info).getLayoutParams();
			if (param != null) {
				// Saved so that endDrag can put the card back.
				originalLeft = param.leftMargin;
				originalTop = param.topMargin;
			}
			applyBackground(pressedBackground);// 按住状态
			if (listeners != null) {
				// Each DragListener's handler gets 3001 at drag start; endDrag sends 3003.
				for (DragListener callback : listeners) {
					// 拖动开始
					callback.handler.sendEmptyMessage(3001);
				}
			}
		}

		dragOffsetX = deltaX;
		dragOffsetY = deltaY;

		if (info != null) {
			ButtonWidget dragButton = (ButtonWidget) info;
			RestrictedAreaElement element = dragButton.element;
			// Stores the element's x and y, converted by parseDpToPx, plus the touch offset in
			// shared ThemeHelper fields.
			ThemeHelper.activeIndex = ThemeHelper.parseDpToPx(context, element.x) + deltaX;
			ThemeHelper.pendingIndex = ThemeHelper.parseDpToPx(context, element.y) + deltaY;
			// Read by the bottom clamp in onTouchEvent.
			itemHeight = dragButton.getHeight();// 初始化元素高度
		}
	}

	@Override
	public final void endDrag() {
		// Runs onFinish and clears the drag flags even when no card is being dragged; only a
		// present dragSource is moved back.
		ThemeHelper.selectedIndex = 0;// 空闲状态
		firstDrag = true;
		dragging = false;

		for (SelectionListener cl : dragCallbacks) {
			cl.onFinish();
		}

		if (dragSource != null) {
			// 返回原点
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((View) dragSource).getLayoutParams();
			if (param != null) {
				param.leftMargin = originalLeft;
				param.topMargin = originalTop;
			}
			requestLayout();// 在直接删除无效果的情况下重新布局

			// 恢复状态
			ButtonWidget card = (ButtonWidget) dragSource;
			card.lifted = false;
			// A bounce from 40 to 6 over 600 ms returns the tilt to rest after the lift.
			bounceScroller.startScroll(40, 0, -34, 0, 600);
			dragSource = null;

			// 恢复背景
			applyBackground(background);
			if (listeners != null) {
				for (DragListener dradListener : listeners) {
					// 拖动结束
					dradListener.handler.sendEmptyMessage(3003);
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 避免进入时候的抖动
		handler.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public final void addDragListener(DragListener listener) {
		// Listeners added here receive messages 3001 and 3003.
		listeners.add(listener);
	}
}
