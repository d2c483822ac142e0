/*
 * Builds a lock screen on an UpDownDragLayer from a LockerConfig. The constructor creates the
 * layer and hands it the IndexListener. buildChildren then walks the config's elements in order,
 * turns each recognised element type into a widget, adds it to the layer and records it in the
 * inherited lists and fields. Action and restricted-area elements tagged main, call or sms also go
 * into the layer's targets and cursors lists. The layer's background is resolved only after
 * buildChildren returns 0, so it runs after any CountElement wallpaper has been loaded.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.CallView;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.UpDownDragLayer;

import java.util.ArrayList;

/**
 * @desc 上下拉
 */
public final class BothWayLockScreen extends BaseScreen {

    public BothWayLockScreen(Context context, LockerConfig config,
                             Resources resources, String respath, ArrayList<RefreshListener> listeners, IndexListener indexListener) {
        super(context, listeners, indexListener);
        // The layer is created before buildChildren runs, because buildChildren fills the existing
        // dragLayer and returns -1 when it is null.
        dragLayer = new UpDownDragLayer(this.context);
        ((UpDownDragLayer) dragLayer).setDragListener(indexListener);
        // reuslt is -1 only when dragLayer is null and 0 in every other case.
        int reuslt = buildChildren(config, resources, respath);
        if (reuslt < 0) {
        } else {
            ((UpDownDragLayer) dragLayer).resolveBackground();
        }
    }

