/*
 * Drags a ButtonWidget within this layer and, when its element has a range, holds the card to a
 * straight segment of that length at the element's angle from its starting place. onItemChanged
 * starts the drag and saves the original margins. onTouchEvent moves the card by its margins,
 * reports each constrained position to DragListeners and handles entering, leaving and switching
 * targets. ACTION_UP goes through dropAt and ACTION_CANCEL through endDrag, and both paths end in
 * endDrag, which returns the card to its saved margins. One ProgressListener gets onStart,
 * onProgress with the finger's x, and onEnd.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.drag.ProgressListener;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.FlipLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;

import java.util.ArrayList;
import java.util.List;

public class DivisionDraglayer extends BaseDragLayer implements ItemChangeListener {
	/**
	 * Reused output buffer handed to findDropTarget.
	 */
	private final int[] dropLocation = new int[2];
	/**
	 * Finger position inside the card; 0 or less falls back to half the card's size.
	 */
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	/**
	 * Cleared only for elements with isAttach while the card is over a target, so the snapped
	 * margins survive.
	 */
	private boolean needLayout = true;
	// 当前限制元素的信息
	private RestrictedAreaElement info = null;

	// 回调接口函数
	public ProgressListener callback = null;
	private List<DragListener> listeners = new ArrayList<DragListener>();

	private List<FlipLayout> itemViews = new ArrayList<FlipLayout>();

	public DivisionDraglayer(Context context) {
		super(context);
		initCardDragLayer(context);
	}

	public DivisionDraglayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCardDragLayer(context);
	}

	private void initCardDragLayer(Context context) {
		this.context = context;
	}

	/**
	 * Replaces any earlier ProgressListener; only one is kept.
	 */
	public final void addDragCallback(ProgressListener listener) {
		this.callback = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		// While dragging, every event is taken from the children.
		if (dragging || super.onInterceptTouchEvent(ev)) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// 底部异常值修正
		if (y > ThemeHelper.getPixelHeight()) {
			y = ThemeHelper.getPixelHeight() - 10;
		}
		touchX = x;
		touchY = y;

		// Every touch feeds the finger position to each ParticleLayout2 child in mode 2.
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
			// 设置偏移
			if (dragOffsetX <= 0) {
				dragOffsetX = targetView.getWidth() / 2;
			}
			if (dragOffsetY <= 0) {
				dragOffsetY = targetView.getHeight() / 2;
			}

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
			if (param != null) {
				// Top-left the card would take if it followed the finger freely.
				int left = x - dragOffsetX;
				int top = y - dragOffsetY;
				// 对分页方式的控件做特殊处理:确认移动边界
				if (targetView instanceof ButtonWidget) {
					// 获取分页信息
					info = ((ButtonWidget) targetView).element;
					// 应用信息
					if (info != null && !TextUtils.isEmpty(info.range)) {
						int range = ThemeHelper.parseDpToPx(getContext(), info.range);
						if (range > 0) {
							int pl = originalLeft;
							int pt = originalTop;
							// 角度转换
							int dx = (int) (range * Math.cos(Math.PI * info.angle / 180));
							int dy = (int) (range * Math.sin(Math.PI * info.angle / 180));

							// 沿给定角度的线段限制移动
							if (dx > 0) {
								// The horizontal offset alone picks the point: past the end it
								// clamps to the end, behind the start it clamps to the start,
								// otherwise top follows the line. With the start at (200, 500),
								// angle 45 and left 230, top becomes 470.
								if (left - pl > dx) {
									top = pt - dy;
									left = pl + dx;
								} else if (left - pl < 0) {
									top = pt;
									left = pl;
								} else {
									top = (int) (pt - (left - pl) * Math.tan(Math.PI * info.angle / 180));
								}
							} else if (dx < 0) {
								// Mirror of the case above for segments pointing left.
								if (left - pl < dx) {
									top = pt - dy;
									left = pl + dx;
								} else if (left - pl > 0) {
									top = pt;
									left = pl;
								} else {
									top = (int) (pt - (left - pl) * Math.tan(Math.PI * info.angle / 180));
								}
							} else {
								// 竖直方向只在垂直线上移动
								left = pl;
								// dx truncates to 0 at angles such as 90 or 270: left stays at the
								// start and top is held between the start and pt - dy.
								if (dy > 0) {
									if (pt - top > dy) {
										top = pt - dy;
									} else if (pt - top < 0) {
										top = pt;
									}
								} else {
									if (pt - top < dy) {
										top = pt - dy;
									} else if (pt - top > 0) {
										top = pt;
									}
								}
							}
						}
					}

					//处理回调监听
					for (DragListener listener : listeners) {
						// Listeners get the constrained top-left plus the grab offset, which is
						// the finger position after the constraint, and only for elements with a
						// tag.
						if (info.tag != null) {
							listener.onDragMove(dragOffsetX + left, dragOffsetY + top, info.tag);
						}
					}

					// 设置位置
					param.leftMargin = left;
					param.topMargin = top;
					// Hit tests use the card's centre.
					touchX = param.leftMargin + targetView.getWidth() / 2;
					touchY = param.topMargin + targetView.getHeight() / 2;
				}

				if (needLayout) {
					requestLayout();
				}
			}

			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancel never drops: the card goes back to its original place.
				dragSource.setLocked(false);
				stopDropTarget();
				needLayout = true;
				endDrag();
				if (callback != null) {
					callback.onEnd();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				// dropAt always ends in endDrag, so even a successful drop returns the card to its
				// saved margins.
				dropAt(touchX, touchY);
				if (callback != null) {
					callback.onEnd();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// Same target transitions as the card layer; needLayout and the snap change only
				// for elements with isAttach.
				int index = touchX;
				int pending = touchY;
				View itemChild = (View) dragSource;

				Playable target = findDropTarget(index, pending, dropLocation);
				if (target == null && dropTarget != null) {
					dropTarget.stop();
					dragSource.hide();
					if (info != null) {
						if (info.isAttach) {
							needLayout = true;
						}
					}
				}
				// 从无到有仍然需要重新布局
				else if (dropTarget == null && target != null) {
					// Entering a target snaps an attachable card to its centre once.
					target.start();
					dragSource.show();
					if (info != null) {
						if (info.isAttach) {
							needLayout = false;
							if (target instanceof DragActionView) {
								DragActionView dragTarget = (DragActionView) target;
								int[] location = new int[2];
								dragTarget.getLocationOnScreen(location);
								int[] origin = new int[2];
								getLocationOnScreen(origin);
								int centerX = dragTarget.getWidth();
								int centerY = dragTarget.getHeight();

								RelativeLayout.LayoutParams targetParam = (RelativeLayout.LayoutParams) itemChild.getLayoutParams();
								// Centres the card on the target, using screen coordinates
								// relative to this layer as margins.
								targetParam.leftMargin = location[0] - origin[0] + centerX / 2 - itemChild.getWidth() / 2;
								targetParam.topMargin = location[1] - origin[1] + centerY / 2 - itemChild.getHeight() / 2;
								requestLayout();
							}
						}
					}
				}
				// 区域始终处于地域
				else if (dropTarget != null && target != null && dropTarget == target) {
					if (info != null) {
						if (info.isAttach) {
							needLayout = false;
						}
					}
				}
				// 区域转移
				else if (dropTarget != null && target != null) {
					dropTarget.stop();
					target.start();
					dragSource.show();
					if (info != null) {
						if (info.isAttach) {
							needLayout = false;
						}
					}
				}

				dropTarget = target;

				if (callback != null) {
					// Reports the raw finger x, not the constrained card position.
					callback.onProgress(x);
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	private void dropAt(int x, int y) {
		// Looks up the target under the card's centre.
		Playable target = findDropTarget(x, y, dropLocation);
		if (target != null) {
			// 直接触发
			target.onDrop();
			dragSource.setLocked(true);
			ThemeHelper.selectedIndex = 0;
			dragging = false;

		} else {
			// 原始位置
			dragSource.setLocked(false);
		}
		endDrag();
	}

	/**
	 * info must be a non-null ButtonWidget view; it is cast to View and ButtonWidget without
	 * checks.
	 */
	@Override
	public final void onItemChanged(final LockStateListener info, final int deltaX, final int deltaY) {
		// 初始化进入拖动状态
		ThemeHelper.selectedIndex = 1;
		dragging = true;
		dragSource = info;
		for (SelectionListener cl : dragCallbacks) {
			cl.onSelect(info);
		}

		// 初始化索引信息
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((View) info).getLayoutParams();
		if (param != null) {
			// Saved so that endDrag and the range constraint can use the starting position.
			originalLeft = param.leftMargin;
			originalTop = param.topMargin;
		}
		applyBackground(pressedBackground);// 按住状态
		if (listeners != null) {
			for (DragListener callback : listeners) {
				// 拖动开始
				callback.handler.sendEmptyMessage(3001);
			}
		}

		if (callback != null) {
			// The ProgressListener hears of the start after the DragListener handlers.
			callback.onStart();
		}

		dragOffsetX = deltaX;
		dragOffsetY = deltaY;

		ButtonWidget dragButton = (ButtonWidget) info;
		RestrictedAreaElement element = dragButton.element;
		// Stores the element's converted x and y plus the touch offset in shared ThemeHelper
		// fields.
		ThemeHelper.activeIndex = ThemeHelper.parseDpToPx(context, element.x) + deltaX;
		ThemeHelper.pendingIndex = ThemeHelper.parseDpToPx(context, element.y) + deltaY;
	}

	/**
	 * Callbacks run, dragging is cleared and the background is reset even with no drag source.
	 */
	@Override
	public final void endDrag() {
		ThemeHelper.selectedIndex = 0;// 空闲状态

		for (SelectionListener cl : dragCallbacks) {
			cl.onFinish();
		}
		if (dragSource != null) {
			// 返回原点
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((View) dragSource).getLayoutParams();
			if (param != null) {
				// Restores the margins saved in onItemChanged.
				param.leftMargin = originalLeft;
				param.topMargin = originalTop;
			}
			requestLayout();// 在直接删除无效果的情况下重新布局
		}
		dragging = false;

		// 恢复背景
		applyBackground(background);
		dragSource = null;
		if (listeners != null) {
			// Each DragListener's handler gets 3003 to mark the drag's end.
			for (DragListener dradListener : listeners) {
				// 拖动结束
				dradListener.handler.sendEmptyMessage(3003);
			}
		}
	}

	@Override
	public final void addDragListener(DragListener listener) {
		// Listeners added here get onDragMove calls and messages 3001 and 3003.
		listeners.add(listener);
	}
}
