/*
 * Builds the man-and-woman lock screen. The constructor creates a LoveDragLayer and gives it the
 * index listener, then buildChildren turns each configured element into a widget on that layer.
 * Action views are matched by exact tag text to named slots on the layer: upper and lower figures,
 * the man's eye, five love glows, two blushing faces and two heart groups. Several of them also
 * pass their dpOffset, converted to pixels, into offset fields on the layer. A config lacking a
 * tag leaves that slot as it was.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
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
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.LoveDragLayer;

import java.util.ArrayList;

/**
 * Final scene whose work beyond BaseScreen lies in the LoveDragLayer it creates and the fields it
 * fills on that layer.
 */
public final class ManWomanScene extends BaseScreen {

    /**
     * 
     * 男女
     * 
     */
    public ManWomanScene(Context context, LockerConfig config, Resources resources, String packageName,
                         ArrayList<RefreshListener> pausedList, IndexListener indexChangedListener) {

        // buildChildren reads the inherited context, elements and dynamicWidgets fields, so the
        // base constructor runs first.
        super(context, pausedList, indexChangedListener);
        // The layer is created and given the listener before buildChildren, which returns -1
        // without a layer.
        dragLayer = new LoveDragLayer(context, resources, packageName);
        ((LoveDragLayer) dragLayer).setListener(indexChangedListener);
        if (buildChildren(config, resources, packageName) < 0) {
        }

    }

