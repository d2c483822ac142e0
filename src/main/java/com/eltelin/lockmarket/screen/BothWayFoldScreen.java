/*
 * Builds a lock screen page whose widgets live inside a BothWayFoldDragLayer set up from the
 * config's axis settings. The constructor calls buildChildren right after the base constructor.
 * buildChildren walks the config elements in order, makes one widget per recognised element type,
 * and adds each widget that reports itself loaded to the layer. Depending on its type, a widget is
 * also registered for drag callbacks, appended to the caller's shared listener list or kept in
 * dynamicWidgets. At the end the layer receives the constructor's callback as its fold listener.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.AxisSettings;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.FormatImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.PlainActionElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.CallView;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.BothWayFoldDragLayer;

import java.util.ArrayList;

public final class BothWayFoldScreen extends BaseScreen {
    public BothWayFoldScreen(Context context, LockerConfig config, Resources res, String pkgName,
                             ArrayList<RefreshListener> listeners, IndexListener callback) {
        super(context, listeners, callback);
        // This runs after super, so context, elements and listener are already set; the result is
        // not acted on.
        int state = buildChildren(config, res, pkgName);
        if (state < 0) {
        }
    }

    @Override
    protected final int buildChildren(LockerConfig config, Resources res, String pkgName) {
        AxisSettings axis = config.getAxisSettings();
        // The layer is created before any element is read, because every branch adds to it and a
        // BadgeWidget receives it.
        this.dragLayer = new BothWayFoldDragLayer(this.context, res, pkgName, axis);
        if (this.dragLayer != null) {
            this.dragLayer.setClickable(true);
            for (BaseElement element : config.getElements()) {
                // Types are matched by the runtime simple class name, ignoring case, rather than
                // by instanceof. An element of class TextElement gives the tag "TextElement" and
                // takes the second branch, while a subclass or any unlisted type matches nothing
                // and is skipped.
                String tag = element.getClass().getSimpleName();
                if (CountElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    CountElement lockerCountElement = (CountElement) element;
                    // This makes no view; the element only supplies the layer's wallpaper.
                    this.dragLayer.loadWallpaper(lockerCountElement, res, pkgName);
                    continue;
                } else if (TextElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    PlaceholderTextView tips = new PlaceholderTextView(this.context,
                            (TextElement) element, res, pkgName);
                    // A widget that fails to load is dropped and never reaches the layer or the
                    // lists.
                    if (tips.isLoaded()) {
                        this.dragLayer.addView(tips);
                        this.dragLayer.addDragCallback(tips);
                        // Appending to elements also changes the list the caller passed in, since
                        // the base keeps that reference.
                        this.elements.add(tips);
                    }
                    continue;
                } else if (ImageElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    NextAlarmLayout nextAlarmLayout = new NextAlarmLayout(this.context, (ImageElement) element, res, pkgName);
                    if (nextAlarmLayout.isLoaded()) {
                        this.dragLayer.addView(nextAlarmLayout);
                        this.dragLayer.addDragCallback(nextAlarmLayout);
                    }
                    continue;
                } else if (ColorElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    // textItem keeps only the last ColorElement's widget, even if that one did not
                    // load; earlier loaded ones stay on the layer.
                    this.textItem = new ClockView2(this.context, (ColorElement) element, res, pkgName);
                    if (this.textItem.isLoaded()) {
                        this.dragLayer.addView(this.textItem);
                        this.dragLayer.addDragCallback(this.textItem);
                    }
                    continue;
                } else if (SimpleTextElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    this.iconItem = new ClockWidget(this.context,
                            (SimpleTextElement) element, res, pkgName);
                    if (this.iconItem.isLoaded()) {
                        this.dragLayer.addView(this.iconItem);
                        this.dragLayer.addDragCallback(this.iconItem);
                    }
                    continue;
                } else if (ActionElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    DragListener widget = new DragListener(this.context, (ActionElement) element, res, pkgName);
                    if (widget.isLoaded()) {
                        this.dragLayer.addView(widget);
                        ((BothWayFoldDragLayer) this.dragLayer).addDragListener(widget);
                        this.elements.add(widget);
                    }
                    continue;
                } else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    this.gaugeItem = new AnimView(this.context, (SrcTextElement) element, res, pkgName);
                    if (this.gaugeItem.isLoaded()) {
                        this.dragLayer.addView(this.gaugeItem);
                        this.dragLayer.addDragCallback(this.gaugeItem);
                    }
                    continue;
                } else if (ParticleElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    ParticleLayout2 particleLayout = new ParticleLayout2(this.context, (ParticleElement) element, res, pkgName);
                    // This is registered before the load check, so the particle layout gets drag
                    // callbacks even when it is not shown.
                    this.dragLayer.addDragCallback(particleLayout);
                    if (particleLayout.isLoaded()) {
                        this.dragLayer.addView(particleLayout);
                    }
                    continue;
                } else if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    // The badge gets the layer itself and is tracked in dynamicWidgets, not in
                    // elements.
                    BadgeWidget badgeWidget = new BadgeWidget(this.context, (StateGroupElement) element, res, pkgName, this.dragLayer);
                    if (badgeWidget.isLoaded()) {
                        this.dragLayer.addView(badgeWidget);
                        this.dynamicWidgets.add(badgeWidget);
                    }
                    continue;
                } else if (FormatImageElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    this.hintItem = new CallView(this.context, (FormatImageElement) element, res, pkgName);
                    if (this.hintItem.isLoaded()) {
                        // It is added as a view only, with no drag registration.
                        this.dragLayer.addView(this.hintItem);
                    }
                    continue;
                } else if (PlainActionElement.class.getSimpleName().equalsIgnoreCase(tag)) {
                    DragListener panelWidget = new DragListener(this.context, (PlainActionElement) element, res, pkgName);
                    // It is added without any load check or registration.
                    this.dragLayer.addView(panelWidget);
                    continue;
                }
            }
            ((BothWayFoldDragLayer) this.dragLayer).setFoldListener(this.listener);
            return 0;
        }
        return -1;
    }
}
