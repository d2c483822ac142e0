/*
 * Builds the iron-door lock screen. The constructor passes the shared refresh list and index
 * listener to BaseScreen, then buildChildren creates an IronDoorDragLayer and turns each
 * configured element, in list order, into a widget on that layer. Door pieces are told apart by
 * their view tags and written into public fields of the drag layer: left, right and top doors with
 * their layout params, a round target, a hint view, and base margins in pixels. Loaded widgets are
 * also recorded in the inherited elements or dynamicWidgets lists.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.AnimActionElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.IronDoorDragLayer;

import java.util.ArrayList;

/**
 * Final scene whose work beyond BaseScreen lies in the IronDoorDragLayer it creates and the fields
 * it fills on that layer.
 */
public final class IronDoorScene extends BaseScreen {

    /**
     * 
     * 铁门
     * 
     */
    public IronDoorScene(Context context, LockerConfig lockerConfig, Resources res, String packageName,
                         ArrayList<RefreshListener> taskList, IndexListener listener) {
        // buildChildren reads the inherited context, listener, elements and dynamicWidgets fields,
        // so the base constructor runs first.
        super(context, taskList, listener);
        // Returns -1 when no drag layer exists and 0 once every element has been visited.
        int result = buildChildren(lockerConfig, res, packageName);
        if (result < 0) {
        }

    }

