/*
 * Page indicator view that draws count dots centered in a row, with the dot at index current shown
 * using the selected bitmap. Both dot bitmaps are rendered once from drawables in the constructor.
 * setCount and setCurrent only store their value and invalidate; onDraw and onMeasure do all the
 * layout from the stored dot sizes and spacing.
 */
package com.eltelin.lockmarket.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eltelin.unlock.babaqunaer.independent.R;

public class MyDotView extends ImageView {

    private Bitmap normalBitmap, selectedBitmap;

    /**
     * These sizes are static, so every instance shares them and each new view overwrites them.
     * Both kinds of dot are placed using the normal dot's width.
     */
    private static int dotWidth = 0, dotHeight = 0, selectedHeight = 0;

    /**
     * spacing is in raw pixels; a count of 0 draws nothing.
     */
    private int count = 0, spacing = 8, current = 0;

    public MyDotView(Context context, AttributeSet attr) {
        super(context, attr);

        normalBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.guid_dot_normal));
        selectedBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.guid_dot_selected));

        dotWidth = normalBitmap.getWidth();
        dotHeight = normalBitmap. getHeight();

        selectedHeight = selectedBitmap.getHeight();
    }

    /**
     * Uses ARGB_8888 for non-opaque drawables so alpha is kept, and RGB_565 otherwise. The
     * intrinsic width and height must be positive, because createBitmap rejects zero.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public final void setCount(int cnt) {
        count = cnt;
        invalidate();
    }

    public final int getCurrent() {
        return current;
    }

    /**
     * There is no range check: an index outside 0..count-1 leaves every dot drawn as normal.
     */
    public final void setCurrent(int index) {
        current = index;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The division is done in integers before the result becomes a float. Example: width 62,
        // count 3, dotWidth 10, spacing 8 gives (62 - 30 - 16) / 2 = 8.
        float x = (getWidth() - count * dotWidth - (count - 1) * spacing) / 2;
        // The selected dot is centered vertically by its own height, and normal dots by theirs.
        float y0 = (getHeight() - selectedHeight) / 2;
        float y1 = (getHeight() - dotHeight) / 2;

        Bitmap bitmap;
        Paint paint = new Paint();

        if (count > 0) {
            for (int index = 0; index < count; index++) {
                bitmap = index == current ? selectedBitmap : normalBitmap;
                float y = index == current ? y0 : y1;

                canvas.drawBitmap(bitmap, x, y, paint);

                x += dotWidth + spacing;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Width leaves one spacing on each side: count 3 with
        // dotWidth 10 gives 30 + 4 * 8 = 62, which matches the 8-pixel margin onDraw computes.
        int width = count * dotWidth + (count + 1) * spacing;
        int height = dotHeight + spacing * 2;

        setMeasuredDimension(width, height);
    }

}