    /**
     * Matches each element's simple class name, case-insensitively, to one widget class. Unmatched
     * element types are skipped, and views are added in config order.
     */
    @Override
    protected final int buildChildren(LockerConfig config, Resources resources, String packageName) {
        if (dragLayer != null) {
        } else {
            return -1;
        }

        for (LockerConfig.BaseElement element : config.getElements()) {
            String className = element.getClass().getSimpleName();
            // Only a loaded text view is attached, given drag callbacks and kept in elements.
            if (LockerConfig.TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                final PlaceholderTextView textView = new PlaceholderTextView(context, (TextElement) element,
                        resources, packageName);
                if (textView.isLoaded()) {
                    dragLayer.addView(textView);
                    dragLayer.addDragCallback(textView);
                    elements.add(textView);
                }
            } else if (LockerConfig.ImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // Image views get drag callbacks but are not kept in elements.
                final NextAlarmLayout imageView = new NextAlarmLayout(context, (ImageElement) element,
                        resources, packageName);
                if (imageView.isLoaded()) {
                    dragLayer.addView(imageView);
                    dragLayer.addDragCallback(imageView);
                }
            } else if (LockerConfig.ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // textItem, iconItem and hintItem are inherited fields, so a later element of the
                // same type replaces the earlier reference.
                textItem = new ClockView2(context, (ColorElement) element, resources, packageName);
                if (textItem.isLoaded()) {
                    dragLayer.addView(textItem);
                    dragLayer.addDragCallback(textItem);
                }
            } else if (LockerConfig.SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                iconItem = new ClockWidget(context, (SimpleTextElement) element, resources,
                        packageName);
                if (iconItem.isLoaded()) {
                    dragLayer.addView(iconItem);
                    dragLayer.addDragCallback(iconItem);
                }
            } else if (LockerConfig.FormatImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // CallView is attached without drag callbacks and is not kept in elements.
                hintItem = new CallView(context, (FormatImageElement) element, resources,
                        packageName);
                if (hintItem.isLoaded()) {
                    dragLayer.addView(hintItem);
                }
            } else if (LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                DragListener dragButton = new DragListener(context, (ActionElement) element, resources,
                        packageName);
                // Loaded action views are attached and kept in elements but get no drag callback
                // here.
                if (dragButton.isLoaded()) {
                    dragLayer.addView(dragButton);
                    elements.add(dragButton);
                }
                // Tag matching runs whether or not the view loaded, so an unloaded view still
                // fills its slot. equals is case-sensitive and needs the tag to be that exact
                // String. A tag matching no name is ignored.
                if (dragButton.getTag() != null) {
                    // Slots and offsets are paired as written. man_eye fills manHead and
                    // heartLeftOffset, women_face_red fills hintLeft and hintRightOffset, and
                    // man_face_red fills hintRight and heartRightOffset. The love_1 to love_5
                    // glows and the two heart tags set no offset.
                    if (dragButton.getTag().equals("man_above")) {
                        ((LoveDragLayer) dragLayer).leftPerson = dragButton;
                        ((LoveDragLayer) dragLayer).leftPersonOffset = ThemeHelper.parseDpToPx(context,
                                element.dpOffset);
                    } else if (dragButton.getTag().equals("man_below")) {
                        ((LoveDragLayer) dragLayer).manBody = dragButton;
                        ((LoveDragLayer) dragLayer).manBodyOffset = ThemeHelper.parseDpToPx(context, element.dpOffset);
                    } else if (dragButton.getTag().equals("man_eye")) {
                        ((LoveDragLayer) dragLayer).manHead = dragButton;
                        ((LoveDragLayer) dragLayer).heartLeftOffset = ThemeHelper.parseDpToPx(context,
                                element.dpOffset);
                    } else if (dragButton.getTag().equals("women_below")) {
                        ((LoveDragLayer) dragLayer).womanFigure = dragButton;
                        ((LoveDragLayer) dragLayer).womanFigureOffset = ThemeHelper.parseDpToPx(context,
                                element.dpOffset);
                    } else if (dragButton.getTag().equals("women_above")) {
                        ((LoveDragLayer) dragLayer).rightPerson = dragButton;
                        ((LoveDragLayer) dragLayer).rightPersonOffset = ThemeHelper.parseDpToPx(context,
                                element.dpOffset);
                    } else if (dragButton.getTag().equals("love_1")) {
                        ((LoveDragLayer) dragLayer).glow1 = dragButton;
                    } else if (dragButton.getTag().equals("love_2")) {
                        ((LoveDragLayer) dragLayer).glow2 = dragButton;
                    } else if (dragButton.getTag().equals("love_3")) {
                        ((LoveDragLayer) dragLayer).glow3 = dragButton;
                    } else if (dragButton.getTag().equals("love_4")) {
                        ((LoveDragLayer) dragLayer).glow4 = dragButton;
                    } else if (dragButton.getTag().equals("love_5")) {
                        ((LoveDragLayer) dragLayer).glow5 = dragButton;
                    } else if (dragButton.getTag().equals("women_face_red")) {
                        ((LoveDragLayer) dragLayer).hintLeft = dragButton;
                        ((LoveDragLayer) dragLayer).hintRightOffset = ThemeHelper.parseDpToPx(context,
                                element.dpOffset);
                    } else if (dragButton.getTag().equals("man_face_red")) {
                        ((LoveDragLayer) dragLayer).hintRight = dragButton;
                        ((LoveDragLayer) dragLayer).heartRightOffset = ThemeHelper.parseDpToPx(context,
                                element.dpOffset);
                    } else if (dragButton.getTag().equals("man_loves")) {
                        ((LoveDragLayer) dragLayer).leftHeart = dragButton;
                    } else if (dragButton.getTag().equals("women_loves")) {
                        ((LoveDragLayer) dragLayer).rightHeart = dragButton;
                    }
                }
            } else if (LockerConfig.SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // gaugeItem is an inherited field. A later SrcTextElement overwrites it.
                gaugeItem = new AnimView(context, (SrcTextElement) element, resources,
                        packageName);
                if (gaugeItem.isLoaded()) {
                    dragLayer.addView(gaugeItem);
                    dragLayer.addDragCallback(gaugeItem);
                }
            } else if (LockerConfig.CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // A CountElement produces no view. It only feeds loadWallpaper on the layer.
                CountElement countElement = (CountElement) element;
                dragLayer.loadWallpaper(countElement, resources, packageName);
            } else if (LockerConfig.ParticleElement.class.getSimpleName().equalsIgnoreCase(className)) {
                final ParticleLayout2 particleLayer = new ParticleLayout2(context, (ParticleElement) element,
                        resources, packageName);
                // The particle layer is registered for drag callbacks even when it did not load.
                // Only attaching its view depends on isLoaded.
                dragLayer.addDragCallback(particleLayer);
                if (particleLayer.isLoaded()) {
                    dragLayer.addView(particleLayer);
                }
            } else if (LockerConfig.StateGroupElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // BadgeWidget receives the layer and, once loaded, is kept in dynamicWidgets
                // rather than elements.
                final BadgeWidget badgeView = new BadgeWidget(context, (StateGroupElement) element, resources,
                        packageName, dragLayer);
                if (badgeView.isLoaded()) {
                    dragLayer.addView(badgeView);
                    dynamicWidgets.add(badgeView);
                }
            }
        }
        // Returned even when no element produced a view. The constructor's check on the result
        // takes no action.
        return 0;
    }

}
