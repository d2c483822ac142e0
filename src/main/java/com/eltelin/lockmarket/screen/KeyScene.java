/*
 * Builds the key lock screen. The constructor creates a KeyDragLayer and gives it the index
 * listener, then buildChildren turns each configured element into a widget on that layer. Action
 * views tagged key are collected into the layer's keyViews and may set its keyLimit. Only after a
 * build result of 0 or more does the layer load its animations and resolve its background. For one
 * fixed package name, a class-wide counter then rotates among extra background drawables, so
 * successive constructions show different backgrounds.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ElementGroup;
import com.eltelin.lockmarket.config.LockerConfig.FormatImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.CallView;
import com.eltelin.lockmarket.widget.ClockView;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.KeyDragLayer;

import java.util.ArrayList;

public final class KeyScene extends BaseScreen {
    /**
     * Static, so it is shared by every KeyScene and carries over from one construction to the
     * next. It cycles through 0 to 3.
     */
    private static int backgroundIndex = 0;
    /**
     * Filled only for the multi-background package. Slot 0 stays null and stands for the
     * background that resolveBackground chose.
     */
    private Drawable[] backgrounds = null;

    /**
     * 
     * 钥匙
     * 
     */
    public KeyScene(Context context, LockerConfig config, Resources res, String packageName,
                    ArrayList<RefreshListener> refreshTasks, IndexListener indexChangeListener) {

        // buildChildren reads the inherited context, elements and dynamicWidgets fields, so the
        // base constructor runs first.
        super(context, refreshTasks, indexChangeListener);
        // The layer must exist before buildChildren, which returns -1 without one.
        dragLayer = new KeyDragLayer(context, res, packageName);
        ((KeyDragLayer) dragLayer).setCallback(indexChangeListener);
        // Animations and background are set up only after all children exist and buildChildren
        // returned 0 or more.
        if (buildChildren(config, res, packageName) >= 0) {
            ((KeyDragLayer) dragLayer).loadAnimations();
            ((KeyDragLayer) dragLayer).resolveBackground();
            // 多背景
            if (packageName.equals("com.eltelin.unlock.lotsofguitar")) {
                // The array has four slots, but only indexes 1 to 3 are loaded, so index 0 keeps
                // the resolved background.
                backgrounds = new Drawable[4];
                backgrounds[1] = ThemeHelper.getDrawableByName(res, packageName, "bg02");
                backgrounds[2] = ThemeHelper.getDrawableByName(res, packageName, "bg03");
                backgrounds[3] = ThemeHelper.getDrawableByName(res, packageName, "bg04");
                if (backgrounds != null) {
                    // Uses the current counter, then advances it, so constructions see 0, 1, 2, 3,
                    // 0 and so on. At 0 nothing changes, at 1 bg02 is set, and at 3 bg04 is set,
                    // after which the counter reaches 4 and wraps to 0. A drawable that failed to
                    // load also leaves the background alone.
                    if (backgroundIndex != 0 && backgrounds[backgroundIndex] != null) {
                        dragLayer.setBackgroundDrawable(backgrounds[backgroundIndex]);
                    }
                    backgroundIndex++;
                    if (backgroundIndex > 3) {
                        backgroundIndex = 0;
                    }
                }
            }
        }
    }

    /**
     * Uses the same case-insensitive class-name dispatch as the other scenes. Here ElementGroup
     * and FormatImageElement also have branches, and action views get no drag callback.
     */
    @Override
    protected final int buildChildren(LockerConfig lockerConfig, Resources res, String packageName) {
        if (dragLayer != null) {
        } else {
            return -1;
        }

        for (LockerConfig.BaseElement element : lockerConfig.getElements()) {
            String className = element.getClass().getSimpleName();
            // Only a loaded text view is attached, given drag callbacks and kept in elements.
            if (LockerConfig.TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                final PlaceholderTextView textView = new PlaceholderTextView(context, (TextElement) element, res,
                                packageName);
                if (textView.isLoaded()) {
                    dragLayer.addView(textView);
                    dragLayer.addDragCallback(textView);
                    elements.add(textView);
                }
            } else if (LockerConfig.ImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // Image views get drag callbacks but are not kept in elements.
                final NextAlarmLayout imageView = new NextAlarmLayout(context, (ImageElement) element, res,
                                packageName);
                if (imageView.isLoaded()) {
                    dragLayer.addView(imageView);
                    dragLayer.addDragCallback(imageView);
                }
            } else if (LockerConfig.ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // textItem and iconItem are inherited fields. A later element of the same type
                // overwrites them.
                textItem = new ClockView2(context, (ColorElement) element, res, packageName);
                if (textItem.isLoaded()) {
                    dragLayer.addView(textItem);
                    dragLayer.addDragCallback(textItem);
                }
            } else if (LockerConfig.SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                iconItem = new ClockWidget(context, (SimpleTextElement) element, res,
                                packageName);
                if (iconItem.isLoaded()) {
                    dragLayer.addView(iconItem);
                    dragLayer.addDragCallback(iconItem);
                }
            } else if (LockerConfig.ElementGroup.class.getSimpleName().equalsIgnoreCase(className)) {
                // ClockView and CallView are attached without drag callbacks and are not kept in
                // elements. badgeItem and hintItem are inherited fields, replaced by any later
                // element of the same type.
                badgeItem = new ClockView(context, (ElementGroup) element, res, packageName);
                if (badgeItem.isLoaded()) {
                    dragLayer.addView(badgeItem);
                }
            } else if (LockerConfig.FormatImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
                hintItem = new CallView(context, (FormatImageElement) element, res,
                                packageName);
                if (hintItem.isLoaded()) {
                    dragLayer.addView(hintItem);
                }
            } else if (LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                DragListener dragButton = new DragListener(context, (ActionElement) element, res,
                                packageName);
                // Loaded action views are attached and kept in elements but get no drag callback
                // here.
                if (dragButton.isLoaded()) {
                    dragLayer.addView(dragButton);
                    elements.add(dragButton);
                }
                // The tag check runs whether or not the view loaded, so an unloaded key view still
                // joins keyViews. equals is case-sensitive and matches only when the tag is the
                // String key itself.
                if (dragButton.getTag() != null) {
                    if (dragButton.getTag().equals("key")) {
                        ((KeyDragLayer) dragLayer).keyViews.add(dragButton);
                        // A zero lockerNumber leaves keyLimit as it was. With several keys the
                        // last nonzero value wins: 3, then 0, then 5 gives 5.
                        if (((ActionElement) element).lockerNumber != 0) {
                            ((KeyDragLayer) dragLayer).keyLimit = ((ActionElement) element).lockerNumber;
                        }
                    }
                }
            } else if (LockerConfig.SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // gaugeItem is an inherited field. A later SrcTextElement overwrites it.
                gaugeItem = new AnimView(context, (SrcTextElement) element, res,
                                packageName);
                if (gaugeItem.isLoaded()) {
                    dragLayer.addView(gaugeItem);
                    dragLayer.addDragCallback(gaugeItem);
                }
            } else if (LockerConfig.CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // A CountElement produces no view. It only feeds loadWallpaper on the layer.
                CountElement countElement = (CountElement) element;
                dragLayer.loadWallpaper(countElement, res, packageName);
            } else if (LockerConfig.ParticleElement.class.getSimpleName().equalsIgnoreCase(className)) {
                final ParticleLayout2 particleLayer = new ParticleLayout2(context, (ParticleElement) element,
                                res, packageName);
                // The particle layer is registered for drag callbacks even when it did not load.
                // Only attaching its view depends on isLoaded.
                dragLayer.addDragCallback(particleLayer);
                if (particleLayer.isLoaded()) {
                    dragLayer.addView(particleLayer);
                }
            } else if (LockerConfig.StateGroupElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // BadgeWidget receives the layer and, once loaded, is kept in dynamicWidgets
                // rather than elements.
                final BadgeWidget badgeView = new BadgeWidget(context, (StateGroupElement) element, res,
                                packageName, dragLayer);
                if (badgeView.isLoaded()) {
                    dragLayer.addView(badgeView);
                    dynamicWidgets.add(badgeView);
                }
            }
        }
        // Returned even when no element produced a view.
        return 0;
    }

}
