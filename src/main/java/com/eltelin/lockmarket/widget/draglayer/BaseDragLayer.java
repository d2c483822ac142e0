/*
 * RelativeLayout base for the drag layers. It holds the drag state its subclasses drive: the
 * dragged item, the current drop target, the touch point and the original margins. It finds the
 * topmost visible Playable under a point, and it loads and applies a wallpaper background with an
 * optional pressed variant. A touch that starts near the left edge and swipes right far enough
 * triggers the side menu action. The wallpaper comes from the file at StoragePaths.wallpaperDir
 * when it exists, otherwise from theme resources named in the config, and is cached in a static
 * field.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.sidemenu.SideMenuAction;
import com.eltelin.sidemenu.SideMenuUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BaseDragLayer extends RelativeLayout {
    private SideMenuAction sideMenuListener;
    /**
     * Set by a press inside the left-edge zone, and cleared once the menu action fires or the
     * gesture ends.
     */
    private boolean edgeSwipePending = false;
    /**
     * Holds the menu width from SideMenuUtil, used as the rightward distance a swipe must cover.
     */
    private int touchSlop = 0;
    /**
     * Holds the menu item height from SideMenuUtil, used as the width of the left-edge zone where
     * the swipe must start.
     */
    private int initialX = 0;
    public int downX = 0;
    private boolean touchEnabled = true;

    protected LockStateListener dragSource;
    protected Playable dropTarget;
    protected boolean dragging;
	protected int touchX;
	protected int touchY;
    protected BitmapDrawable backgroundBitmap;
    /**
     * Stays -2 until the count branch of resolveBackground picks an image; it then holds the
     * chosen index.
     */
    public static int wallpaperIndex = -2;
    /**
     * The wallpaper last loaded, shared by every layer; LockerDaemonService and PreviewActivity clear it.
     */
    public static Drawable cachedWallpaper;
    protected Resources resources;
    protected String resourcePackage;
    /**
     * The dragged item's margins at drag start, which subclasses restore when the drag ends.
     */
    protected int originalLeft;
	protected int originalTop;
	protected Drawable background;
	protected Drawable pressedBackground;
	
	protected LockerConfig.CountElement config;

    protected Context context;
	
	/**
	 * Skipped by the drop-target search together with everything inside it.
	 */
	protected View excludedView;
    protected ArrayList<ItemChangeListener.SelectionListener> dragCallbacks = new ArrayList<ItemChangeListener.SelectionListener>();
    protected List<DragListener> dragListeners = new ArrayList<DragListener>();
    
	public BaseDragLayer(Context context) {
		super(context);
		this.context = context;
	}
	
	public BaseDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected final Playable findDropTarget(int x, int y, int[] dropCoordinates) {
		// dropCoordinates needs at least two elements and receives the hit point for the target
		// found.
		return findDropTargetIn(this, x, y, dropCoordinates);
	}
	
	private Playable findDropTargetIn(ViewGroup v, int x, int y, int[] dropCoordinates) {
		Rect dropRect = new Rect();

        int childCount = v.getChildCount();

        // Adding the group's scroll puts the point in the same coordinates as the children's hit
        // rectangles.
        int visibleX = x + v.getScrollX();
		int visibleY = y + v.getScrollY();
		
		View excluded = excludedView;
		
        // Walks from the last child to the first, so where children overlap the one drawn on top
        // wins.
        for (int i = childCount-1; i >= 0; i--) {
			View childView = v.getChildAt(i);
			if (childView.getVisibility() == View.VISIBLE && childView != excluded) {

                childView.getHitRect(dropRect);
                if (dropRect.contains(visibleX, visibleY)) {
					Playable retView = null;

                    // A Playable nested inside a group beats the group itself; x and y are first
                    // rebased into the child.
                    if (childView instanceof ViewGroup) {
						x = visibleX - childView.getLeft();
						y = visibleY - childView.getTop();
						retView = findDropTargetIn((ViewGroup) childView, x, y, dropCoordinates);
					}
                    if (retView != null) {
						return retView;
					}
                    if (childView instanceof Playable) {
						LockStateListener stateListenerTemp = dragSource;
						// Because of that rebasing, a group that is itself Playable reports the
						// point in its own coordinates, while a plain child reports the x and y
						// passed in.
						dropCoordinates[0] = x;
                        dropCoordinates[1] = y;
                        return (Playable) childView;
                    }
                }
            }
        }
        return null;
    }

    public final Drawable getWallpaperDrawable() {
    	return background;
    }
    
    /**
     * The wallpaper file wins over theme resources. On the file path pressedBackground is left
     * untouched and cachedWallpaper is replaced with the file's image.
     */
    public final void loadWallpaper(LockerConfig.CountElement config, Resources resource, String resourcePackage) {
    	this.resources = resource;
    	this.resourcePackage = resourcePackage;
    	this.config = config;
    	String isReplaceable = "ana----------------isReplaceable=" + config.replaceable;
    	File file = new File(StoragePaths.wallpaperDir);
    	if (file.exists()) {
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// The first decode reads only the dimensions, so the sample size is chosen before any
    		// pixels load.
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    		
    		float screenWidth = ThemeHelper.getPixelWidth();
    		float screenHeight = ThemeHelper.getPixelHeight();
    		
    		// Each ratio is rounded up and the larger one becomes the sample size. A 2160-by-3840
    		// image on a 1080-by-1920 screen gives 2, decoding at 1080 by 1920; a 1000-by-1800
    		// image gives 1 and stays full size. BitmapFactory rounds other values down to a power
    		// of two.
    		int scaleHeight = (int) Math.ceil(options.outHeight/screenHeight);
    		int scaleWidth = (int) Math.ceil(options.outWidth/screenWidth);
    		
    		if(scaleHeight>1 || scaleWidth>1){
    			if(scaleHeight > scaleWidth){
    				options.inSampleSize = scaleHeight;
    			} else {
    				options.inSampleSize = scaleWidth;
    			}
    		}
    		
    		options.inJustDecodeBounds = false;
    		Bitmap tmpBmp =  BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    		if(tmpBmp != null){
    			Double size = tmpBmp.getByteCount() * 1.0 / 1024 / 1024;
    			String bitmapSize = new StringBuilder(String.valueOf(size)).toString();
    		} else {
    			// After a failed decode tmpBmp is null, and it is still wrapped, applied and
    			// cached below.
    			tmpBmp = null;
    		}
    		
    		background = new BitmapDrawable(resources, tmpBmp);
    		applyBackground(background);
    		cachedWallpaper = background;
    	} else {
    		resolveBackground();
    		applyBackground(background);
    	}
    }
    
    private void resolveBackground(){
 	   // Frame elements take precedence over the count scheme. An empty or normal state sets
 	   // background, press sets pressedBackground, and other states are skipped.
 	   if (config.frameElements != null && config.frameElements.size() > 0) {
 		   
 		   for (LockerConfig.StateFrameElement wallpaper : config.frameElements) {
 			   
 				if (TextUtils.isEmpty(wallpaper.state)
 						|| "normal".equalsIgnoreCase(wallpaper.state)) {
 					
 					Drawable bitmap = null;
                     // A wallpaper cached by any earlier load is reused, so this element's src is
                     // not read until cachedWallpaper is cleared.
                     if (cachedWallpaper != null) {
                         bitmap = cachedWallpaper;
                     } else {
                         bitmap = ThemeHelper.getDrawableByName(resources, resourcePackage, wallpaper.src
                         );

                         cachedWallpaper = bitmap;
                     }

 					if (bitmap != null) {
 						background = bitmap;
 						
 						// The cast requires the normal drawable, cached or freshly loaded, to be a
 						// BitmapDrawable.
 						backgroundBitmap = (BitmapDrawable) background;
 						
 					}
 				} else if ("press".equalsIgnoreCase(wallpaper.state)) {
 					Drawable bitmap2 = ThemeHelper.getDrawableByName(resources, resourcePackage, wallpaper.src
 							);
 					if (bitmap2 != null) {
 						pressedBackground = bitmap2;
 					}
 				}
 			}
        } else if (config.count != null) {
            // Both count and the stored state must be integer strings, or parseInt throws
            // NumberFormatException.
            int count = Integer.parseInt(config.count);

            String loadTudingState = ThemeHelper.loadTudingState(context);
            int i = Integer.parseInt(loadTudingState);

            // A negative stored state picks a random image on each load, e.g. count 5 gives 0 to
            // 4; nextInt throws if count is not positive. A stored state outside 0 to count-1
            // falls back to 0.
            if (i < 0) {
                i = new Random().nextInt(count);


                while (i < 0) {
                    i = (int) (Math.random() * count);
                }
            } else {
                if (i < 0 || i >= count) {
                    i = 0;
                }
            }

            wallpaperIndex = i;

            // The resource name is src, an underscore and the index, e.g. src bg with index 3
            // gives bg_3.
            Drawable bitmapTemp = ThemeHelper.getDrawableByName(resources, resourcePackage, config.src + "_" + i
            );
            if (bitmapTemp != null) {

            background = bitmapTemp;

            backgroundBitmap = (BitmapDrawable) background;
            }
        }
    }
    
    public final void applyBackground(Drawable drawable) {
    	// A null drawable keeps the current background instead of clearing it.
    	if (drawable == null) return;

        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }
    
	/** Stops the target the drag started, if any, and forgets it, as a cancelled drag leaves no target. */
	protected void stopDropTarget() {
		if (dropTarget != null) {
			dropTarget.stop();
			dropTarget = null;
		}
	}

	/**
	 * The base version only resets the drag flags and notifies callbacks; margins, background and
	 * dragSource are left to subclasses.
	 */
	public void endDrag() {
		ThemeHelper.selectedIndex = 0;
        dragging = false;
        
        for (ItemChangeListener.SelectionListener listener : dragCallbacks) {
            listener.onFinish();
        }
        
	}
	
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// onTouchEvent hands this context to SideMenuUtil, so it must be set again after a detach.
    	this.context = getContext();
    }

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Cleared until the layer is attached again.
    	this.context = null;
    }

    public final void setSideMenuAction(SideMenuAction listener) {
        this.sideMenuListener = listener;
    }

    public final void setSidebarEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the sidebar disabled the edge-swipe check is skipped, but the event still reaches
        // RelativeLayout.
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    edgeSwipePending = false;
                    downX = (int) event.getX();
                    touchSlop = SideMenuUtil.getMenuWidth(context);
                    initialX = SideMenuUtil.getMenuItemHeight(context);
                    // A press near the left edge may open the side menu when swiped right.
                    if (downX <= initialX) {
                        edgeSwipePending = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (edgeSwipePending) {
                        int currentTouchX = (int) event.getX();

                        // E.g. a press at x 20 with an edge zone of 60 and a menu width of 300
                        // fires the action once the finger reaches x 320, and at most once per
                        // gesture.
                        if (currentTouchX >= touchSlop + downX) {
                            if (sideMenuListener != null) {
                                sideMenuListener.perform();
                            }
                            edgeSwipePending = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    edgeSwipePending = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    edgeSwipePending = false;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
    
    protected final Bitmap loadSystemWallpaper(Context context) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw; the system wallpaper must be a BitmapDrawable for the cast below.
        int fgW = getWidth();
        int fgH = getHeight();
        Drawable tmpDrawable = null;
        try {
            // Any exception from WallpaperManager leaves the drawable null, so the method returns
            // null.
            tmpDrawable = WallpaperManager.getInstance(context).getDrawable();
        } catch (Exception e) {
            String wallpaperException ="ben--------loadSystemWallPaper----------getwallpaper exception:"
                + e.getMessage();
        }
        if (tmpDrawable != null) {
            Bitmap tmpBmp = ((BitmapDrawable) tmpDrawable).getBitmap();
            if(tmpBmp != null){
                Bitmap currentBmp = null;
                if (tmpDrawable != null) {
                   currentBmp = Bitmap.createBitmap(fgW, fgH, Bitmap.Config.ARGB_8888);
                   // Crop the horizontal center of the system wallpaper to this view's size.
                   int fromX = (tmpDrawable.getIntrinsicWidth() - fgW) / 2;
                   fromX = (fromX < 0)?0:fromX;
                   int toX = fgW + fromX;
                   toX = (toX > tmpDrawable.getIntrinsicWidth()) ? tmpDrawable.getIntrinsicWidth() : toX;
                   
                   Canvas c = new Canvas();
                   c.setBitmap(currentBmp);
                   // The full wallpaper height is scaled into the view height, so only the width
                   // is cropped.
                   c.drawBitmap(tmpBmp, new Rect(fromX, 0, toX, tmpDrawable.getIntrinsicHeight()),
                       new Rect(0, 0, fgW, fgH), null);
               }
                return currentBmp;
            }else{
               return null;
            }
        }
        return null;
    }
    
    /**
     * Callbacks get onSelect when a subclass starts a drag and onFinish from endDrag.
     */
    public final void addDragCallback(ItemChangeListener.SelectionListener callback){
    	dragCallbacks.add(callback);
    }
    
    public void addDragListener(DragListener dragListener) {
    	// AllRangeDragLayer overrides this and keeps its own list, so this list receives nothing
    	// there.
    	dragListeners.add(dragListener);
    }

    /**
     * A widget that is not a DragListener is told of drags as a SelectionListener.
     */
    public final void addDragListener(ItemChangeListener.SelectionListener callback) {
    	addDragCallback(callback);
    }

    /**
     * A drop target is told of the drag's start and end (onSelect/onFinish), as by addDragCallback.
     */
    public final void addDragListener(DragActionView target) {
    	addDragCallback(target);
    }
}
