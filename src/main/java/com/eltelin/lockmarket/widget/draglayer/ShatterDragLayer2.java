/*
 * Cuts an off-screen snapshot of the layer into a 4×7 grid of framed pieces when a finger goes
 * down. As the finger moves away from the press point, pieces are activated one at a time at
 * random, and each grows and fades by how far the drag has gone past its own start distance.
 * Children are always drawn into the off-screen bitmap over the background; the screen shows that
 * bitmap when moveDistance is -1 and the pieces otherwise. A release past two fifths of the screen
 * width runs a linear exit scroll that keeps activating pieces and finally reports index 0 to the
 * IndexListener. A shorter release scrolls back to 0, restoring the pieces, and then returns to
 * the live image.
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
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Random;

/**
 * 爆碎
 * 
 * 碎片爆开，但在一边松手的时候会碎片重新组合。
 * 
 * 针对每个碎片，改变大小和透明度。
 *
 */
public final class ShatterDragLayer2 extends BaseDragLayer {

    /**
     * 碎片类
     * 
     * 发的是一个小块的bitmap，就是下面的4*7等分。
     * 所有的操作是针对每个这些小块的bitmap
     */
    private final class Piece {
        /**
         * 当前这个小块的bitmap
         */
        Bitmap bitmap;

        /** 碎片位置的x轴坐标，实际上为左上角x */
        int x, y;

        /** 当前的大小 */
        float scale = 1;

        /** 透明度 */
        int alpha = 255;

        /** 缩放速度 */
        float zoomSpeed, fadeSpeed;

        /** 图像变换矩阵 */
        Matrix matrix = new Matrix();

        /**
         * 是否是活动区块
         */
        boolean active = false;
        
        /**
         * 开始缩放和透明的触点距离
         */
        int startDistance;
    }

    /**
     * Computed once when the class loads, from the screen width at that moment; a release beyond
     * it exits. Example: a width of 1080 gives 432.
     */
    private static final int SWIPE_THRESHOLD = ThemeHelper.getPixelWidth() *2/5;

    private Paint paint;

    /** 所有方块碎片 */
    private ArrayList<Piece> pieces = null;

    /** 列数 */
    private int columns = 4;

    /** 行数 */
    private int rows = 7;

    /** 已生产碎片数 */
    private int pieceCount = 0;

    /** 碎片宽度 */
    protected int squareWidth;

    /** 碎片高度 */
    protected int squareHeight;

    /**
     * 子组件先画在这个画布上，未拖动时再把它的bitmap画到屏幕上
     */
    private Canvas canvas = null;

    /**
     * screenBitmap is the full-screen off-screen target. Children are drawn into it every frame,
     * and it is sliced into pieces on each press. background2 is the skin background scaled to the
     * screen and painted under the children.
     */
    private Bitmap screenBitmap, background2 = null;

    /** 触点当前x坐标 */
    private int touchX, touchY;
    
    /**
     * The press point. moveDistance is the straight-line distance from here, not the distance
     * along one axis.
     */
    private int downX, downY;

    /** 拖拽距离 */
    private int moveDistance = -1;
    
    /** 最后一次生成碎片时的拖拽距离 */
    private int lastDistance = 0;

    /** 随机数 */
    private Random random = new Random(System.currentTimeMillis());
    private int maxSpeed = 10;
    private int maxFade = 8;

    /** 回弹效果挪动 */
    private Scroller returnScroller = null;

    /** 退出的加速移动 */
    private Scroller exitScroller = null;

    /** 每生成一个碎片所需的拖拽距离 */
    private int minStep = ThemeHelper.getPixelWidth() * 2 / (columns * rows);

    /**
     * Must be set before an exit scroll completes, because computeScroll calls it without a null
     * check.
     */
    private IndexListener listener = null;
    private Bitmap frame0 = null, frame1 = null, frame2 = null, frame3 = null;