    /**
     * Each element is matched by comparing its runtime simple class name, ignoring case, against
     * the LockerConfig element classes, and an element that matches none is skipped. A widget that
     * reports not loaded is neither added to the layer nor registered, except in the
     * ParticleElement branch.
     */
    @Override
    protected final int buildChildren(LockerConfig config, Resources resources,
                                      String pName) {
        if (dragLayer == null) {
            return -1;
        } else {
            dragLayer.setClickable(true);
            // Elements are handled in config order, so views are appended to the layer in that
            // order. A later element of the same type replaces the widget held in textItem,
            // iconItem, hintItem or gaugeItem.
            for (LockerConfig.BaseElement item : config.getElements()) {
                String name = item.getClass().getSimpleName();

                if (LockerConfig.TextElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    PlaceholderTextView textView = new PlaceholderTextView(context, (LockerConfig.TextElement) item, resources, pName);
                    if (textView.isLoaded()) {
                        dragLayer.addView(textView);
                        dragLayer.addDragCallback(textView);
                        elements.add(textView);

                    }
                } else if (LockerConfig.ImageElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    NextAlarmLayout au = new NextAlarmLayout(context, (LockerConfig.ImageElement) item, resources, pName);
                    if (au.isLoaded()) {
                        dragLayer.addView(au);
                        dragLayer.addDragCallback(au);
                    }
                } else if (LockerConfig.ColorElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    // A ColorElement becomes a ClockView2, kept in the inherited textItem field.
                    textItem = new ClockView2(context, (LockerConfig.ColorElement) item, resources, pName);
                    if (textItem.isLoaded()) {
                        dragLayer.addView(textItem);
                        dragLayer.addDragCallback(textItem);
                    }
                } else if (LockerConfig.SimpleTextElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    iconItem = new ClockWidget(context, (LockerConfig.SimpleTextElement) item, resources, pName);
                    if (iconItem.isLoaded()) {
                        dragLayer.addView(iconItem);
                        dragLayer.addDragCallback(iconItem);
                    }
                } else if (LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    DragListener dv = new DragListener(context, (LockerConfig.ActionElement) item, resources, pName);
                    if (dv.isLoaded()) {
                        dragLayer.addView(dv);
                        ((UpDownDragLayer) dragLayer).addDragListener(dv);
                        // The same view is registered both as the layer's drag listener and,
                        // through the SelectionListener cast, as a drag callback.
                        dragLayer.addDragCallback((ItemChangeListener.SelectionListener) dv);
                        elements.add(dv);
                    }
                    // This check sits outside the isLoaded branch, so it runs for every
                    // ActionElement. The tag must be a String or null, because any other type
                    // makes the cast throw ClassCastException.
                    Object tag = dv.getTag();
                    String temp = (String) tag;
                    if (temp != null && (temp.equals("main") || temp.equals("call") || temp.equals("sms"))) {
                        ((UpDownDragLayer) dragLayer).targets.add(dv);
                    }
                } else if (LockerConfig.FormatImageElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    // Added to the layer but given no drag callback.
                    hintItem = new CallView(context, (LockerConfig.FormatImageElement) item, resources, pName);
                    if (hintItem.isLoaded()) {
                        dragLayer.addView(hintItem);
                    }
                } else if (LockerConfig.RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    // In this screen a ButtonWidget gets the layer reference but no drag callback.
                    ButtonWidget bw = new ButtonWidget(context, (LockerConfig.RestrictedAreaElement) item, resources, pName);
                    if (bw.isLoaded()) {
                        bw.setClickable(true);
                        dragLayer.addView(bw);
                        bw.setDragLayer((UpDownDragLayer) dragLayer);
                        elements.add(bw);
                    }
                    Object tag = bw.getTag();
                    String temp = (String) tag;
                    if (temp != null && (temp.equals("main") || temp.equals("call") || temp.equals("sms"))) {
                        // For these tags the widget's params get a top margin of
                        // ThemeHelper.getPixelHeight() and a negative bottom margin equal to its
                        // configured height converted to pixels, then the screen requests layout.
                        // The params must be RelativeLayout.LayoutParams for the cast to succeed.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bw.getLayoutParams();
                        lp.topMargin = ThemeHelper.getPixelHeight();
                        lp.bottomMargin = -ThemeHelper.parseDpToPx(getContext(), bw.config.height);
                        requestLayout();
                        ((UpDownDragLayer) dragLayer).cursors.add(bw);
                    }
                } else if (LockerConfig.AnimActionElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    DragActionView dav = new DragActionView(context, (LockerConfig.AnimActionElement) item, resources, pName, dragLayer);
                    if (dav.isLoaded()) {
                        dragLayer.addView(dav);
                        dragLayer.addDragCallback(dav);
                        elements.add(dav);
                        // Drops are reported to the screen's inherited listener.
                        dav.setOnDropListener(listener);

                    }
                } else if (LockerConfig.SrcTextElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    gaugeItem = new AnimView(context, (LockerConfig.SrcTextElement) item, resources, pName);
                    if (gaugeItem.isLoaded()) {
                        dragLayer.addView(gaugeItem);
                        dragLayer.addDragCallback(gaugeItem);
                    }
                } else if (LockerConfig.CountElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    // No view is made here; the element only supplies the layer's wallpaper.
                    LockerConfig.CountElement ce = (LockerConfig.CountElement) item;
                    dragLayer.loadWallpaper(ce, resources, pName);
                } else if (LockerConfig.ParticleElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    ParticleLayout2 pl = new ParticleLayout2(context, (LockerConfig.ParticleElement) item, resources, pName);
                    // Registered as a drag callback before isLoaded is checked, so it receives
                    // callbacks even when it is not added to the layer.
                    dragLayer.addDragCallback(pl);
                    if (pl.isLoaded()) {
                        dragLayer.addView(pl);
                    }
                } else if (LockerConfig.StateGroupElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    BadgeWidget badge = new BadgeWidget(context, (LockerConfig.StateGroupElement) item, resources, pName, dragLayer);
                    if (badge.isLoaded()) {
                        dragLayer.addView(badge);
                        // Badges go to dynamicWidgets rather than elements.
                        dynamicWidgets.add(badge);
                    }
                }
            }
        }
        // Returned whenever dragLayer was set, even if every element was skipped.
        return 0;
    }

}
