/*
 * Builds a lock screen around a GloriousVoiceDraglayer, which the constructor creates and gives
 * the indexListener as its callback before it builds the children. For each config element it
 * creates the matching widget and adds it to the layer when loaded, much as the other screens do.
 * It also wires particular views into named fields of the layer: tagged texts, badges and action
 * views by their tag, and the ClockView2 as bubbleView. These field assignments happen whether or
 * not the view loaded, so the layer can hold a reference to a view it never displays.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.GloriousVoiceDraglayer;

import java.util.ArrayList;

public final class GloriousVoiceLockScreen extends BaseScreen {
	public GloriousVoiceLockScreen(final Context context, final LockerConfig config, final Resources res, final String packageName,
								   final ArrayList<RefreshListener> refreshListeners, final IndexListener indexListener) {
		super(context, refreshListeners, indexListener);
		// The layer is created here, before buildChildren, which returns -1 only when dragLayer is
		// null.
		dragLayer = new GloriousVoiceDraglayer(context, res, packageName) ;
		((GloriousVoiceDraglayer)dragLayer).setCallback(indexListener);
		final int err = buildChildren(config, res, packageName);
		if (err < 0) {
			final String tag = "xing-------------FourSlidingLockScreen loaded   failed:   = " + err;
		}
	}

	@Override
	protected final int buildChildren(final LockerConfig config, final Resources res, final String packageName) {
		// Without a layer nothing is built and the result is -1.
		if (dragLayer != null) {
			for (final BaseElement x: config.getElements()) {
				final String name = x.getClass().getSimpleName();
				// Dispatch compares simple class names case-insensitively, and unmatched element
				// types are skipped.
				if (TextElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final PlaceholderTextView item = new PlaceholderTextView(context, (TextElement) x, res, packageName);
					if (item.isLoaded()) {
						dragLayer.addView(item);
						dragLayer.addDragCallback(item);
						elements.add(item) ;
					}
					// The tag is read after the loaded check whatever its outcome, so an unloaded
					// text tagged "call_text" or "sms_text" still becomes a badge field of the
					// layer.
					final Object o = item.getTag() ;
					if ("call_text".equals(o)) {
						((GloriousVoiceDraglayer)dragLayer).leftBadge = item ;
					} else if ("sms_text".equals(o)) {
						((GloriousVoiceDraglayer)dragLayer).rightBadge = item ;
					}
				} else
				if (ImageElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final NextAlarmLayout item = new NextAlarmLayout(context, (ImageElement) x, res, packageName);
					if (item.isLoaded()) {
						dragLayer.addView(item);
						dragLayer.addDragCallback(item);
					}
				} else
				if (ColorElement.class.getSimpleName().equalsIgnoreCase(name)) {
					// Besides filling the shared textItem field, this view becomes the layer's
					// bubbleView below even when it did not load.
					textItem = new ClockView2(context, (ColorElement) x, res, packageName);
					if (textItem.isLoaded()) {
						dragLayer.addView(textItem);
						dragLayer.addDragCallback(textItem) ;
					}
					((GloriousVoiceDraglayer)dragLayer).bubbleView = textItem ;
				} else
				if (SimpleTextElement.class.getSimpleName().equalsIgnoreCase(name)) {
					iconItem = new ClockWidget(context, (SimpleTextElement) x, res, packageName);
					if (iconItem.isLoaded()) {
						dragLayer.addView(iconItem);
						dragLayer.addDragCallback(iconItem) ;
					}
				} else
				if (ActionElement.class.getSimpleName().equalsIgnoreCase(name)) {
					// Here action views are not registered as drag callbacks or listeners; the
					// layer reaches them only through the fields picked by tag below.
					final DragListener item = new DragListener(context, (ActionElement) x, res, packageName);
					if (item.isLoaded()) {
						dragLayer.addView(item);
						elements.add(item) ;
					}
					// An action element with no tag is left unassigned. An
					// unknown tag leaves the view unassigned, and a repeated tag replaces the
					// earlier view.
					if ("chair".equals(item.getTag())) {
						((GloriousVoiceDraglayer)dragLayer).rightHandView = item ;
					} else if ("face".equals(item.getTag())) {
						((GloriousVoiceDraglayer)dragLayer).faceView = item ;
					} else if ("base".equals(item.getTag())) {
						((GloriousVoiceDraglayer)dragLayer).baseView = item ;
					} else if ("piston".equals(item.getTag())) {
						((GloriousVoiceDraglayer)dragLayer).hintView = item ;
					} else if ("call_image".equals(item.getTag())) {
						((GloriousVoiceDraglayer)dragLayer).dismissView = item ;
					} else if ("sms_image".equals(item.getTag())) {
						((GloriousVoiceDraglayer)dragLayer).startView = item ;
					} else if ("tip".equals(item.getTag())) {
						((GloriousVoiceDraglayer)dragLayer).sideView = item ;
					}
				} else
				if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(name)) {
					gaugeItem = new AnimView(context, (SrcTextElement) x, res, packageName) ;
					if (gaugeItem.isLoaded()) {
						dragLayer.addView(gaugeItem);
						dragLayer.addDragCallback(gaugeItem) ;
					}
				} else
				if (CountElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final CountElement item = (CountElement) x;
					// A CountElement produces no view; it is handed to the layer's loadWallpaper.
					dragLayer.loadWallpaper(item, res, packageName) ;
				} else
				if (ParticleElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final ParticleLayout2 item = new ParticleLayout2(context, (ParticleElement) x, res, packageName);
					// This is registered for drag callbacks before the loaded check, so an
					// unloaded particle layout still gets callbacks.
					dragLayer.addDragCallback(item) ;
					if (item.isLoaded()) {
						dragLayer.addView(item);
					}
				} else
				if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final BadgeWidget item = new BadgeWidget(context, (StateGroupElement) x, res, packageName, dragLayer);
					if (item.isLoaded()) {
						dragLayer.addView(item);
						dynamicWidgets.add(item) ;
					}
					// Only the "charging" tag is wired, to tipView; badges with any other tag are
					// only tracked in dynamicWidgets.
					final Object o = item.getTag() ;
					if ("charging".equals(o)) {
						((GloriousVoiceDraglayer)dragLayer).tipView = item ;
					}
				}
			}
			// Once the layer exists, the result is 0 even if some elements failed to load.
			return 0;
		}
		return -1 ;
	}
}
