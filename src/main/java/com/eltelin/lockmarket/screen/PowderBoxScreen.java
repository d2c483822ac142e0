/*
 * Builds a lock screen on a PowderBoxDragLayer from a LockerConfig. The constructor first copies
 * the index listener into the screen's listener field, then runs buildChildren. buildChildren
 * creates the layer, walks the configured elements in order, maps each one to a widget by its
 * simple class name, and attaches, registers and records the widgets that load. Action views whose
 * tag names a call, unlock or sms role are also stored in the layer's matching button field.
 * buildChildren returns 0 once the layer exists and -1 otherwise.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.AnimActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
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
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.PowderBoxDragLayer;

import java.util.ArrayList;

public final class PowderBoxScreen extends BaseScreen{
    public PowderBoxScreen(Context context, LockerConfig config,
                            Resources r, String pkgName, 
                            ArrayList<RefreshListener> listeners,IndexListener  indexListener) {
        super(context, listeners, indexListener);
        // This must come before buildChildren, because each loaded DragActionView takes listener
        // as its drop listener during the build; swapping the two lines would hand them the
        // earlier value.
        listener=indexListener;
        int ret = buildChildren(config, r, pkgName);
        if (ret < 0) {
            String message = "bruno-------------PowderBoxScreen loaded   failed:   = "
                    + ret;
        }
    }
    
    @Override
    protected final int buildChildren(LockerConfig config,
                                Resources r, String pkgName) {
        // create drag layer for later uses
        dragLayer = new PowderBoxDragLayer(context);
        // The casts to PowderBoxDragLayer further down depend on the assignment just above.
        if (null != dragLayer) {
            dragLayer.setClickable(true);

            for (BaseElement e : config.getElements()) {
                // Types are compared by exact simple name ignoring case, so an element class not
                // named in a branch, including a renamed subclass, is skipped without error.
                String type = e.getClass().getSimpleName();// 获取类的名称
            if (TextElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {
                    PlaceholderTextView pt = new PlaceholderTextView(
                            context, (TextElement) e, r, pkgName);
                    // Loaded text views are attached, given drag events and listed in elements;
                    // others are dropped.
                    if (pt.isLoaded()) {
                        dragLayer.addView(pt);
                        dragLayer.addDragListener(pt);
                        elements.add(pt);
                    }

                } else  if (ImageElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {
                    NextAlarmLayout nt = new NextAlarmLayout(
                            context, (ImageElement) e, r, pkgName);
                    if (nt.isLoaded()) {
                        dragLayer.addView(nt);
                        dragLayer.addDragListener(nt);
                    }
                } else if (ColorElement.class.getSimpleName().equalsIgnoreCase(type)) {
                    // With several ColorElements, every loaded view is attached but textItem
                    // refers only to the last one built.
                    textItem = new ClockView2(context, (ColorElement) e, r,
                            pkgName);
                    if (textItem.isLoaded()) {
                        dragLayer.addView(textItem);
                        dragLayer.addDragListener(textItem);
                    }
                } else if (SimpleTextElement .class.getSimpleName().equalsIgnoreCase(type)) {
                    // iconItem is likewise replaced by each later SimpleTextElement widget.
                    iconItem = new ClockWidget(context, (SimpleTextElement) e, r, pkgName);
                    if (iconItem.isLoaded()) {
                        dragLayer.addView(iconItem);
                        dragLayer.addDragListener(iconItem);
                    }
                } else if (ActionElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {
                    // A loaded action view is attached, registered through the concrete layer and
                    // listed in elements.
                    DragListener v = new DragListener(context,
                            (ActionElement) e, r, pkgName);
                    if (v.isLoaded()) {
                        dragLayer.addView(v);
                        ((PowderBoxDragLayer)dragLayer).addDragListener(v);
                        elements.add(v);
                    }
                    // Role assignment runs even when the view did not load, and matching is exact
                    // and case-sensitive: a tag "image_sms" makes the view smsButton, while
                    // "IMAGE_SMS" or any other value sets nothing. A later view with the same tag
                    // replaces the earlier one in that field.
                    if (v.getTag() != null) {
                        if (v.getTag().equals ("image_call")) {
                            ((PowderBoxDragLayer)dragLayer).callButton = v;

                        } else if (v.getTag().equals("image_unlock")) {
                            ((PowderBoxDragLayer)dragLayer).unlockButton = v;
                        }else if (v.getTag().equals("image_sms")) {
                            ((PowderBoxDragLayer)dragLayer).smsButton = v;
                        }
                    }

                } else if (RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(type)) {

                    // Loaded buttons are made clickable, attached, given the layer through a cast
                    // and registered for drag events; an unloaded button is left out entirely.
                    ButtonWidget view = new ButtonWidget(context, (RestrictedAreaElement) e, r, pkgName);
                    if (view.isLoaded()) {
                        view.setClickable(true);
                        dragLayer.addView(view);
                        view.setDragLayer((PowderBoxDragLayer) (dragLayer));
                        dragLayer.addDragListener(view);
                        elements.add(view);
                    }
                }  else if (AnimActionElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {
                    // Because the constructor set listener before building, drops on these views
                    // reach the indexListener passed to the constructor.
                    DragActionView iv = new DragActionView(context,
                            (AnimActionElement) e, r, pkgName, dragLayer);
                    if (iv.isLoaded()) {
                        dragLayer.addView(iv);
                        dragLayer.addDragListener(iv);
                        elements.add(iv);
                        iv.setOnDropListener(listener);
                    }
                } else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(type)) {
                    // gaugeItem keeps only the most recent AnimView, while each loaded one stays
                    // attached and registered.
                    gaugeItem = new AnimView(context, (SrcTextElement) e, r, pkgName);
                    if (gaugeItem.isLoaded()) {
                        dragLayer.addView(gaugeItem);
                        dragLayer.addDragListener(gaugeItem);
                    }
                } else if (CountElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {
                    // A CountElement yields no view; the layer loads its wallpaper from it.
                    CountElement ce = (CountElement)e;
                    dragLayer.loadWallpaper(ce, r, pkgName);
                }else if (ParticleElement.class.getSimpleName().equalsIgnoreCase(type)) {
                // The particle layout gets drag events before the isLoaded check, so even one that
                // is never attached is still registered.
                ParticleLayout2 particle = new ParticleLayout2(context, (ParticleElement) e, r, pkgName);
                dragLayer.addDragListener(particle);
                if (particle.isLoaded()) {
                    dragLayer.addView(particle);

                }
            } else if(StateGroupElement.class.getSimpleName().equalsIgnoreCase(type))
            {

                // Badges receive the layer in their constructor, and loaded ones are attached and
                // tracked in dynamicWidgets with no drag-listener registration.
                BadgeWidget stateGroup = new BadgeWidget(context, (StateGroupElement) e, r, pkgName, dragLayer);
                if (stateGroup.isLoaded()) {
                    dragLayer.addView(stateGroup);
                    dynamicWidgets.add(stateGroup);
                }
            }
           }
            // Returned even if no element loaded; only a missing layer gives -1.
            return 0;
        }
        
        return -1;
    }
}
