/*
 * Base lock screen page: a frame layout that keeps the context, the callback, the caller's
 * listener list and slots for single widgets that subclasses fill from buildChildren while they
 * are constructed. The drag layer a subclass builds is added as a child only once the screen is
 * attached. On detach every child is removed and the context is cleared.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.ClockView;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.CallView;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import java.util.ArrayList;

public class BaseScreen extends FrameLayout {
	public Context context = null;
	public ClockView2 textItem = null;
	public ClockWidget iconItem = null;
	public AnimView gaugeItem = null;
	public CallView hintItem = null;
	public ClockView badgeItem = null;
	public IndexListener listener = null;
	public BaseDragLayer dragLayer = null;
	/**
	 * getDynamicWidgets returns this same list, so callers also see badges added later.
	 */
	public ArrayList<BadgeWidget> dynamicWidgets = new ArrayList<BadgeWidget>();
	public ArrayList<RefreshListener> elements = null;

	public BaseScreen(Context context, ArrayList<RefreshListener> listeners, IndexListener callback) {
		super(context);
		this.context = context;
		this.listener = callback;
		this.elements = listeners;
	}

	public final ArrayList<BadgeWidget> getDynamicWidgets() {
		return this.dynamicWidgets;
	}

    protected int buildChildren(LockerConfig config, Resources res, String pkgName) {
        return 0;
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.dragLayer != null) {
			addView(this.dragLayer);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This also removes the drag layer, so a later attach can add it again; the context stays
		// null afterwards.
		removeAllViews();
		this.context = null;
	}
}
