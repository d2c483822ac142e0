/*
 * Moves a dragged ButtonWidget child with the finger, and can hold it to a line at its configured
 * angle and length. onItemChanged starts a drag and saves the child's margins. onTouchEvent then
 * updates the margins, repaints an offscreen copy of the background with a cursor image, fades
 * configured children and posts the bottom edge to registered DragListener handlers. A release
 * over a drop target calls onDrop and locks the source; a miss or cancel calls endDrag, which
 * restores the saved margins and background. offscreenBitmap is created on attach and recycled on
 * detach, so repainting depends on attach having run.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SingleMXDraglayer extends BaseDragLayer implements ItemChangeListener {

	public SingleMXDraglayer(Context context) {
		super(context);
	}

	public SingleMXDraglayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The map is stored as given, not copied; applyAlphaAt reads its keys as child positions plus
	 * one.
	 */
	public final void setChangeViewList(
			HashMap<Integer, BaseElement> mChangeViewList) {
		this.changeViewList = mChangeViewList;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a drag is active, every event is intercepted so that the layer, not the child
		// under the finger, gets the move and up events.
		boolean result = dragging || super.onInterceptTouchEvent(ev);
		return result;
	}

	/**
	 * On a hit the drag ends without endDrag: the margins stay where the button was dropped and
	 * dragSource stays set. Only a miss unlocks the source and snaps it back.
	 */
	private void handleRelease(int x, int y) {
		final Playable target = findDropTarget(x, y, location);
		if (target != null) {
			target.onDrop();
			dragSource.setLocked(true);
			ThemeHelper.selectedIndex = 0;
			dragging = false;
		} else {
			// 如果放错地方，弹回到原来的位置
			dragSource.setLocked(false);
			endDrag();
		}
	}

	/**
	 * Reused output buffer for findDropTarget, so each move event does not allocate one.
	 */
	private final int[] location = new int[2];

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// These hold the raw finger point for now; for a ButtonWidget they are later replaced with
		// the button's centre.
		touchX = x;
		touchY = y;
		int count = getChildCount();
		// Particles are emitted at the raw touch point on every event, whether or not a drag is
		// active, by each ParticleLayout2 child in mode 2.
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v != null) {
				if (v instanceof ParticleLayout2) {
					if (((ParticleLayout2) v).getMode() == 2) {
						((ParticleLayout2) v).emitParticles(x, y);
					}
				}
			}
		}

		if (!dragging) {
			result = super.onTouchEvent(ev);
		} else {
			if (dragSource != null) {
				View view = ((View) dragSource);
				// With no positive grab offset, the finger holds the view's centre; a 120px-wide
				// view gets an offset of 60.
				if (touchOffsetX <= 0) {
					touchOffsetX = view.getWidth() / 2;
				}
				if (touchOffsetY <= 0) {
					touchOffsetY = view.getHeight() / 2;
				}
				final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
						.getLayoutParams();
				if (lp != null) {
					int left = x - touchOffsetX;
					int top = y - touchOffsetY;
					if (view instanceof ButtonWidget) {
						cursorInfo = ((ButtonWidget) view).element;
						int newLeft;
						int newTop;
						int distance;
						/*
						 * 根据按钮上的箭头，来计算拖动时按钮位置，时刻重新计算按钮的topMargin,leftMargin值
						 */
						if (cursorInfo != null
								&& !TextUtils.isEmpty(cursorInfo.range)
								&& (distance = ThemeHelper.parseDpToPx(getContext(),
										cursorInfo.range)) > 0) {
							// Constrained path: start from the margins saved at drag start and
							// move along the angle by at most distance. For example, with distance
							// 100 and angle 0, deltaX is 100 and deltaY is 0. A finger 30px right
							// of the origin gives newLeft = origin + 30. A finger 150px right caps
							// at origin + 100, and a finger to the left leaves the button at the
							// origin.
							newLeft = originalLeft;
							newTop = originalTop;
							int deltaX = (int) (distance * Math
									.cos(Math.PI * cursorInfo.angle
											/ 180));
							int deltaY = (int) (distance * Math
									.sin(Math.PI * cursorInfo.angle
											/ 180));
							String log = "----------rangeX:=" + deltaX
									+ "  rangeY:=" + deltaY;
							// Rightward path: top follows the slope as origin minus dx times
							// tan(angle), because screen y grows downward.
							if (deltaX > 0) {
								if (left - newLeft > deltaX) {
									newLeft += deltaX;
									newTop -= deltaY;
								} else if (left - newLeft >= 0) {
									newTop = (int) (newTop - (left - newLeft)
											* Math.tan(Math.PI
													* cursorInfo.angle
													/ 180));
									newLeft = left;
								}
							} else if (deltaX < 0) {
								// Leftward mirror: past deltaX the button snaps to the end.
								// Between deltaX and the origin it follows the slope, and a
								// rightward finger leaves it at the origin.
								if (left - newLeft < deltaX) {
									newLeft += deltaX;
									newTop -= deltaY;
								} else if (left - newLeft <= 0) {
									newTop = (int) (newTop - (left - newLeft)
											* Math.tan(Math.PI
													* cursorInfo.angle
													/ 180));
									newLeft = left;
								}
							} else if (deltaY > 0) {
								// A vertical angle gives deltaX 0; at 90 degrees the cosine term
								// truncates to 0. Here the path goes upward: it follows the finger
								// above the origin and caps at deltaY.
								if (newTop - top > deltaY) {
									newTop -= deltaY;
								} else if (newTop - top >= 0) {
									newTop = top;
								}
							} else if (newTop - top < deltaY) {
								// Downward or zero-length vertical path: a finger more than
								// |deltaY| below the origin caps there. Between the two it
								// follows, and above the origin it stays put.
								newTop -= deltaY;
							} else if (newTop - top <= 0) {
								newTop = top;
							}
						} else {
							// No range, or a range of zero or less, lets the button follow the
							// finger freely.
							newTop = top;
							newLeft = left;
						}
						String log = "alex----------LockerCursorView.mCureentCursor="
								+ ButtonWidget.currentCursor;
						// The cursor image comes from cursorInfo.addedImage and is reloaded only
						// when ButtonWidget.currentCursor changes, compared case-insensitively. An
						// empty currentCursor keeps the previous image.
						if (!TextUtils.isEmpty(ButtonWidget.currentCursor)) {
							if (TextUtils.isEmpty(lastCursor)) {
								lastCursor = ButtonWidget.currentCursor;
								cursorBitmap = loadBitmap(cursorInfo,
										resources, resourcePackage);
							} else {
								if (!ButtonWidget.currentCursor
										.equalsIgnoreCase(lastCursor)) {
									cursorBitmap = loadBitmap(cursorInfo,
											resources, resourcePackage);
									lastCursor = ButtonWidget.currentCursor;
								}
							}

						}
						lp.leftMargin = newLeft;
						lp.topMargin = newTop;
						// Drop-target lookup and release use the button's centre, not the finger,
						// so a constrained button decides the target.
						touchX = lp.leftMargin + view.getWidth() / 2;
						touchY = lp.topMargin + view.getHeight() / 2;
						// The repaint clears the offscreen bitmap and copies the background from
						// the top down to the button's bottom. It then draws the cursor image at x
						// 0 with its top 22px above that bottom and sets the result as this
						// layer's background. Everything below the button is left transparent.
						if (cursorBitmap != null) {
							int bottom = lp.topMargin + view.getHeight();
							canvas = new Canvas(offscreenBitmap);
							paint = new Paint(Paint.ANTI_ALIAS_FLAG);
							paint.setXfermode(new PorterDuffXfermode(
									PorterDuff.Mode.CLEAR));
							canvas.drawPaint(paint);

							// Source and destination rects are equal, so nothing is rescaled;
							// scaledBackground was already stretched to screen size on attach.
							Rect visibleRect = new Rect(0, 0,
									ThemeHelper.getPixelWidth(), bottom);
							if (scaledBackground != null) {
								canvas.drawBitmap(scaledBackground.getBitmap(),
										visibleRect, visibleRect, null);
							}
							if (cursorBitmap != null) {
								canvas.drawBitmap(cursorBitmap, 0, bottom - 22,
										null);
							}
							paint.setXfermode(null);

							setBackgroundDrawable(new BitmapDrawable(
									offscreenBitmap));
						}

						String log2 = "alex----------------------mChangeViewList="
								+ changeViewList;
						if (changeViewList != null && changeViewList.size() > 0) {
							int bottom = lp.topMargin + view.getHeight();
							applyAlphaAt(bottom);
						}
						// Each registered listener gets message 3005 with the button's bottom edge
						// in arg1.
						for (DragListener msgView : msgImageViews) {
							Message msg = Message
									.obtain();
							msg.what = 3005;
							msg.arg1 = lp.topMargin + view.getHeight();
							msgView.handler
									.sendMessage(msg);
						}
					}

					// Margin changes take effect only on the next layout pass.
					requestLayout();
				}
				// On cancel, the active target is stopped and the source unlocked, then endDrag
				// returns the button to its saved margins.
				if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
					stopDropTarget();
					if (dragSource != null) {
						dragSource.setLocked(false);
					}
					// 取消拖动时拖到背后之前的位置
					endDrag();
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					handleRelease(touchX, touchY);
				} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					// Move events track target changes. Leaving a target stops it and hides the
					// source, and entering one starts it and shows the source. Switching stops the
					// old target and starts the new one, and dropTarget keeps this event's result
					// for the next event.
					x = touchX;
					y = touchY;
					final Playable target = findDropTarget(x, y, location);
					if (target == null && dropTarget != null) {
						dropTarget.stop();
						dragSource.hide();
					} else if (dropTarget == null && target != null) {
						target.start();
						dragSource.show();
					} else if (dropTarget != null && target != null) {
						if (dropTarget != target) {
							dropTarget.stop();
							target.start();
							dragSource.show();
						}
					}
					dropTarget = target;
				}
			}
			result = super.onTouchEvent(ev);
		}

		return result;
	}

	@Override
	public final void onItemChanged(LockStateListener anObject, int offsetX,
			int offsetY) {
		// Order matters: margins must be saved before any move event, since both the constrained
		// path and endDrag read originalLeft and originalTop. The view must be a ButtonWidget
		// whose element is set, because of the cast below. Listeners get message 3001 at the
		// start.
		ThemeHelper.selectedIndex = 1;

		for (ItemChangeListener.SelectionListener selectable : dragCallbacks) {
			selectable.onSelect(anObject);
		}

		dragging = true;
		dragSource = anObject;
		View view = (View) anObject;
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		if (lp != null) {
			originalLeft = lp.leftMargin;
			originalTop = lp.topMargin;
		}

		applyBackground(this.pressedBackground);
		String msg = "-----------------SingleMX.startDrag------------msgImageViews="
				+ msgImageViews;
		if (msgImageViews != null) {
			for (DragListener msgView : msgImageViews) {
				msgView.handler.sendEmptyMessage(3001);
			}
		}
		touchOffsetX = offsetX;
		touchOffsetY = offsetY;
		RestrictedAreaElement info = ((ButtonWidget) view).element;
		// Each value is the element's dp position converted to px plus the grab offset inside the
		// button.
		ThemeHelper.activeIndex = ThemeHelper
				.parseDpToPx(context, info.x)
				+ offsetX;
		ThemeHelper.pendingIndex = ThemeHelper.parseDpToPx(context,
				info.y)
				+ offsetY;

	}

	@Override
	public final void endDrag() {
		ThemeHelper.selectedIndex = 0;
		dragging = false;
		for (ItemChangeListener.SelectionListener selectable : dragCallbacks) {
			selectable.onFinish();
		}

		if (dragSource != null) {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) dragSource)
					.getLayoutParams();
			if (lp != null) {
				lp.leftMargin = originalLeft;
				lp.topMargin = originalTop;
			}
			requestLayout();
		}
		dragSource = null;
		// reset to normal
		setBackgroundDrawable(background);
		invalidate();

		if (msgImageViews != null) {
			for (DragListener msgView : msgImageViews) {
				msgView.handler.sendEmptyMessage(3003);
			}
		}
	}

	/**
	 * Canvas and paint are replaced on every repaint during a move.
	 */
	private Canvas canvas;
	/**
	 * Screen-sized ARGB_8888 buffer: created on attach, recycled on detach.
	 */
	private Bitmap offscreenBitmap;
	private HashMap<Integer, BaseElement> changeViewList;
	private BitmapDrawable scaledBackground;
	/**
	 * Last ButtonWidget.currentCursor value whose image was loaded, used to skip reloading.
	 */
	private String lastCursor;
	private Bitmap cursorBitmap;
	private Paint paint;

	/**
	 * Maps the button's bottom edge to an alpha in [min, max] for each configured child. An entry
	 * with an empty type or max <= min is skipped, and the other entries are still applied.
	 */
	private void applyAlphaAt(int topMargin) {
		Iterator iterator = changeViewList.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, BaseElement> entry = (Map.Entry<Integer, BaseElement>) iterator
					.next();
			Integer key = entry.getKey();
			BaseElement minfo = entry.getValue();
			if (TextUtils.isEmpty(minfo.moveChanges)) {
				continue;
			}
			// A missing or unparseable min falls back to 0; a missing or unparseable max falls
			// back to the screen height in pixels.
			int min = 0;
			int max;
			if (!TextUtils.isEmpty(minfo.moveMinVal)) {
				try {
					min = Integer.parseInt(minfo.moveMinVal);
				} catch (Exception e) {

				}
			}
			if (!TextUtils.isEmpty(minfo.moveMaxVal)) {
				try {
					max = Integer.parseInt(minfo.moveMaxVal);
				} catch (Exception e) {
					max = ThemeHelper.getPixelHeight();
				}
			} else {
				max = ThemeHelper.getPixelHeight();
			}

			if (max <= min) {
				continue;
			}
			// The bottom edge is clamped into [min, max] before it is scaled.
			int clamped = topMargin;
			if (clamped < min) {
				clamped = min;
			}
			if (clamped > max) {
				clamped = max;
			}

			// Keys above 0 are reduced by one to get the child index, so keys 0 and 1 both reach
			// child 0.
			int position = key;
			if (position > 0) {
				position -= 1;
			}

			// Example: min 100, max 500 and bottom 300 give 0.5, which becomes a drawable alpha of
			// 127.
			float alpha = (float) (clamped - min) / (max - min);

			String msg="---------------------alpha="+alpha;

			// Only "alpha" has an effect; the translate, rotate and scale branches leave views
			// unchanged.
			if (minfo.moveChanges.trim().equalsIgnoreCase("alpha")) {
				View v = this.getChildAt(position);
			
				if (v instanceof DragListener) {
					String log="------------v instanceof MsgImageView---------alpha="+alpha;
				
					Drawable drawable = ((DragListener) v)
							.getBackground();
					if (drawable != null) {
						drawable.setAlpha((int) (alpha * 255));
					}
				} else if (v instanceof PlaceholderTextView) {
					TextElement info2 = (TextElement) minfo;
					// Text fades only when its follow value matches the current cursor, ignoring
					// case. An entry for a PlaceholderTextView must be a TextElement whose follow
					// value is set.
					if (info2.follow.equalsIgnoreCase(ButtonWidget.currentCursor)) {
						// 当Android
						// 2.3以下的版本时使用API10没有setAlpha方法，并且文字不支持透明度改变，所以要这么做下
						if (Build.VERSION.SDK_INT <= 10) {
							((PlaceholderTextView) v).setTextColor(Color
									.argb((int) (alpha * 255), 255, 255, 255));
						} else {
							((PlaceholderTextView) v).setAlpha(alpha);
						}
					}

				}
			} else if (minfo.moveChanges.equalsIgnoreCase("translate")) {
			} else if (minfo.moveChanges.equalsIgnoreCase("rotate")) {
			} else if (minfo.moveChanges.equalsIgnoreCase("scale")) {
			}

		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The bitmap is screen-sized so that the row copy in onTouchEvent can cover the full
		// width.
		offscreenBitmap = Bitmap.createBitmap(ThemeHelper.getPixelWidth(),
				ThemeHelper.getPixelHeight(), Bitmap.Config.ARGB_8888);
		if (backgroundBitmap != null
				&& backgroundBitmap.getIntrinsicWidth() > 0
				&& backgroundBitmap.getIntrinsicHeight() > 0) {
			String log = "onAttachedToWindow----originalBgW="
					+ backgroundBitmap.getIntrinsicWidth() + ", originalBgH="
					+ backgroundBitmap.getIntrinsicHeight();
			// W,H: 背景图片原始大小
			int originalBgW = backgroundBitmap.getIntrinsicWidth();
			int originalBgH = backgroundBitmap.getIntrinsicHeight();
			// Width and height are scaled separately to fill the screen; a 540x960 background on a
			// 1080x1920 screen gets 2 and 2. Without a usable background, scaledBackground stays
			// null and a repaint draws only the cursor.
			float scaleWidth = (float) ThemeHelper.getPixelWidth()
					/ originalBgW;
			float scaleHeight = (float) ThemeHelper.getPixelHeight()
					/ originalBgH;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			scaledBackground = new BitmapDrawable(resources,
					Bitmap.createBitmap(backgroundBitmap.getBitmap(), 0, 0,
							originalBgW, originalBgH, matrix, true));
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Clearing the cursor cache makes the next attach reload the image on the first move.
		cursorBitmap = null;
		lastCursor = null;
		BitmapUtils.recycleBitmap(offscreenBitmap);
	}

	/**
	 * An empty addedImage returns null, which skips the repaint. The drawable found by name must
	 * be a BitmapDrawable because of the cast.
	 */
	private static Bitmap loadBitmap(RestrictedAreaElement cursorInfo2,
			Resources resources, String source) {
		Bitmap result = null;
		String cursor = cursorInfo2.addedImage;
		if (!TextUtils.isEmpty(cursor)) {
			final Drawable btn = ThemeHelper.getDrawableByName(resources,
					source, cursor);
			result = ((BitmapDrawable) btn).getBitmap();
		}
		return result;
	}

	private RestrictedAreaElement cursorInfo = null;
	private int touchOffsetX = 0;
	private int touchOffsetY = 0;
	/**
	 * Listeners are added in order and never removed here; one added twice gets each message 3001,
	 * 3005 and 3003 twice.
	 */
	private List<DragListener> msgImageViews = new ArrayList<DragListener>();

	@Override
	public final void addDragListener(DragListener msgImageView) {
		msgImageViews.add(msgImageView);
	}
}
