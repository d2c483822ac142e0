/*
 * Builds a lock screen on a RangedDragLayer created inside buildChildren. Each recognised
 * LockerConfig element becomes a widget that is added to the layer and recorded in the inherited
 * lists and fields. The layer is held both in the local dl, which keeps its concrete type for its
 * own members, and in the inherited dragLayer. An ActionElement whose tag equals zipper becomes
 * the layer's dragView.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.draglayer.RangedDragLayer;

import java.util.ArrayList;

/**
 * @desc 拉链解锁
 */
public final class ZipperLockScreen extends BaseScreen {

    public ZipperLockScreen(Context context, LockerConfig config,
                            Resources resources, String respath, ArrayList<RefreshListener> listeners, IndexListener indexListener) {
        super(context, listeners, indexListener);
        // buildChildren creates the layer as well as filling it, so no layer exists until this
        // call returns.
        int reuslt = buildChildren(config, resources, respath);
        if (reuslt < 0) {
        }
    }

    @Override
    protected final int buildChildren(LockerConfig config, Resources resources,
                                      String pName) {
        // The local keeps the RangedDragLayer type, so addDragListener, setDragLayer and dragView
        // need no casts; a new layer replaces any earlier one on each call.
        RangedDragLayer dl = new RangedDragLayer(context);
        dragLayer = dl;
        if (dragLayer == null) {
            return -1;
        } else {
            dragLayer.setClickable(true);

            // Elements are matched by simple class name, ignoring case, and handled in config
            // order. This screen has no FormatImageElement branch, so such elements are skipped
            // along with any other unmatched type.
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
                    // This branch and the next store into inherited fields, so the last
                    // ColorElement and SimpleTextElement are the ones kept.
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
                    // A DragListener is registered only as the layer's drag listener, with no
                    // addDragCallback.
                    DragListener dv = new DragListener(context, (LockerConfig.ActionElement) item, resources, pName);
                    if (dv.isLoaded()) {
                        dragLayer.addView(dv);
                        dl.addDragListener(dv);
                        elements.add(dv);
                    }
                    // This check runs even when dv did not load. equals works on any tag type, so
                    // no cast is needed. If several ActionElements carry the zipper tag, the last
                    // one becomes dragView.
                    if (dv.getTag() != null && dv.getTag().equals("zipper")) {
                        dl.dragView = dv;
                    }
                } else if (LockerConfig.RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    // A loaded ButtonWidget gets the layer reference and is also registered as a
                    // drag callback.
                    ButtonWidget bw = new ButtonWidget(context, (LockerConfig.RestrictedAreaElement) item, resources, pName);
                    if (bw.isLoaded()) {
                        bw.setClickable(true);
                        dragLayer.addView(bw);
                        bw.setDragLayer(dl);
                        dragLayer.addDragCallback(bw);
                        elements.add(bw);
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
                    // callbacks even when not added to the layer.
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
        // Returned whenever the layer exists, even if every element was skipped.
        return 0;
    }

}
