/*
 * Draws a bitmap warped through a grid mesh whose four corner points slide along the bitmap's
 * diagonals as a progress value goes from 0 to 1. The progress comes either from setProgress or
 * from the ValueAnimator that startAnimation drives. applyProgress places the corners, spreads
 * gridRows+1 points along two opposite edges (topPoints and bottomPoints), then fills meshVerts
 * row by row between matching edge points. onDraw passes meshVerts to Canvas.drawBitmapMesh with
 * an alpha chosen by drawMode. Set the curl ratios and a bitmap first: with no bitmap, neither
 * setProgress nor startAnimation changes anything.
 */
package com.eltelin.lockmarket.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.BitmapDragLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PageFlipView extends ImageView {
    private Bitmap bitmap;
    /**
     * Selects the paint alpha in onDraw: 0 is opaque with filtering, 1 fades out as progress
     * rises, 2 fades in with animFraction.
     */
    private int drawMode;
    /**
     * Kept unclamped, as passed to setProgress; only drawMode 1 reads it.
     */
    private float progress;
    private float curlStartX;
    private float curlEndX;
    private float curlStartY;
    private float curlEndY;
    /**
     * curlRadiusB and curlStartY are only ever zero here, so startBottomPoint stays at
     * (bitmapWidth, bitmapHeight) for every progress.
     */
    private float curlRadiusB;
    private float curlRadiusA;
    /**
     * cornerRatioA and curlRadiusA are only ever zero here, so endTopPoint stays at the origin for
     * every progress.
     */
    private float cornerRatioA;
    private float cornerRatioB;
    /**
     * Screen pixel size until setBitmap replaces it with the bitmap's own size.
     */
    private float bitmapWidth;
    private float bitmapHeight;
    private int gridColumns = 20;
    private int gridRows = 20;
    private int gridPointCount;
    /**
     * Vertex pairs (x, y) in row-major order, the layout drawBitmapMesh reads. It is sized for the
     * 20-by-20 default grid (21 × 21 points × 2 = 882 floats) before the constructor arguments
     * replace the counts.
     */
    private final float[] meshVerts;
    /**
     * Fraction of an edge covered by one grid step (1/columns, 1/rows); recomputed once the
     * constructor arguments are known.
     */
    float stepX;
    float stepY;
    /**
     * Per-step increments along the two edges, recomputed on every applyProgress call.
     */
    float deltaTopX;
    float deltaTopY;
    float deltaBottomX;
    float deltaBottomY;
    /**
     * 1000 by default, 1200 after useLongDuration; only used to split the drawMode 2 alpha.
     */
    private int maxDuration;
    private int animDuration;
    /**
     * Animation position from 0 to 1, shared by the update listener and onDraw.
     */
    private float animFraction;
    /**
     * alphaBase plus alphaStep comes to about 255, so drawMode 2 ends near fully opaque.
     */
    private int alphaBase;
    private int alphaStep;
    private List<MeshPoint> topPoints;
    private List<MeshPoint> bottomPoints;
    private MeshPoint startTopPoint;
    private MeshPoint startBottomPoint;
    private MeshPoint endTopPoint;
    private MeshPoint endBottomPoint;
    /**
     * 1 while an animation started by startAnimation is running, 0 otherwise.
     */
    private int state;
    long startTime = 0L;
    /**
     * Blocks a second startAnimation until onAnimationEnd clears it.
     */
    private boolean running = false;
    Paint paint = new Paint();
    private PaintFlagsDrawFilter drawFilter;
    private ValueAnimator animator;

    public PageFlipView(Context context, int nRows, int nColumns) {
        super(context);
        this.curlStartY = 0.0F;
        this.curlStartX = 0.0F;
        this.curlRadiusA = 0.0F;
        this.curlEndX = 0.0F;
        this.curlEndY = 0.0F;
        this.curlRadiusB = 0.0F;
        this.cornerRatioA = 0.0F;
        this.cornerRatioB = 0.0F;
        this.gridPointCount = (this.gridColumns + 1) * (this.gridRows + 1);
        this.stepX = 1.0F / (float) this.gridColumns;
        this.stepY = 1.0F / (float) this.gridRows;
        this.meshVerts = new float[this.gridPointCount * 2];
        this.maxDuration = 1000;
        this.topPoints = new ArrayList(this.gridRows + 1);
        this.bottomPoints = new ArrayList(this.gridRows + 1);
        this.state = 0;
        // nRows goes into gridColumns and nColumns into gridRows, as written; drawBitmapMesh takes
        // gridColumns as the mesh width.
        this.gridColumns = nRows;
        this.gridRows = nColumns;
        this.stepX = 1.0F / (float) nRows;
        this.stepY = 1.0F / (float) nColumns;
        this.bitmapWidth = (float) ThemeHelper.getPixelWidth();
        this.bitmapHeight = (float) ThemeHelper.getPixelHeight();
        // Clears no flags and adds 3, that is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, for smoother
        // mesh drawing in drawMode 0.
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        // Runs after gridRows is replaced, so each edge list gets one point per mesh row.
        this.initPoints();
    }

    /**
     * Creates the reusable edge points; applyProgress only overwrites their coordinates.
     */
    private void initPoints() {
        for (int i = 0; i <= this.gridRows; ++i) {
            this.topPoints.add(new PageFlipView.MeshPoint(0.0F, 0.0F));
            this.bottomPoints.add(new PageFlipView.MeshPoint(0.0F, 0.0F));
        }

    }

    /**
     * The argument must not be null, since its size is read at once. The mesh is not rebuilt until
     * the next setProgress or animation frame.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapWidth = (float) this.bitmap.getWidth();
        this.bitmapHeight = (float) this.bitmap.getHeight();
    }

    /**
     * The negated test also sends NaN to 1. Values below 0 pass through to the mesh unchanged.
     */
    public final void setProgress(float progress) {
        this.progress = progress;
        if (this.bitmap != null) {
            if (!(progress < 1.0F)) {
                progress = 1.0F;
            }

            this.applyProgress(progress);
            this.invalidate();
        }

    }

    /**
     * Each corner moves linearly from a start ratio to an end ratio of the bitmap size. With
     * default ratios at progress 0 the corners are (0,0), (W,0), (0,H) and (W,H), so the bitmap is
     * drawn undistorted. startTopPoint uses t = curlEndY + progress·(curlStartX − curlEndY) as
     * (W·(1−t), H·t). With curlEndY 0, curlStartX 0.5 and progress 1, it lands on (W/2, H/2).
     */
    private void applyProgress(float progress) {
        this.endTopPoint = new PageFlipView.MeshPoint(this.bitmapWidth * (this.cornerRatioA + progress * (this.curlRadiusA - this.cornerRatioA)), this.bitmapHeight * (this.cornerRatioA + progress * (this.curlRadiusA - this.cornerRatioA)));
        this.startTopPoint = new PageFlipView.MeshPoint(this.bitmapWidth * (1.0F - progress * (this.curlStartX - this.curlEndY) - this.curlEndY), this.bitmapHeight * (progress * (this.curlStartX - this.curlEndY) + this.curlEndY));
        this.endBottomPoint = new PageFlipView.MeshPoint(this.bitmapWidth * (this.cornerRatioB + progress * (this.curlEndX - this.cornerRatioB)), this.bitmapHeight * (-progress * (this.curlEndX - this.cornerRatioB) - this.cornerRatioB + 1.0F));
        this.startBottomPoint = new PageFlipView.MeshPoint(this.bitmapWidth * (1.0F - progress * (this.curlStartY - this.curlRadiusB) - this.curlRadiusB), this.bitmapHeight * (-progress * (this.curlStartY - this.curlRadiusB) - this.curlRadiusB + 1.0F));
        // Each edge is walked in gridRows+1 points, x stepping by stepX and y by stepY of its
        // span. With a 20-by-20 grid and a 2400-pixel span, each step is 120 pixels and the last
        // point lands on the far corner.
        this.deltaTopX = (this.endBottomPoint.x - this.endTopPoint.x) * this.stepX;
        this.deltaTopY = (this.endBottomPoint.y - this.endTopPoint.y) * this.stepY;
        this.deltaBottomX = (this.startBottomPoint.x - this.startTopPoint.x) * this.stepX;
        this.deltaBottomY = (this.startBottomPoint.y - this.startTopPoint.y) * this.stepY;
        float x = this.endTopPoint.x;
        float y = this.endTopPoint.y;

        MeshPoint point;
        // y advances in the loop header and x in the body; both move once per point.
        for (Iterator iterator = this.topPoints.iterator(); iterator.hasNext(); y += this.deltaTopY) {
            point = (MeshPoint) iterator.next();
            point.x = x;
            point.y = y;
            x += this.deltaTopX;
        }

        x = this.startTopPoint.x;
        y = this.startTopPoint.y;

        for (Iterator iterator = this.bottomPoints.iterator(); iterator.hasNext(); y += this.deltaBottomY) {
            point = (MeshPoint) iterator.next();
            point.x = x;
            point.y = y;
            x += this.deltaBottomX;
        }

        // Fill the mesh row by row, interpolating between the matching edge points.
        int i = 0;
        int k = 0;

        // Row k runs from topPoints[k] to bottomPoints[k], giving gridColumns+1 vertices per row.
        for (int m = this.topPoints.size(); k < m; ++k) {
            MeshPoint tmpTopPoint = this.topPoints.get(k);
            MeshPoint tmpBottomPoint = this.bottomPoints.get(k);
            float deltaX = (tmpBottomPoint.x - tmpTopPoint.x) * this.stepX;
            float deltaY = (tmpBottomPoint.y - tmpTopPoint.y) * this.stepY;
            float pointX = tmpTopPoint.x;
            float pointY = tmpTopPoint.y;
            this.meshVerts[i++] = pointX;
            this.meshVerts[i++] = pointY;

            for (int i1 = 1; i1 < this.gridColumns; ++i1) {
                pointX += deltaX;
                pointY += deltaY;
                this.meshVerts[i++] = pointX;
                this.meshVerts[i++] = pointY;
            }

            // The row's last vertex is copied exactly rather than accumulated, so float drift
            // cannot leave a gap at the edge. For a 1080-pixel row with 20 columns the vertices
            // are 0, 54, …, 1026, then 1080.
            this.meshVerts[i++] = tmpBottomPoint.x;
            this.meshVerts[i++] = tmpBottomPoint.y;
        }

    }

    /**
     * startMillis is both the animation length and the number of integer steps. Nothing happens
     * while running is set or when no bitmap is present.
     */
    public final void startAnimation(int startMillis, final BitmapDragLayer callback) {
        if (!this.running) {
            this.running = true;
            if (this.maxDuration >= 0) {
                this.animDuration = startMillis;
                // Example: 600 ms against 1000 gives alphaBase 102 and alphaStep 153, so drawMode
                // 2 goes from 102 up to 255.
                this.alphaBase = (int) (255.0F * (1.0F - (float) this.animDuration * 1.0F / (float) this.maxDuration));
                this.alphaStep = 255 * this.animDuration / this.maxDuration;
                // The integer animated value times step gives a fraction from 0 to 1 in steps of
                // 1/startMillis.
                final float step = 1.0F / (float) startMillis;
                if (this.bitmap != null) {
                    this.animator = ValueAnimator.ofInt(0, startMillis);
                    this.animator.setDuration((long) startMillis);

                    this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public final void onAnimationUpdate(ValueAnimator animation) {
                            int tmp = (Integer) animation.getAnimatedValue();
                            PageFlipView.this.animFraction = (float) tmp * step;
                            PageFlipView.this.applyProgress(PageFlipView.this.animFraction);
                            PageFlipView.this.invalidate();
                        }
                    });
                    // The decelerate curve shapes the animated integer itself, so the fold slows
                    // toward the end.
                    this.animator.setInterpolator(new DecelerateInterpolator());
                    this.animator.start();
                    this.state = 1;
                    this.animator.addListener(new Animator.AnimatorListener() {
                        public final void onAnimationStart(Animator animation) {
                        }

                        public final void onAnimationRepeat(Animator animation) {
                        }

                        // Also reached through stopAnimation, because ValueAnimator.end() reports
                        // the end to listeners.
                        public final void onAnimationEnd(Animator animation) {
                            PageFlipView.this.running = false;
                            if (callback != null) {
                                callback.resolveBackground();
                            }

                            // The field still refers to the recycled bitmap afterwards, so a new
                            // one has to be set before the view draws or animates again.
                            BitmapUtils.recycleBitmap(PageFlipView.this.bitmap);
                            PageFlipView.this.state = 0;
                        }

                        public final void onAnimationCancel(Animator animation) {
                        }
                    });
                }
            }
        }

    }

    public final int getState() {
        return this.state;
    }

    /**
     * end() jumps to the final value, so the mesh gets one last update at fraction 1. The callback
     * and the bitmap recycle then run straight away.
     */
    public final void stopAnimation() {
        if (this.animator != null) {
            this.animator.end();
        }

    }

    protected final void onDraw(Canvas canvas) {
        // The draw filter is set only in mode 0 and stays on the canvas for later modes.
        if (this.drawMode == 0) {
            this.paint.setAlpha(255);
            canvas.setDrawFilter(this.drawFilter);
        } else if (this.drawMode == 1) {
            // Example: progress 0.4 gives 255 − 102 = 153.
            this.paint.setAlpha(255 - (int) (255.0F * this.progress));
        } else if (this.drawMode == 2) {
            // Example: alphaBase 102, alphaStep 153 and fraction 0.5 give 102 + 76 = 178.
            this.paint.setAlpha(this.alphaBase + (int) ((float) this.alphaStep * this.animFraction));
        }

        if (this.bitmap != null) {
            // Draws the gridColumns × gridRows mesh with no per-vertex colours, so the paint alpha
            // applies to the whole bitmap.
            canvas.drawBitmapMesh(this.bitmap, this.gridColumns, this.gridRows, this.meshVerts, 0, (int[]) null, 0, this.paint);
        }

    }

    public final void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public final void setCurlStartX(float curlStartX) {
        this.curlStartX = curlStartX;
    }

    public final void setCurlEndX(float curlEndX) {
        this.curlEndX = curlEndX;
    }

    /**
     * Start ratio for startTopPoint at progress 0, measured from the top-right corner along the
     * anti-diagonal.
     */
    public final void setCurlEndY(float curlEndY) {
        this.curlEndY = curlEndY;
    }

    /**
     * Writes cornerRatioB: where endBottomPoint starts on the anti-diagonal at progress 0.
     */
    public final void setCurlRadiusB(float cornerRatioB) {
        this.cornerRatioB = cornerRatioB;
    }

    /**
     * Changes only the drawMode 2 alpha split, not the animation length.
     */
    public final void useLongDuration() {
        this.maxDuration = 1200;
    }

    /**
     * Mutable so the edge lists can reuse the same instances on every frame.
     */
    private final class MeshPoint {
        float x;
        float y;

        MeshPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