    /**
     * Matches each element's simple class name, case-insensitively, against one LockerConfig
     * subtype per branch, so each subtype maps to one widget class. Element types with no branch
     * are skipped. Views are added in config order, and a ViewGroup draws later children over
     * earlier ones by default.
     */
    @Override
    protected final int buildChildren(LockerConfig lockerConfig, Resources res, String packageName) {
        // A new layer is made on each build. Every later cast to IronDoorDragLayer relies on this
        // assignment.
        dragLayer = new IronDoorDragLayer(context, res, packageName);
        if (dragLayer != null) {
            // A clickable view consumes the touches that reach it, so the layer receives drag
            // gestures even over empty areas.
            dragLayer.setClickable(true);
        } else {
            return -1;
        }
        for (LockerConfig.BaseElement element : lockerConfig.getElements()) {
            // The class's simple name alone picks the branch. For example, an element whose class
            // is ColorElement enters the third branch.
            String className = element.getClass().getSimpleName();
            if (LockerConfig.TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                final PlaceholderTextView textView = new PlaceholderTextView(context, (TextElement) element, res,
                        packageName);
                // Only a loaded view is attached, given drag callbacks and kept in elements. An
                // unloaded one is dropped.
                if (textView.isLoaded()) {
                    dragLayer.addView(textView);
                    dragLayer.addDragCallback(textView);
                    elements.add(textView);
                }
            } else if (LockerConfig.ImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // Image views get drag callbacks but are not kept in elements.
                final NextAlarmLayout imageView = new NextAlarmLayout(context, (ImageElement) element, res, packageName);
                if (imageView.isLoaded()) {
                    dragLayer.addView(imageView);
                    dragLayer.addDragCallback(imageView);
                }
            } else if (LockerConfig.ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // textItem is an inherited field, so a later ColorElement replaces this reference.
                // The layer receives it as hintView, its layout params as bottomDoorParams, and
                // element.dpValue converted to pixels as topDoorBaseMargin. These assignments run
                // before the isLoaded check, so they are set even when the view is not added.
                textItem = new ClockView2(context, (ColorElement) element, res, packageName);
                ((IronDoorDragLayer) dragLayer).hintView = textItem;
                ((IronDoorDragLayer) dragLayer).bottomDoorParams = (android.widget.RelativeLayout.LayoutParams) textItem
                        .getLayoutParams();
                ((IronDoorDragLayer) dragLayer).topDoorBaseMargin = ThemeHelper.parseDpToPx(context, element.dpValue);
                if (textItem.isLoaded()) {
                    dragLayer.addView(textItem);
                    dragLayer.addDragCallback(textItem);
                }
            } else if (LockerConfig.SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // iconItem is an inherited field. A later SimpleTextElement overwrites it.
                iconItem = new ClockWidget(context, (SimpleTextElement) element, res, packageName);
                if (iconItem.isLoaded()) {
                    dragLayer.addView(iconItem);
                    dragLayer.addDragCallback(iconItem);
                }
            } else if (LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // Door roles come from the view's tag, compared case-insensitively, so a tag of
                // DOOR_LEFT still fills leftDoor. The layer fields are filled whatever isLoaded
                // later returns.
                final DragListener dragButton = new DragListener(context, (ActionElement) element, res, packageName);
                // With no tag, the view is still added if loaded but fills no door slot. A tag
                // matching none of the four names also leaves the layer's fields untouched.
                if (dragButton.getTag() != null) {
                    // The door_right branch also supplies leftDoorBaseMargin, computed from that
                    // element's own dpOffset converted to pixels.
                    if (dragButton.getTag().toString().equalsIgnoreCase("door_left")) {
                        ((IronDoorDragLayer) dragLayer).leftDoor = dragButton;
                        ((IronDoorDragLayer) dragLayer).leftDoorParams = (android.widget.RelativeLayout.LayoutParams) dragButton
                                .getLayoutParams();
                    } else if (dragButton.getTag().toString().equalsIgnoreCase("door_right")) {
                        ((IronDoorDragLayer) dragLayer).rightDoor = dragButton;
                        ((IronDoorDragLayer) dragLayer).rightDoorParams = (android.widget.RelativeLayout.LayoutParams) dragButton
                                .getLayoutParams();
                        ((IronDoorDragLayer) dragLayer).leftDoorBaseMargin = ThemeHelper.parseDpToPx(context, element.dpOffset);
                    } else if (dragButton.getTag().toString().equalsIgnoreCase("door_top")) {
                        ((IronDoorDragLayer) dragLayer).topDoor = dragButton;
                        ((IronDoorDragLayer) dragLayer).topDoorParams = (android.widget.RelativeLayout.LayoutParams) dragButton
                                .getLayoutParams();
                    } else if (dragButton.getTag().toString().equalsIgnoreCase("round")) {
                        ((IronDoorDragLayer) dragLayer).targetView = dragButton;
                    }
                }
                // Loaded action views go through addDragListener instead of addDragCallback and
                // are kept in elements.
                if (dragButton.isLoaded()) {
                    dragLayer.addView(dragButton);
                    ((IronDoorDragLayer) dragLayer).addDragListener(dragButton);
                    elements.add(dragButton);
                }
            } else if (LockerConfig.RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // Restricted-area elements become ButtonWidgets that are made clickable before
                // being attached, so they take their own touches.
                final ButtonWidget menuView = new ButtonWidget(context, (RestrictedAreaElement) element, res,
                        packageName);
                if (menuView.isLoaded()) {
                    menuView.setClickable(true);
                    dragLayer.addView(menuView);
                    // The widget receives the layer typed as IronDoorDragLayer, in addition to
                    // being registered for drag callbacks.
                    menuView.setDragLayer(((IronDoorDragLayer) dragLayer));
                    dragLayer.addDragCallback(menuView);
                    elements.add(menuView);
                }
            } else if (LockerConfig.AnimActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // The layer is passed at construction. Once loaded, the scene's index listener
                // becomes the drop listener, so drops are reported through the listener given to
                // the constructor.
                DragActionView animButton = new DragActionView(context, (AnimActionElement) element, res, packageName,
                        dragLayer);
                if (animButton.isLoaded()) {
                    dragLayer.addView(animButton);
                    dragLayer.addDragCallback(animButton);
                    elements.add(animButton);
                    animButton.setOnDropListener(listener);
                }
            } else if (LockerConfig.SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // gaugeItem is an inherited field. A later SrcTextElement overwrites it.
                gaugeItem = new AnimView(context, (SrcTextElement) element, res, packageName);
                if (gaugeItem.isLoaded()) {
                    dragLayer.addView(gaugeItem);
                    dragLayer.addDragCallback(gaugeItem);
                }
            } else if (LockerConfig.CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // A CountElement produces no view. It only feeds loadWallpaper on the layer.
                CountElement countElement = (CountElement) element;
                dragLayer.loadWallpaper(countElement, res, packageName);
            } else if (LockerConfig.ParticleElement.class.getSimpleName().equalsIgnoreCase(className)) {
                final ParticleLayout2 particleLayer = new ParticleLayout2(context, (ParticleElement) element, res,
                        packageName);
                // The particle layer is registered for drag callbacks before, and regardless of,
                // the isLoaded check. Only attaching its view depends on loading.
                dragLayer.addDragCallback(particleLayer);
                if (particleLayer.isLoaded()) {
                    dragLayer.addView(particleLayer);
                }
            } else if (LockerConfig.StateGroupElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // BadgeWidget receives the layer and, once loaded, is kept in dynamicWidgets
                // rather than elements.
                final BadgeWidget badgeView = new BadgeWidget(context, (StateGroupElement) element, res, packageName,
                        dragLayer);
                if (badgeView.isLoaded()) {
                    dragLayer.addView(badgeView);
                    dynamicWidgets.add(badgeView);
                }
            }
        }
        // Returned even when every element was skipped or failed to load. An empty element list
        // also gives 0.
        return 0;
    }

}
