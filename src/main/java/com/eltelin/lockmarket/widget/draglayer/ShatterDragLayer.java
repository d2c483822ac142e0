/*
 * Shatters the screen into flying tiles as the finger drags. Each frame, the theme "bg" image and
 * the child views are painted into an offscreen snapshot. A down cuts that snapshot into a
 * 6-column by 10-row grid of tiles, each optionally covered by the theme "frame" image and sent
 * outward from its quadrant. The drag distance from the down point becomes progress, which
 * dispatchDraw turns into each tile's offset, rotation, scale and alpha. On release, a Scroller
 * either carries progress onward and then reports index 0 to the callback, or brings it back and
 * resets it to -1, which shows the intact snapshot again.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class ShatterDragLayer extends BaseDragLayer {
	/**
	 * Computed once from the screen width with integer math, e.g. 6*1080/15 = 432 px of drag for a
	 * 1080-px-wide screen.
	 */
	private static final int SWIPE_THRESHOLD = 6 * ThemeHelper.getPixelWidth() / 15;
	private float downX8;
	private float downY;
	private ArrayList<Particle> particles = null;
	/**
	 * Holds pi as a float, so degrees*maxAngle/180 gives radians.
	 */
	private float maxAngle = 3.1415927F;
	private int gridColumns = 6;
	private int gridRows = 10;
	private Canvas frameCanvas = null;
	private Bitmap backgroundBitmap2 = null;
	/**
	 * These ranges set the random spread of speed and rotation (driftRange), fadeRate (fadeRange)
	 * and scaleDecay (shrinkRange) in resolveBackground.
	 */
	private int driftRange = 5;
	private int fadeRange = 20;
	private int shrinkRange = 20;
	protected int tileWidth;
	protected int tileHeight;
	private float touchX3;
	private float touchY3;
	private Paint paint;
	private Bitmap snapshot;
	/**
	 * -1 means no shatter is under way and the snapshot is drawn whole; 0 or more is the current
	 * drag or animated distance in pixels.
	 */
	private int progress = -1;
	private int releasedProgress = 0;
	private Scroller scroller = null;
	/**
	 * 1 means the last release is animating back and 2 means it is carrying on to completion; only
	 * 2 is tested to choose the outcome.
	 */
	private int releaseState = 0;
	private Bitmap frameBitmap = null;
	private IndexListener callback = null;

	public ShatterDragLayer(Context context, String paramThemeArchivePath,
			Resources paramResources) {
		super(context);
		this.context = context;
		this.paint = new Paint();
		this.particles = new ArrayList<Particle>(this.gridColumns * this.gridRows);
		this.frameCanvas = new Canvas();
		this.backgroundBitmap2 = ThemeHelper.getBitmapFromDrawable(paramResources,
				paramThemeArchivePath, "bg");
		this.backgroundBitmap2 = BitmapUtils.scaleToScreen(backgroundBitmap2);
		this.snapshot = Bitmap.createBitmap(ThemeHelper.getPixelWidth(),
				ThemeHelper.getPixelHeight(), Bitmap.Config.ARGB_8888);
		// The snapshot is frameCanvas's target and is repainted on every dispatchDraw, so tiles
		// cut on a down match what was last drawn.
		this.frameCanvas.setBitmap(this.snapshot);
		this.frameCanvas.drawBitmap(this.backgroundBitmap2, 0.0F, 0.0F,
				this.paint);
		DecelerateInterpolator localDecelerateInterpolator = new DecelerateInterpolator();
		this.scroller = new Scroller(context, localDecelerateInterpolator);
		// This may be null, and then tiles are used without a frame.
		frameBitmap = ThemeHelper.getBitmapFromDrawable(paramResources,
				paramThemeArchivePath, "frame");
	}

	/**
	 * originX/originY hold the tile's top-left in the snapshot and stay fixed; the draw, rotation,
	 * scale and alpha fields are recomputed from progress each frame.
	 */
	private final class Particle {
		int originX;
		int originY;
		int drawX;
		int drawY;
		float angle;
		float speed;
		int rotation;
		float rotationSpeed;
		int alpha;
		float fadeRate;
		float scale;
		float scaleDecay;
		int quadrant;
		Bitmap bitmap;
		Matrix matrix = new Matrix();

		public Particle() {
		}
	}

	/**
	 * Angles point each tile away from the centre with y pointing down: quadrant 1 (top-left) gets
	 * 195–254 degrees, which is up-left; 2 gets 285–344, up-right; 3 gets 105–164, down-left; and
	 * 4 gets 15–74, down-right.
	 */
	private void resolveBackground() {
		Random localRandom = new Random(System.currentTimeMillis());
		Iterator<Particle> localIterator = this.particles.iterator();
		while (localIterator.hasNext()) {
			Particle localParticle = localIterator.next();
			if (localParticle == null)
				continue;
			switch (localParticle.quadrant) {
			case 1:
				localParticle.angle = ((localRandom.nextInt(60) / 1 + 195) * this.maxAngle / 180.0F);
				break;
			case 2:
				localParticle.angle = ((localRandom.nextInt(60) / 1 + 285) * this.maxAngle / 180.0F);
				break;
			case 3:
				localParticle.angle = ((localRandom.nextInt(60) / 1 + 105) * this.maxAngle / 180.0F);
				break;
			case 4:
				localParticle.angle = ((localRandom.nextInt(60) / 1 + 15) * this.maxAngle / 180.0F);
				break;
			}

			// speed becomes (3 + 0..4.999)/10, that is 0.3 to under 0.8 px per unit of progress,
			// and rotationSpeed becomes 0.8 to under 1.3 degrees per unit.
			localParticle.speed = (3.0F + localRandom.nextInt(this.driftRange * 1000) / 1000.0F);
			localParticle.speed /= 10.0F;
			localParticle.rotationSpeed = (8.0F + localRandom
					.nextInt(this.driftRange * 1000) / 1000.0F);
			localParticle.rotationSpeed /= 10.0F;
			// fadeRate becomes 0.7 to under 2.7 and scaleDecay 0.12 to under 2.12; dispatchDraw
			// uses fadeRate for scale and scaleDecay for alpha.
			localParticle.fadeRate = (7.0F + localRandom
					.nextInt(this.fadeRange * 1000) / 1000.0F);
			localParticle.fadeRate /= 10.0F;
			localParticle.scaleDecay = (float) ((1.2D + localRandom
					.nextInt(this.shrinkRange * 1000) / 1000.0D) / 10.0D);
		}
	}

	/**
	 * Background and children are drawn into the offscreen snapshot rather than the screen canvas,
	 * so the screen shows either the snapshot or the tiles.
	 */
	protected final void dispatchDraw(Canvas paramCanvas) {
		this.frameCanvas.drawBitmap(this.backgroundBitmap2, 0.0F, 0.0F, null);
		super.dispatchDraw(this.frameCanvas);

		if ((this.progress == -1) && (this.releaseState != 2)) {
			paramCanvas.drawBitmap(this.snapshot, 0.0F, 0.0F, null);
			return;
		}

		int i = this.progress;
		Iterator<Particle> localIterator = this.particles.iterator();
		while (localIterator.hasNext()) {
			Particle localParticle = localIterator.next();
			// Example: origin (180,0), angle 210 degrees, speed 0.5 and progress 200 give drawX =
			// 180 - 86.6, which is 93, and drawY = -50.
			localParticle.drawX = (int) (localParticle.originX
					+ Math.cos(localParticle.angle) * i * localParticle.speed);

			localParticle.drawY = (int) (localParticle.originY
					+ Math.sin(localParticle.angle) * i * localParticle.speed);
			localParticle.rotation = (int) (i * localParticle.rotationSpeed);

			// Example: progress 400, fadeRate 2 and a height of 1920 give a scale of 1 - 800/1920,
			// about 0.58; values below 0 are clamped to 0.
			localParticle.scale = (float) (1.0D - i * localParticle.fadeRate
					/ ThemeHelper.getPixelHeight());

			// Example: progress 400, scaleDecay 1.0 and a width of 1080 give (1 - 0.37)*255, which
			// is 160; alpha is floored at 50 so tiles stay faintly visible.
			localParticle.alpha = (int) ((1.0D - i * localParticle.scaleDecay
					/ ThemeHelper.getPixelWidth()) * 255.0D);
			if (localParticle.scale <= 0.0F)
				localParticle.scale = 0.0F;
			if (localParticle.alpha >= 50)
				continue;
			localParticle.alpha = 50;
		}

		localIterator = this.particles.iterator();
		while (true) {
			if (!localIterator.hasNext())
				return;

			Particle localParticle = localIterator.next();
			Bitmap localBitmap = localParticle.bitmap;
			if (localBitmap == null) {
				break;
			}

			int j = localParticle.drawX;
			int k = localParticle.drawY;
			float f = localParticle.scale;
			int m = localParticle.rotation;
			int n = localParticle.alpha;

			// Scale and rotation both pivot on the tile's centre, and the translation comes last
			// so that the already transformed tile is moved as a whole to its draw position.
			localParticle.matrix.reset();
			localParticle.matrix.postScale(f, f, localBitmap.getWidth() / 2,
					localBitmap.getHeight() / 2);
			localParticle.matrix.postRotate(m, localBitmap.getWidth() / 2,
					localBitmap.getHeight() / 2);
			localParticle.matrix.postTranslate(j, k);
			this.paint.setAlpha(n);
			paramCanvas.drawBitmap(localBitmap, localParticle.matrix, this.paint);

		}
	}

	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Frees the tiles, the background and the snapshot when the view leaves the window.
		recycleParticles();
		if (!this.backgroundBitmap2.isRecycled())
			this.backgroundBitmap2.recycle();
		if (this.snapshot.isRecycled())
			return;
		this.snapshot.recycle();
	}

	public final boolean onTouchEvent(MotionEvent paramMotionEvent) {
		this.touchX3 = paramMotionEvent.getX();
		this.touchY3 = paramMotionEvent.getY();
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Setting progress to 0 switches dispatchDraw to tile mode at once, so the grid
			// appears in place before the finger moves.
			this.progress = 0;
			recycleParticles();

			Bitmap localBitmap1 = this.snapshot;
			int i = localBitmap1.getWidth();
			int j = localBitmap1.getHeight();

			// Rounded division: width 1080 with 6 columns gives (1080+3)/6 = 180, and height 1920
			// with 10 rows gives 192; the last column and row take whatever remains, e.g. width
			// 1081 leaves 181 for the last column.
			this.tileWidth = (i + this.gridColumns / 2) / this.gridColumns;

			this.tileHeight = (j + this.gridRows / 2) / this.gridRows;
			for (int k = 0; k < this.gridRows; k++) {
				for (int m = 0; m < this.gridColumns; m++) {
					Particle localParticle = new Particle();
					int n = m * this.tileWidth;
					int i1 = k * this.tileHeight;

					localParticle.originX = n;
					localParticle.drawX = n;
					localParticle.originY = i1;
					localParticle.drawY = i1;

					int i2 = this.tileWidth;
					if (m == -1 + this.gridColumns)
						i2 = i - this.tileWidth * (-1 + this.gridColumns);

					int i3 = this.tileHeight;
					if (k == -1 + this.gridRows)
						i3 = j - this.tileHeight * (-1 + this.gridRows);

					Bitmap tile = Bitmap.createBitmap(localBitmap1, n, i1, i2, i3);

					Bitmap localBitmap2 = tile;

					// The frame is stretched to the tile's own size and drawn over a copy of the
					// tile; the stretched copy is freed unless createScaledBitmap returned the
					// original.
					if (frameBitmap != null) {
						int w = localBitmap2.getWidth();
						int h = localBitmap2.getHeight();

						Bitmap scaledFrame = Bitmap.createScaledBitmap(
								frameBitmap, w, h, true);
						Bitmap framedTile = Bitmap.createBitmap(w, h,
								Bitmap.Config.ARGB_8888);
						Canvas localCanvas = new Canvas(
								framedTile);
						localCanvas.drawBitmap(localBitmap2, 0.0F, 0.0F,
								null);
						localCanvas.drawBitmap(scaledFrame,
								0.0F, 0.0F, null);
						if (scaledFrame != frameBitmap)
							scaledFrame.recycle();
						localParticle.bitmap = framedTile;

					} else {
						localParticle.bitmap = localBitmap2;
					}
					// The plain crop is freed once a framed copy has taken its place.
					if ((localParticle.bitmap != localBitmap2)
							&& !localBitmap2.isRecycled())
						localBitmap2.recycle();

					// Columns 0–2 versus 3–5 and rows 0–4 versus 5–9 split the 6-by-10 grid into
					// the four quadrants.
					if ((m >= 0) && (m < this.gridColumns / 2)
							&& (k >= 0) && (k < this.gridRows / 2)) {
						localParticle.quadrant = 1;

					} else if ((m >= this.gridColumns / 2)
							&& (m < this.gridColumns) && (k >= 0)
							&& (k < this.gridRows / 2)) {
						localParticle.quadrant = 2;

					} else if ((m >= 0) && (m < this.gridColumns / 2)
							&& (k >= this.gridRows / 2) && (k < this.gridRows)) {
						localParticle.quadrant = 3;

					} else if ((m >= this.gridColumns / 2)
							&& (m < this.gridColumns)
							&& (k >= this.gridRows / 2)
							&& (k < this.gridRows)) {
						localParticle.quadrant = 4;
					}

					this.particles.add(localParticle);
				}
			}

			resolveBackground();
			this.downX8 = this.touchX3;
			this.downY = this.touchY3;
			break;
		case MotionEvent.ACTION_UP:
			this.releasedProgress = this.progress;

			// At or past the threshold, progress animates onward by a full screen width over 800
			// ms and computeScroll then reports index 0; otherwise it animates back to 0.
			if (this.releasedProgress >= SWIPE_THRESHOLD) {
				this.releaseState = 2;
				this.scroller.startScroll(this.releasedProgress,

				0, ThemeHelper.getPixelWidth(), 0, 800);
				break;
			}
			this.releaseState = 1;

			this.scroller.startScroll(this.releasedProgress, 0,

			-this.releasedProgress, 0, 800);
			break;
		case MotionEvent.ACTION_MOVE:
			// Straight-line distance from the down point: from (100,100) to (400,500) gives
			// sqrt(90000+160000) = 500.
			this.progress = ((int) Math.sqrt((this.touchX3 - this.downX8)
					* (this.touchX3 - this.downX8) + (this.touchY3 - this.downY)
					* (this.touchY3 - this.downY)));
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel uses different targets: completion adds half of getDpWidth() over 1500 ms,
			// and a return goes to -5 over 1000 ms.
			this.releasedProgress = this.progress;
			if (this.releasedProgress >= SWIPE_THRESHOLD) {
				this.releaseState = 2;
				this.scroller.startScroll(this.releasedProgress,

				0, ThemeHelper.getDpWidth() / 2, 0, 1500);
				break;
			}
			this.releaseState = 1;

			this.scroller.startScroll(this.releasedProgress,

			0, -this.releasedProgress - 5, 0, 1000);
			break;
		}
		invalidate();
		return super.onTouchEvent(paramMotionEvent);
	}

	/**
	 * Called before each new grid is cut and on detach; every tile bitmap is freed and the list
	 * emptied.
	 */
	private void recycleParticles() {
		Iterator<Particle> localIterator1 = this.particles.iterator();

		while (localIterator1.hasNext()) {
			Particle localParticle = localIterator1.next();
			// a particle may have no bitmap
			if ((localParticle != null) && (localParticle.bitmap != null)
					&& (!localParticle.bitmap.isRecycled()))
				localParticle.bitmap.recycle();
			localParticle.bitmap = null;
		}

		this.particles.clear();
	}

	/**
	 * computeScrollOffset returns true on the frame where the Scroller finishes, so isFinished
	 * sees the end exactly once; the callback must be set before a completing release.
	 */
	public final void computeScroll() {
		super.computeScroll();
		if (this.scroller.computeScrollOffset()) {
			this.progress = this.scroller.getCurrX();

			if (this.scroller.isFinished())
				if (this.releaseState == 2) {
					this.callback.onIndexChanged(0);
				} else {
					this.progress = -1;
				}
			invalidate();

		}
	}

	public final void setCallback(IndexListener paramIndexListener) {
		this.callback = paramIndexListener;
	}
}