    /**
     * Paints the background into screenBitmap at once, so the layer has an image before any child
     * is drawn. A frame that fails to load is null and leaves the pieces that pick it without a
     * bitmap.
     */
    public ShatterDragLayer2(Context context, String package_path, Resources resources) {
        super(context);

        this.context = context;
        paint = new Paint();
        pieces = new ArrayList<Piece>(columns * rows);

        // 这里的Bitmap用来画ImageView,因为需要重画，所以需要重复用干净的bitmap画
        canvas = new Canvas();

        background2 = BitmapUtils.scaleToScreen(ThemeHelper.getBitmapFromDrawable(resources, package_path, "bg"));

        screenBitmap = Bitmap.createBitmap(ThemeHelper.getPixelWidth(), ThemeHelper.getPixelHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(screenBitmap);
        canvas.drawBitmap(background2, 0, 0, paint);

        frame0 = ThemeHelper.getBitmapFromDrawable(resources, package_path, "frame_0");
        frame1 = ThemeHelper.getBitmapFromDrawable(resources, package_path, "frame_1");
        frame2 = ThemeHelper.getBitmapFromDrawable(resources, package_path, "frame_2");
        frame3 = ThemeHelper.getBitmapFromDrawable(resources, package_path, "frame_3");
        returnScroller = new Scroller(context, new DecelerateInterpolator());
        exitScroller = new Scroller(context, new LinearInterpolator());
    }

    /**
     * 简单合并两个bitmap，框架和内容
     */
    private static Bitmap mergeBitmaps(Bitmap content, Bitmap border) {
        // The first argument is scaled to the second's size and drawn above it. Callers pass the
        // frame first and the screen slice second, so each piece is its slice with the frame
        // stretched over it.
        int bw = border.getWidth();
        int bh = border.getHeight();
        content = Bitmap.createScaledBitmap(content, bw, bh, true);
        Bitmap merged = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(border, 0, 0, null);
        canvas.drawBitmap(content, 0, 0, null);
        return merged;
    }
    
    /**
     * 更新碎片大小和透明度
     *
     * @param distance 接触点距当前移动的距离
     */
    private void updatePieces(final int distance) {
        for (Piece piece : pieces) {
            // Inactive pieces keep scale 1 and alpha 255 and stay in their grid place.
            if (piece.active) {
                // dis is floored at 0, so a return scroll below this piece's start distance brings
                // it back to scale 1 and alpha 255. Example: width 1080, zoomSpeed 1.5, fadeSpeed
                // 1.2 and dis 100 give a scale of about 1.97 and an alpha of about 170.
                int dis = distance - piece.startDistance;
                if(dis <= 0){
                    dis = 0;
                }
                // 计算出当前的缩放值
                piece.scale = 1 + piece.zoomSpeed * dis * 7  / ThemeHelper.getPixelWidth();
                // 计算出当前的透明度
                piece.alpha = (int) (255 * (1 - dis * piece.fadeSpeed * 3 / ThemeHelper.getPixelWidth()));

                if (piece.alpha <= 0) {
                    piece.alpha = 0;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Background and children are redrawn into screenBitmap every frame, even while pieces are
        // shown, so the next press slices a current image.
        this.canvas.drawBitmap(background2, 0, 0, null);
        super.dispatchDraw(this.canvas); // 把子组件画在离屏画布上
        if (moveDistance != -1) {
            // 按顺序逐一绘制碎片
            for (Piece piece : pieces) {
                Bitmap bitmap = piece.bitmap;
                // A piece without a bitmap is skipped, and later pieces are still drawn this frame.
                if (bitmap != null) {
                    final float s = piece.scale;
                    final int x = piece.x;
                    final int y = piece.y;
                    final int a = piece.alpha;

                    piece.matrix.reset();
                    // Scaling about the bitmap's centre before translating keeps a growing piece
                    // centred on its grid cell.
                    piece.matrix.postScale(s, s, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    piece.matrix.postTranslate(x, y);

                    paint.setAlpha(a);
                    canvas.drawBitmap(bitmap, piece.matrix, paint);
                } else {
                    continue;
                }
            }

        } else {
            canvas.drawBitmap(screenBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles the piece bitmaps first, then the background, the snapshot and the frame
        // bitmaps.
        resolveBackground();
        if (!background2.isRecycled()) {
            background2.recycle();
            background2 = null;
        }
        if (!screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
        if (frame0 != null && !frame0.isRecycled()) {
            frame0.recycle();
            frame0 = null;
        }
        if (frame1 != null && !frame1.isRecycled()) {
            frame1.recycle();
            frame1 = null;
        }
        if (frame2 != null && !frame2.isRecycled()) {
            frame2.recycle();
            frame2 = null;
        }
        if (frame3 != null && !frame3.isRecycled()) {
            frame3.recycle();
            frame3 = null;
        }
    }

    private void spawnPiece(int startDistance) {
        // Counts every call, even past the grid size. After 28 activations, further calls change
        // nothing until the next press resets pieceCount.
        pieceCount++;
        if (pieceCount <= columns * rows) {
            // Picks a random slot in the not-yet-active prefix and swaps it to the end of that
            // prefix, so each piece is activated at most once. Example: the first call picks from
            // 0–27 and lands in slot 27; the second picks from 0–26 and lands in 26. pieces must
            // hold all 28 entries, which a press sets up.
            int index = random.nextInt(columns * rows - pieceCount + 1);
            pieces.get(index).active = true;
            pieces.get(index).startDistance = startDistance;
            // random.nextInt(maxSpeed * 1000) / 1000f lies in [0, 10), so zoomSpeed lies in [1.0,
            // 2.0). The same formula with maxFade gives fadeSpeed in [1.0, 1.8).
            pieces.get(index).zoomSpeed = (random.nextInt(maxSpeed* 1000) /1000f + 10 ) /10f ;
            pieces.get(index).fadeSpeed = (random.nextInt(maxFade * 1000) /1000f + 10 ) /10f;
            Piece piece = pieces.get(index);
            pieces.set(index, pieces.get(columns * rows - pieceCount));
            pieces.set(columns * rows - pieceCount, piece);
            // 主要是调试
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the exit scroll runs, touches go only to the base class and cannot restart the
        // effect.
        if (exitScroller.computeScrollOffset()) { // 退出动画进行中时不处理触摸
            return super.onTouchEvent(event);
        }

        touchX = (int) event.getX();
        touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	downX = touchX;
            	downY = touchY;
                // 记录下来拖动距离
                moveDistance = 0;
                lastDistance = 0;

                // 任何动画都关闭了
                pieceCount = 0; // 碎片数为0
                // Stops any return scroll and recycles the old pieces before a new grid is cut
                // from the current screenBitmap.
                returnScroller.abortAnimation(); // 放弃动画
                resolveBackground();
                Bitmap src = screenBitmap;
                int rows = this.rows;
                int columns = this.columns;
                int width = src.getWidth();
                int height = src.getHeight();
                // Each cell size is rounded to the nearest pixel, and the last column and row take
                // whatever remains. Example: a height of 1920 gives (int) 1923.5 / 7 = 274, so the
                // last row is 1920 − 6 × 274 = 276 tall.
                squareWidth = (int) (width + columns * 0.5) / columns; // 四舍五入
                squareHeight = (int) (height + rows * 0.5) / rows;
                for (int row = 0; row < rows; ++row) {
                    for (int column = 0; column < columns; ++column) {
                        Piece piece = new Piece();
                        int left = column * squareWidth;
                        int top = row * squareHeight;
                        piece.x = left;
                        piece.y = top;

                        /* 截取该碎片对应的区域，最后一行/列取剩余部分 */
                        Bitmap roundBitmap = Bitmap.createBitmap(src, left, top, column == columns - 1 ? width - squareWidth
                                * (columns - 1) : squareWidth, row == rows - 1 ? height - squareHeight * (rows - 1) : squareHeight);
                        switch (random.nextInt(4)) {
                            case 0:
                                if (frame0 != null) {
                                    piece.bitmap = mergeBitmaps(frame0, roundBitmap);
                                }
                                break;
                            case 1:
                                if (frame1 != null) {
                                    piece.bitmap = mergeBitmaps(frame1, roundBitmap);
                                }
                                break;
                            case 2:
                                if (frame2 != null) {
                                    piece.bitmap = mergeBitmaps(frame2, roundBitmap);
                                }
                                break;
                            case 3:
                                if (frame3 != null) {
                                    piece.bitmap = mergeBitmaps(frame3, roundBitmap);
                                }
                                break;
                        }
                        // The slice serves only as the drawing source that mergeBitmaps copies
                        // into a new bitmap, so it is recycled immediately.
                        if (!roundBitmap.isRecycled()) {
                            roundBitmap.recycle();
                        }
                        pieces.add(piece);
                    }
                }
                // The first piece is activated at distance 0, so it starts changing as soon as the
                // finger moves.
                spawnPiece(moveDistance);
                break;
            case MotionEvent.ACTION_UP:
                // A long release scrolls the distance onward by a full screen width; a short one
                // scrolls it back to 0. Cancel does the same with a 1000 ms duration.
                if (moveDistance > SWIPE_THRESHOLD) {
                    exitScroller.startScroll(moveDistance, 0, ThemeHelper.getPixelWidth(), 0, 800);
                } else {
                    returnScroller.startScroll(moveDistance, 0, -moveDistance, 0, 600);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (moveDistance > SWIPE_THRESHOLD) {
                    exitScroller.startScroll(moveDistance, 0, ThemeHelper.getPixelWidth(), 0, 1000);
                } else {
                    returnScroller.startScroll(moveDistance, 0, -moveDistance, 0, 1000);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 记录挪动的动作
                moveDistance = (int) Math.sqrt((downX-touchX)*(downX-touchX)+(downY-touchY)*(downY-touchY));
                // 每拖过一段距离就激活一个碎片，并记下它开始变化时的拖拽距离
                if(moveDistance-lastDistance >= minStep){
	                // At most one piece is activated per move event, however far the finger
	                // jumped. lastDistance never drops, so after moving back the drag must pass
	                // the old mark plus minStep (width × 2 / 28, 77 px at 1080) to activate
	                // another piece.
	                lastDistance = moveDistance;
	                spawnPiece(lastDistance);
                }
                break;
        }

        // Runs for every action, so the pieces follow moveDistance even on the release event
        // itself.
        updatePieces(moveDistance);

        invalidate();
        return super.onTouchEvent(event);
    }

    private void resolveBackground() {
        // Recycles each piece bitmap and empties the list. A press must refill the list before
        // spawnPiece indexes into it again.
        for (Piece child : pieces) {
            if (child != null && child.bitmap != null && !child.bitmap.isRecycled()) {
                child.bitmap.recycle();
            }
            child.bitmap = null;
        }
        pieces.clear();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // As the distance falls, the pieces shrink and fade back. Reaching 0 sets moveDistance to
        // -1, which switches dispatchDraw back to the live image.
        if (returnScroller.computeScrollOffset()) {
            moveDistance = returnScroller.getCurrX();
            //回弹的时候依旧可以改变透明和大小
            updatePieces(moveDistance);
            
            if (moveDistance == returnScroller.getFinalX()) {
                moveDistance = -1;
            }
            invalidate();
        }
        // Each exit frame activates one more piece until all 28 are active. The final position
        // reports index 0 to listener.
        if (exitScroller.computeScrollOffset()) {
            moveDistance = exitScroller.getCurrX();
            spawnPiece(moveDistance);
            updatePieces(moveDistance);
            if (moveDistance == exitScroller.getFinalX()) {
                listener.onIndexChanged(0);
            }
            invalidate();
        }
    }

    public void setListener(IndexListener indexLisener) {
        listener = indexLisener;
    }
}
