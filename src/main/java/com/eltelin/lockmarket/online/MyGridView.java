/*
 * GridView that measures itself as tall as its content, so every row is laid out instead of
 * scrolling inside the view.
 */
package com.eltelin.lockmarket.online;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MyGridView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    /** 设置不滚动 */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec stores the mode in the top two bits, so the largest size that fits is
        // Integer.MAX_VALUE >> 2. AT_MOST with that bound lets the grid take its full content
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
