/*
 * Builds a lock screen page around a view loaded from another installed package, hosted in a
 * YLOpenGLViewDragLayer. The constructor stores the callback, sets maxSize from the screen width,
 * then calls buildChildren. buildChildren hands the layer maxSize as its drag threshold and the
 * callback before walking the config elements. A GlPackageElement makes createRemoteView load the
 * named class through that package's class loader and build it reflectively; the resulting view
 * becomes the layer's touch target. Other recognised elements become widgets on the layer.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.YLOpenGLViewDragLayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public final class PluginScreen extends BaseScreen {
	/**
	 * This is null until a GlPackageElement loads successfully, and it stays null if
	 * createRemoteView fails.
	 */
	private View glView = null;// 3D插件
	/**
	 * This is passed as the first float argument of the plugin constructor.
	 */
	private float minSize = 50.0F;
	/**
	 * The constructor replaces this default before buildChildren reads it.
	 */
	private float maxSize = 201.0F;
	private IndexListener listener2 = null;

	public PluginScreen(Context context, LockerConfig config, Resources res,
			String pkgName, ArrayList<RefreshListener> listeners, IndexListener callback) {
		super(context, listeners, callback);
		this.listener2 = callback;
		// This is three quarters of ThemeHelper.getDpWidth(): a width of 360 gives 270. It must
		// precede buildChildren, which copies it into the layer's threshold and the plugin's
		// constructor.
		this.maxSize = (ThemeHelper.getDpWidth() * 3 / 4);
		if (buildChildren(config, res, pkgName) < 0) {
		}
	}

	@Override
	protected final int buildChildren(LockerConfig config, Resources res, String pkgName) {
		this.dragLayer = new YLOpenGLViewDragLayer(this.context);
		if (this.dragLayer != null) {
			// The layer gets its threshold and callback before any child is added, so both are in
			// place however the config is ordered.
			this.dragLayer.setClickable(true);
			((YLOpenGLViewDragLayer) this.dragLayer).dragThreshold = this.maxSize;
			((YLOpenGLViewDragLayer) this.dragLayer).setCallback(this.listener2);
			for (LockerConfig.BaseElement element : config.getElements()) {
				String tag = element.getClass().getSimpleName();
				// createRemoteView reads the wallpaper from the layer. The plugin therefore
				// receives this wallpaper only if the CountElement comes before the
				// GlPackageElement in the config.
				if (LockerConfig.CountElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					this.dragLayer.loadWallpaper((LockerConfig.CountElement) element, res,
							pkgName);
					continue;
				}
				if (LockerConfig.GlPackageElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					LockerConfig.GlPackageElement openGLElement = (LockerConfig.GlPackageElement) element;
					this.glView = createRemoteView(this.context, openGLElement.glPackName,
							openGLElement.glClassName, res);
					FrameLayout frameLayout = null;
					if (this.glView != null) {
						// The plugin view is wrapped in a frame that fills the layer (-1 is
						// MATCH_PARENT) and is also set as the layer's touch target.
						frameLayout = new FrameLayout(this.context);
						android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
								-1, -1);
						frameLayout.setLayoutParams(layoutParams);
						frameLayout.addView(this.glView);
						this.dragLayer.addView(frameLayout);
						((YLOpenGLViewDragLayer) this.dragLayer).touchTarget = this.glView;
						continue;
					}
					// When the plugin cannot be created, the element adds nothing.
					continue;
				}
				if (LockerConfig.TextElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					PlaceholderTextView placeholderTextView = new PlaceholderTextView(this.context,
							(LockerConfig.TextElement) element, res, pkgName);
					if (placeholderTextView.isLoaded()) {
						this.dragLayer.addView(placeholderTextView);
						this.dragLayer.addDragCallback(placeholderTextView);
						this.elements.add(placeholderTextView);
						continue;
					}
					continue;
				}
				if (LockerConfig.ImageElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					NextAlarmLayout nextAlarmLayout = new NextAlarmLayout(this.context,
							(LockerConfig.ImageElement) element, res, pkgName);
					if (nextAlarmLayout.isLoaded()) {
						this.dragLayer.addView(nextAlarmLayout);
						this.dragLayer.addDragCallback(nextAlarmLayout);
						continue;
					}
					continue;
				}
				if (LockerConfig.ColorElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					this.textItem = new ClockView2(this.context, (LockerConfig.ColorElement) element,
							res, pkgName);
					if (this.textItem.isLoaded()) {
						this.dragLayer.addView(this.textItem);
						this.dragLayer.addDragCallback(this.textItem);
						continue;
					}
					continue;
				}
				if (LockerConfig.SimpleTextElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					this.iconItem = new ClockWidget(this.context, (LockerConfig.SimpleTextElement) element,
							res, pkgName);
					if (this.iconItem.isLoaded()) {
						this.dragLayer.addView(this.iconItem);
						this.dragLayer.addDragCallback(this.iconItem);
						continue;
					}
					continue;
				}
				// Action widgets here register with addDragCallback, not with a layer-specific
				// drag listener.
				if (LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					DragListener actionWidget = new DragListener(this.context,
							(LockerConfig.ActionElement) element, res, pkgName);
					if (actionWidget.isLoaded()) {
						this.dragLayer.addView(actionWidget);
						this.dragLayer.addDragCallback(actionWidget);
						this.elements.add(actionWidget);
						continue;
					}
					continue;
				}
				if (LockerConfig.RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					ButtonWidget buttonWidget = new ButtonWidget(this.context,
							(LockerConfig.RestrictedAreaElement) element, res, pkgName);
					if (buttonWidget.isLoaded()) {
						// The button is made clickable before it joins the layer, the drag
						// callbacks and elements.
						buttonWidget.setClickable(true);
						this.dragLayer.addView(buttonWidget);
						this.dragLayer.addDragCallback(buttonWidget);
						this.elements.add(buttonWidget);
						continue;
					}
					continue;
				}
				if (LockerConfig.AnimActionElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					// The drag action view gets the layer and, once loaded, the constructor's
					// callback as its drop listener.
					DragActionView dragActionWidget = new DragActionView(this.context,
							(LockerConfig.AnimActionElement) element, res, pkgName,
							this.dragLayer);
					if (dragActionWidget.isLoaded()) {
						this.dragLayer.addView(dragActionWidget);
						this.dragLayer.addDragCallback(dragActionWidget);
						this.elements.add(dragActionWidget);
						dragActionWidget.setOnDropListener(this.listener);
						continue;
					}
					continue;
				}
				if (LockerConfig.SrcTextElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					this.gaugeItem = new AnimView(this.context, (LockerConfig.SrcTextElement) element,
							res, pkgName);
					if (this.gaugeItem.isLoaded()) {
						this.dragLayer.addView(this.gaugeItem);
						this.dragLayer.addDragCallback(this.gaugeItem);
						continue;
					}
					continue;
				}
				if (LockerConfig.ParticleElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					ParticleLayout2 particleLayout = new ParticleLayout2(this.context,
							(LockerConfig.ParticleElement) element, res, pkgName);
					// This is registered before the load check, so the particle layout gets
					// callbacks even when it is not shown.
					this.dragLayer.addDragCallback(particleLayout);
					if (particleLayout.isLoaded()) {
						this.dragLayer.addView(particleLayout);
						continue;
					}
					continue;
				}
				// This is the last branch; any other element type falls through and is skipped.
				if (LockerConfig.StateGroupElement.class.getSimpleName().equalsIgnoreCase(tag)) {
					BadgeWidget badgeWidget = new BadgeWidget(this.context,
							(LockerConfig.StateGroupElement) element, res, pkgName,
							this.dragLayer);
					if (badgeWidget.isLoaded()) {
						this.dragLayer.addView(badgeWidget);
						this.dynamicWidgets.add(badgeWidget);
					}
				}
			}
			return 0;
		}
		return -1;
	}

	/**
	 * This returns null when the package or class cannot be found, or after printing the stack
	 * trace for any caught reflection failure. If the created object is not a View, the cast
	 * throws ClassCastException.
	 */
	private View createRemoteView(Context context, String packageName, String callName, Resources resources) {
		Context ctx = null;
		try {
			// CONTEXT_INCLUDE_CODE is what lets the package context's class loader load that
			// package's classes.
			ctx = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}

		Class<?> clazz = null;
		try {
			// Initialising the class runs its static initialisers inside the plugin package's
			// class loader.
			clazz = Class.forName(callName, true,ctx.getClassLoader ());
		} catch (ClassNotFoundException e) {
			return null;
		}

		Object view = null;

		try {
			Constructor<?> constructorlist = clazz.getConstructor
					(Context.class,Drawable.class,Resources.class,float.class,float.class);
			// The instance is built with this screen's context rather than the package context,
			// plus the layer's wallpaper drawable, the caller's resources, minSize and maxSize.
			// This relies on buildChildren having already created dragLayer.
			view = constructorlist.newInstance(context,dragLayer.getWallpaperDrawable(),resources,minSize,maxSize);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return (View) view;
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
