/*
 * Builds a grid of image tiles from theme data. When the theme element binds, the grid size, a
 * screen-scaled background and an optional overlay image are loaded from the config. splitBitmap
 * cuts a bitmap into row-major tiles, each with a plain crop and, when an overlay exists, a copy
 * with the overlay drawn over it. addTileViews then turns the stored tiles into ImageViews placed
 * by margins, so splitBitmap must run first. Tile bitmaps are freed on detach.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.FrameAnimElement;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class TileGridLayout extends RelativeLayout {
	private Context context;
	private FrameAnimElement config;
	/**
	 * 主题包是否启用
	 */
	protected boolean enabled;
	protected int cellWidth;
	protected int cellHeight;
	protected Bitmap background;
	protected Bitmap overlay;
	protected List<TileInfo> tiles = null;
	protected List<ImageView> highlightViews = null;
	protected List<ImageView> normalViews = null;

	protected int columns = 10;
	protected int rows = 6;

	public TileGridLayout(Context paramContext, FrameAnimElement paramConfig,
			Resources paramResources, String themeArchivePath) {
		super(paramContext);
		this.context = paramContext;
		this.tiles = new ArrayList<TileInfo>();
		this.config = paramConfig;
		// Grid size and bitmaps are read only when binding succeeds; otherwise the 10-column by
		// 6-row defaults stay and background and overlay remain null.
		this.enabled = ThemeHelper.bindElement(this, this.config);
		if (!this.enabled) {

		} else {
			this.columns = LockerConfig.parseInt(this.config.columnNumber);
			this.rows = LockerConfig.parseInt(this.config.rowNumber);
			this.background = BitmapUtils.scaleToScreen(ThemeHelper
					.getBitmapFromDrawable(paramResources, themeArchivePath,
							config.background));
			this.overlay = ThemeHelper.getBitmapFromDrawable(paramResources,
					themeArchivePath, config.frame);

		}
	}

	/**
	 * left and top are the tile's offset in the source bitmap, and index is row-major.
	 */
	public final class TileInfo {
		public int index = 0;
		public Bitmap overlayBitmap = null;
		public Bitmap sourceBitmap = null;
		public int width;
		public int height;
		public int left;
		public int top;

		protected TileInfo() {
		}

	}

	/**
	 * Cell size is rounded division: 1085 px across 10 columns gives (int)(1090)/10 = 109, and the
	 * last column takes the remainder 1085 - 981 = 104, which may be smaller than the others.
	 */
	protected final void splitBitmap(Bitmap source, int rows, int columns) {
		Bitmap tmp = null;
		int wholeWidth = source.getWidth();
		int wholeHeight = source.getHeight();
		this.cellWidth = ((int) (wholeWidth + 0.5D * columns) / columns);
		this.cellHeight = ((int) (wholeHeight + 0.5D * rows) / rows);
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < columns; x++) {
				TileInfo localTileInfo = new TileInfo();
				// Example: row 2, column 3 of a 10-column grid has index 23.
				localTileInfo.index = (y * columns + x);
				int top = y * this.cellHeight;
				int left = x * this.cellWidth;
				localTileInfo.top = top;
				localTileInfo.left = left;
				if (x == columns - 1)
					localTileInfo.width = (wholeWidth - this.cellWidth
							* (columns - 1));
				else {
					localTileInfo.width = this.cellWidth;

				}
				if (y == rows - 1)
					localTileInfo.height = (wholeHeight - this.cellHeight
							* (rows - 1));
				else {
					localTileInfo.height = this.cellHeight;

				}
				tmp = Bitmap.createBitmap(source, left, top,
						localTileInfo.width, localTileInfo.height);
				localTileInfo.sourceBitmap = tmp;
				// The overlay is stretched to each tile's size, so tiles of different widths get
				// matching frames.
				if (this.overlay != null) {
					int w = tmp.getWidth();
					int h = tmp.getHeight();

					Bitmap scaledOverlay = Bitmap.createScaledBitmap(this.overlay, w,
							h, true);
					Bitmap overlaidTile = Bitmap.createBitmap(w, h,
							Bitmap.Config.ARGB_8888);
					Canvas localCanvas = new Canvas(overlaidTile);
					localCanvas.drawBitmap(tmp, 0.0F, 0.0F, null);
					localCanvas.drawBitmap(scaledOverlay, 0.0F, 0.0F,
							null);
					localTileInfo.overlayBitmap = overlaidTile;
				}
				if (!tmp.isRecycled())
					tmp.isRecycled();
				this.tiles.add(localTileInfo);
			}
	}

	public final boolean isLoaded() {
		return this.enabled;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!enabled) {

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.tiles == null || this.tiles.size() < 0)
			return;

		for (TileInfo localIterator2 : this.tiles) {
			// splitBitmap sets sourceBitmap on every tile it creates.
			if (!localIterator2.sourceBitmap.isRecycled())
				localIterator2.sourceBitmap.recycle();

			// tiles have no overlay bitmap when the theme has no overlay
			if (localIterator2.overlayBitmap == null
					|| localIterator2.overlayBitmap.isRecycled())
				continue;
			localIterator2.overlayBitmap.recycle();
		}
	}

	/**
	 * For each tile, the overlay view (if any) is added hidden, and the source view is added after
	 * it and shown; being added later, it draws above the overlay view at the same spot.
	 */
	protected final void addTileViews() {
		this.highlightViews = new ArrayList<ImageView>();
		this.normalViews = new ArrayList<ImageView>();
		for (int i = 0; i < this.tiles.size(); i++) {
			ImageView localImageView;

			if (this.tiles.get(i).overlayBitmap != null) {
				localImageView = new ImageView(this.context);
				localImageView.setLayoutParams(new LayoutParams(-2, -2));
				localImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				localImageView.setImageBitmap(this.tiles.get(i).overlayBitmap);
				this.highlightViews.add(localImageView);
				layoutTile(this.highlightViews.get(i), this.tiles.get(i));
				addView(highlightViews.get(i));
				highlightViews.get(i).setVisibility(View.INVISIBLE);
			}
			if (this.tiles.get(i).sourceBitmap != null) {
				localImageView = new ImageView(this.context);
				localImageView.setLayoutParams(new LayoutParams(-2, -2));
				localImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				localImageView.setImageBitmap(this.tiles.get(i).sourceBitmap);
				this.normalViews.add(localImageView);
				layoutTile(this.normalViews.get(i), this.tiles.get(i));
				addView(normalViews.get(i));
				normalViews.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The left and top margins place the tile, and the right and bottom margins fill the rest of
	 * ThemeHelper's dp width and height, e.g. left 108 and width 108 on a 1080 width leave a right
	 * margin of 864.
	 */
	public void layoutTile(View paramView, TileInfo paramTileInfo) {
		MarginLayoutParams localMarginLayoutParams = new MarginLayoutParams(-2,
				-2);
		localMarginLayoutParams.setMargins(paramTileInfo.left, paramTileInfo.top,
				ThemeHelper.getDpWidth() - paramTileInfo.left - paramTileInfo.width,
				ThemeHelper.getDpHeight() - paramTileInfo.top - paramTileInfo.height);
		paramView
				.setLayoutParams(new LayoutParams(localMarginLayoutParams));
	}
}
