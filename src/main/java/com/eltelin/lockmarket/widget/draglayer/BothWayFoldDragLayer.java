/*
 * Draws the lock screen as a page that folds about a vertical axis and turns the fold angle into
 * an unlock. The first dispatchDraw builds offscreen bitmaps from the wallpaper or the theme's
 * "bg" image. Every frame then composites that image and the child views into frontBitmap and
 * paints the two halves, flat or rotated with a Camera by degree, adding a black shadow and a fold
 * highlight whose alpha rises to 70. onTouchEvent maps horizontal drag distance to degree, and on
 * release starts flingScroller toward a full turn, back to zero, or a short tap nudge.
 * computeScroll feeds the scrollers into degree and steps the FlodState machine, calling the fold
 * listener once a full turn finishes.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.eltelin.lockmarket.config.LockerConfig.AxisSettings;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;

/**
 * 双向翻页式DragLayer
 *
 */
public final class BothWayFoldDragLayer extends BaseDragLayer {
	private final String tag = "BothWayFoldDragLayer";
	/**
	 * Only Common accepts drag moves; the other states mark an animation in flight, and
	 * computeScroll returns them to Common.
	 */
	private FlodState state;
	private Resources resources2;
	private String resourceName;
	private Camera camera;
	private Matrix matrix;
	private Paint bitmapPaint;
	private Paint alphaPaint;
	private Bitmap contentBitmap;
	private Bitmap backBitmap;						//背景
	private Bitmap frontBitmap;						//前景
	private Bitmap lightBitmap;    //左侧折叠点背景
	private Bitmap lightBitmapAlias;				//右侧折叠点背景
	private Bitmap shadowBitmap;					//阴影效果
	
	private Canvas bufferCanvas;
	private Rect leftRect;
	private Rect rightRect;
	/**
	 * x of the last ACTION_DOWN; a release within 20px of it counts as a tap.
	 */
	private int downX2;
	/**
	 * Fold axis; it starts at the centre on first draw and may move with axisPercentage while
	 * dragging.
	 */
	private int pivotX;
	private int pivotY;
	/**
	 * unlockConditions is the drag distance in pixels that gives 90 degrees, and zero means a full
	 * width gives 270; axisPercentage places the fold axis.
	 */
	private AxisSettings unlockConditions;			//解锁条件
	private Scroller flingScroller;					//可飞速滚动组件
	private Scroller clickScroller;
	private IndexListener listener;					//滚动组件监听器
	/**
	 * Fold angle in degrees, clamped to -180..180 while dragging; positive folds the left part
	 * over to the right, negative folds the right part to the left.
	 */
	private float degree;							//滑动的角度
	/**
	 * True until dispatchDraw has built the bitmaps, and set again on detach so they are rebuilt.
	 */
	private boolean needsInit;						//是否要初始化数据
	private boolean clickHandled;					//点击事件是否被处理
	private final int shadeMax = 70;				//阴影最大透明度

	private final int clickOffset = 50;	
	
	/**
	 * 滚动状态
	 *
	 */
	private enum FlodState {
		Common, Over, Restore, ClickUp, ClickDown;
	}
	
	/**
	 * 构造函数
	 * @param paramContext
	 * @param res
	 * @param themePath
	 * @param axis
	 */
	public BothWayFoldDragLayer(Context paramContext, Resources res, String themePath, AxisSettings axis) {
		super(paramContext);
		this.contentBitmap = null;
		this.backBitmap = null;
		this.frontBitmap = null;
		this.shadowBitmap = null;
		this.bufferCanvas = null;
		this.bitmapPaint = new Paint();
		this.alphaPaint = new Paint();
		this.needsInit = true;
		this.leftRect = null;
		this.rightRect = null;
		this.degree = 0.0F;
		this.listener = null;
		this.lightBitmap = null;
		this.lightBitmapAlias = null;
		this.clickHandled = false;
		this.state = FlodState.Common;
		this.resources2 = res;
		this.resourceName = themePath;
		this.unlockConditions = axis;
		this.matrix = new Matrix();
		this.camera = new Camera();
		this.flingScroller = new Scroller(paramContext, new LinearInterpolator());
		// The click scroller uses FoldInterpolator for the bounce after a tap, while the fling
		// scroller moves linearly.
		this.clickScroller = new Scroller(paramContext, new FoldInterpolator());
		this.state = FlodState.Common;
	}
	
	
	
	@Override
	protected final void onDetachedFromWindow() {
		// contentBitmap, shadowBitmap and frontBitmap are created in dispatchDraw and are recycled
		// here; the others are only dropped. needsInit makes the next dispatchDraw recreate all of
		// them before drawing.
		super.onDetachedFromWindow();
		BitmapUtils.recycleBitmap(this.contentBitmap);
		BitmapUtils.recycleBitmap(this.shadowBitmap);
		BitmapUtils.recycleBitmap(this.frontBitmap);
		this.needsInit = true;
		this.backBitmap = null;
		this.lightBitmap = null;
		this.lightBitmapAlias = null;		
	}

	/**
	 * 主题初始化，绘制
	 * 
	 */
	@Override
	protected final void dispatchDraw(Canvas canvas) {
	
		//初始化相关数据
		if (this.needsInit) {
			//设置除了canvas之外其他的自定义开始绘画：
			//1.计算出宽度和高度中心点
			//2.设置分隔线的矩形大小
			//3.设置背景图片，设置左侧折叠点背景（也可设置右侧），创建backBitmap和frontBitmap
			//4.设置bufferCanvas
			Drawable drawable = getWallpaperDrawable();
			// The wallpaper drawable is preferred and is cast to BitmapDrawable; the theme's "bg"
			// image is the fallback.
			Bitmap bmp = null;
			
			if (drawable != null) 
				bmp = ((BitmapDrawable)drawable).getBitmap();
			
			
			if (bmp == null) 
				bmp = ThemeHelper.getBitmapFromDrawable(resources2, resourceName, "bg");
			
			// The background is cleared because this method paints every pixel from its own
			// bitmaps.
			this.setBackgroundDrawable(null);	
			this.lightBitmap = ThemeHelper.getBitmapFromDrawable(resources2, resourceName, "light_left");
			// One highlight image serves both sides of the fold.
			this.lightBitmapAlias = this.lightBitmap;
			this.bufferCanvas = new Canvas();	
			// The buffers are full view size, so this block needs a laid-out view with non-zero
			// width and height.
			this.contentBitmap = Bitmap.createBitmap(getWidth(),
					getHeight(), Bitmap.Config.ARGB_8888);
			this.shadowBitmap = Bitmap.createBitmap(getWidth(),
					getHeight(), Bitmap.Config.ARGB_8888);
			
			this.shadowBitmap.eraseColor(Color.BLACK);
			this.backBitmap = null;
			if (this.backBitmap == null)
				this.backBitmap = loadSystemWallpaper(this.context);			
			this.bufferCanvas.setBitmap(this.contentBitmap);
			this.bitmapPaint.setAntiAlias(true);
			this.bitmapPaint.setFilterBitmap(true);
			this.alphaPaint.setAntiAlias(true);
			this.alphaPaint.setFilterBitmap(true);
			this.alphaPaint.setColor(Color.TRANSPARENT);		
			Rect rect = new Rect(0, 0, this.contentBitmap.getWidth(),
						this.contentBitmap.getHeight());			
			// The scaled background is drawn once into contentBitmap, and later frames copy it
			// rather than rescale it.
			Bitmap bitmap2 = BitmapUtils.scaleToScreen(bmp);
			
			this.bufferCanvas.drawBitmap(bitmap2, rect, rect, this.bitmapPaint);	
			this.frontBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			// From here on, bufferCanvas targets frontBitmap, which holds the composed page each
			// frame.
			this.bufferCanvas.setBitmap(this.frontBitmap);			
			//枢轴x,y
			this.pivotX = (getWidth() / 2);
			this.pivotY = (getHeight() / 2);
			//设置左边分隔线的矩形
			this.leftRect = new Rect(0, 0, getWidth() / 2, getHeight());
			//设置右边分隔线的矩形
			this.rightRect = new Rect(getWidth() / 2, 0, getWidth(), getHeight());			
			
			this.needsInit = false;
		}
		
		// The background goes first and the child views second, so frontBitmap is the complete
		// page that gets rotated.
		this.bufferCanvas.drawBitmap(this.contentBitmap, 0.0F, 0.0F, this.bitmapPaint);
		//将子View绘制到bufferCanvas上
		super.dispatchDraw(this.bufferCanvas);
		String test = "dispatchDraw mDegree=" + this.degree;
		//左边分隔线
		canvas.save();
		//绘制左边分隔线的矩形
		canvas.clipRect(leftRect);
		
		// Left half: for a positive angle the back image shows behind the folding page; for a
		// negative one the front page lies flat on this side.
		if (this.degree > 0.0F) { //值大于0，向右滑动
			//绘制左边分隔线
			canvas.drawBitmap(this.backBitmap, leftRect, leftRect, this.bitmapPaint);
		}
		
		if (this.degree < 0.0F) //值小于0，向左滑动，绘制左边分隔线
			canvas.drawBitmap(this.frontBitmap, leftRect, leftRect, this.bitmapPaint);
		
		
		//按照最大值70加上阴影
		if (this.degree >= 0.0F && this.degree <= 90.0F) {
			this.camera.save();//先保存当前camera状态
			this.camera.rotateY(this.degree);//绕y轴旋转
			this.camera.setLocation(0.0F, 0.0F, -20.0F);//将camera的位置设为(0,0,-20)
			this.camera.getMatrix(this.matrix);//获取矩阵，设置3d效果
			this.camera.restore();//恢复最后保存的camera状态
			this.matrix.preTranslate(-this.pivotX, -this.pivotY);//前乘（数字是负号）
			this.matrix.postTranslate(this.pivotX, this.pivotY);//后乘
			canvas.drawBitmap(this.frontBitmap, this.matrix, this.bitmapPaint);//以matrix为变换矩阵，画frontBitmap到画布
			
			// Shadow alpha grows linearly with the angle up to 70; for example, 45 degrees gives
			// (int)(45*70/90) = 35, shifted into the alpha byte as black at alpha 35.
			long l2 = (int)(this.degree * 70.0F / 90.0F);
			int aColor = (int)(l2 << 24 & 0xFF000000);//阴影值作为颜色的透明度
			this.shadowBitmap.eraseColor(aColor);//清除掉shadowBitmap的颜色，改变成aColor
			canvas.drawBitmap(this.shadowBitmap, this.matrix, this.bitmapPaint);//按matrix绘制阴影
		}
		
		// Past 90 degrees the left page has turned over, so only the highlight shows, fading from
		// 70 at 90 degrees to 0 at 180; 135 gives 35.
		if (this.degree >= 90.0F && this.degree <= 180.0F) { 
			//绘制左侧折叠点高光
			int a = (int)((180.0F - this.degree) * 70.0F / 90.0F);
			this.alphaPaint.setAlpha(a);
			// The highlight is placed against the centre line, ending at getWidth()/2 whatever
			// pivotX is.
			canvas.drawBitmap(this.lightBitmap, this.getWidth() / 2 - this.lightBitmapAlias.getWidth(), 0.0F,
					this.alphaPaint);
		}
		
		
		if (this.degree < 0.0F && this.degree > -90.0F) { //值在-90--0范围内：绘制左侧折叠点高光
			int a = (int)((-this.degree) * 70.0F / 90.0F);
			this.alphaPaint.setAlpha(a);
			canvas.drawBitmap(this.lightBitmap, this.getWidth() / 2 - this.lightBitmapAlias.getWidth(), 0.0F,
					this.alphaPaint);
		}
		
		// A right-to-left fold past 90 degrees shows the back image turning into the left half;
		// -135 degrees rotates the camera by 45 and gives shadow alpha 35.
		if (this.degree <= -90.0F && this.degree >= -180.0F) {//值在-180--90范围内：绘制左边的backBitmap，三维效果
			this.camera.save();
			this.camera.rotateY(180.0F + this.degree);
			this.camera.setLocation(0.0F, 0.0F, -20.0F);
			this.camera.getMatrix(this.matrix);
			this.camera.restore();
			this.matrix.preTranslate(-this.pivotX, -this.pivotY);
			this.matrix.postTranslate(this.pivotX, this.pivotY);
			canvas.drawBitmap(this.backBitmap, this.matrix, this.bitmapPaint);
			long l3 = (int)((180.0F + this.degree) * 70.0F / 90.0F);
			int aColor = (int)(l3 << 24 & 0xFF000000);
			this.shadowBitmap.eraseColor(aColor);
			canvas.drawBitmap(this.shadowBitmap, this.matrix, this.bitmapPaint);
		}
		
		canvas.restore();
		//右边分隔线
		canvas.save();
		canvas.clipRect(this.rightRect);
		
		// The right half mirrors the left: positive angles keep the front page flat here, and from
		// 90 to 180 the back image turns over on top of it.
		if (this.degree >= 0.0F) {//值不小于0，绘制右边的frontBitmap
			canvas.drawBitmap(this.frontBitmap, this.rightRect, this.rightRect, this.bitmapPaint);
		}
		
		if (this.degree >= 0.0F && this.degree <= 90.0F) {
			int a = (int)(this.degree * 70.0F / 90.0F);//右边0-90
			this.alphaPaint.setAlpha(a);
			
			canvas.drawBitmap(this.lightBitmapAlias, this.getWidth() / 2, 0.0F, this.alphaPaint);
		}
		
		if (this.degree >= 90.0F && this.degree <= 180.0F) {
			this.camera.save();
			// degree+180 is the same rotation as degree-180; for example, 135 turns by 315, which
			// is -45, so the back image swings in from the other side.
			this.camera.rotateY(this.degree + 180.0F);
			this.camera.setLocation(0.0F, 0.0F, -20.0F);
			this.camera.getMatrix(this.matrix);
			this.camera.restore();
			this.matrix.preTranslate(-this.pivotX, -this.pivotY);
			this.matrix.postTranslate(this.pivotX, this.pivotY);
			canvas.drawBitmap(this.backBitmap, this.matrix, this.bitmapPaint);
			
			long c = (int)((180.0F - this.degree) * 70.0F / 90.0F);//90-180
			int aColor = (int)(c << 24 & 0xFF000000);
			
			this.shadowBitmap.eraseColor(aColor);
			
			canvas.drawBitmap(this.shadowBitmap, this.matrix, this.bitmapPaint);
		}
		
		if (this.degree < 0.0F) 
			canvas.drawBitmap(this.backBitmap, this.rightRect, this.rightRect, this.bitmapPaint);
		
		
		// A negative angle down to -90 rotates the front page out of this half over the back image
		// drawn beneath.
		if (this.degree < 0.0F && this.degree > -90.0F) {
			this.camera.save();
			this.camera.rotateY(this.degree);
			this.camera.setLocation(0.0F, 0.0F, -20.0F);
			this.camera.getMatrix(this.matrix);
			this.camera.restore();
			this.matrix.preTranslate(-this.pivotX, -this.pivotY);
			this.matrix.postTranslate(this.pivotX, this.pivotY);
			
			canvas.drawBitmap(this.frontBitmap, this.matrix, this.bitmapPaint);
			
			long b = (int)(-this.degree * 70.0F / 90.0F);//0-90，值×-1
			int aColor = (int)(b << 24 & 0xFF000000);
			
			this.shadowBitmap.eraseColor(aColor);
			
			canvas.drawBitmap(this.shadowBitmap, this.matrix, this.bitmapPaint);
		}
		
		
		if (this.degree < -90.0F && this.degree > -180.0F) {
			int a = (int)((180.0F + this.degree) * 70.0F / 90.0F);
			this.alphaPaint.setAlpha(a);
			
			canvas.drawBitmap(this.lightBitmapAlias, this.getWidth() / 2, 0.0F, this.alphaPaint);
		}
		
		canvas.restore();
	}

	/**
	 * 在拖动事件中改变折叠角度，改变折叠点的位置，及移动拖动组件
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		int pointX = (int)ev.getX();
		
		switch (ev.getAction()) {
		
		default:
			break;
		
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling, so the finger takes over from the current angle.
			this.downX2 = pointX;
			
			if (this.flingScroller.computeScrollOffset())
				this.flingScroller.abortAnimation();
			
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: 
			
			//在点击有效范围内，并且未处理过点击事件
			if (pointX > this.downX2 - 20 && pointX < this.downX2 + 20 && !this.clickHandled) {
				if (this.clickScroller.computeScrollOffset() && this.state == FlodState.ClickDown)
					this.clickScroller.abortAnimation();	
				
				if (pointX <= this.getWidth() / 2)
					this.flingScroller.startScroll((int)this.degree, 0, (int)(50.0F - this.degree), 0, 200);//XY坐标的移动，移动距离，滚动时间
				else
					this.flingScroller.startScroll((int)this.degree, 0, (int)(-50.0F - this.degree), 0, 200);
				
				this.state = FlodState.ClickUp;
			} else if (this.degree > 90.0F && ev.getAction() == MotionEvent.ACTION_UP) {//超过折叠点，翻到底
				flingScroller.startScroll((int) this.degree, 0, (int) (180.0F - this.degree), 0, 500);
				this.state = FlodState.Over;
				
			} else if (this.degree < -90.0F && ev.getAction() == MotionEvent.ACTION_UP) {
				flingScroller.startScroll((int) this.degree, 0, (int) (-180.0F - this.degree), 0, 500);
				this.state = FlodState.Over;
				
			} else if (this.degree > 0.0F) {//回到原位置，重叠
				flingScroller.startScroll((int) this.degree, 0, (int) -this.degree, 0, 500);
				this.state = FlodState.Restore;
				
			} else if (this.degree < 0.0F) {
				flingScroller.startScroll((int) this.degree, 0, (int) -this.degree, 0, 500);
				this.state = FlodState.Restore;
				
			}
			
			// downX2 is reset to 0 after every release or cancel.
			this.clickHandled = false;
			this.downX2 = 0;				
			break;
			
		case MotionEvent.ACTION_MOVE: 
			// Moves are ignored while any animation state is active.
			if(this.state != FlodState.Common)
				break;
			
			int dx = pointX - this.downX2;
			String w = "mDraglayer.unlockConditions -=" + this.unlockConditions.unlockConditions;
			
			if(unlockConditions.unlockConditions == 0){
				// The arithmetic is integer: with width 1080, dx 400 gives 400*270/1080 = 100
				// degrees; with unlockConditions 300, dx 150 gives 45 degrees.
				this.degree = dx * 270 / this.getWidth();
			}else{
				this.degree = dx * 90 / this.unlockConditions.unlockConditions;
			}
			
			this.degree = (this.degree > 180.0F ? 180.0F : this.degree);
			this.degree = (this.degree < -180.0F ? -180.0F : this.degree);
			String q = "onTouchEvent dx = " + dx + ", mDegree=" + this.degree;

			//计算折叠分割线的位置
			if (this.unlockConditions.axisPercentage > 0.0F && this.unlockConditions.axisPercentage < 1.0F) {
				if (this.degree > 0.0F) {
					this.pivotX = (int)(this.getWidth() * (1.0F - this.unlockConditions.axisPercentage));
					//枢轴Y
					this.pivotY = (this.getHeight() / 2);
					//矩形切割区域leftRect
					this.leftRect = new Rect(0, 0, this.pivotX, this.getHeight());
					//leftRect-pivotX-rightRect
					this.rightRect = new Rect(this.pivotX, 0, this.getWidth(), this.getHeight());
				} else if (this.degree < 0.0F) {
					this.pivotX = (int)(this.getWidth() * this.unlockConditions.axisPercentage);
					this.pivotY = (this.getHeight() / 2);
					this.leftRect = new Rect(0, 0, this.pivotX, this.getHeight());
					this.rightRect = new Rect(this.pivotX, 0,
							this.getWidth(), this.getHeight());
				}
			}
			
			
			break;
		}
		
		//刷新界面
		this.invalidate();
		// Every event invalidates, so the new angle or scroller start is drawn.
		return super.onTouchEvent(ev);
	}

	
	/**
	 * 滚动事件处理
	 */
	@Override
	public final void computeScroll() {
		super.computeScroll();
		
		// The fling scroller takes priority; the state transitions below run only after both
		// scrollers have finished.
		if (flingScroller.computeScrollOffset()) {
			this.degree = flingScroller.getCurrX();
			String w = "computeScroll-mScroller--mDegree=" + this.degree +
					", state =" + this.state;
			this.invalidate();
			return;
		}
		
		if (this.clickScroller.computeScrollOffset()) {
			this.degree = clickScroller.getCurrX();
			String w = "computeScroll-mClickScroller--mDegree=" + this.degree;
			this.invalidate();
			return;
		}
		
		// Over snaps to exactly ±180, leaves degree there and reports index 0; listener is called
		// without a null check, so setFoldListener must have been called first.
		if (this.state == FlodState.Over) {//状态改变
			if (this.degree < 0.0F)
				this.degree = -180.0F;
			else if (this.degree > 0.0F)
				this.degree = 180.0F;

			this.invalidate();
			this.state = FlodState.Common;
			this.listener.onIndexChanged(0);

			return;
		} 
		
		if (this.state == FlodState.Restore) {
			this.degree = 0.0F;
			this.invalidate();

			this.state = FlodState.Common;
			return;
		} 
		
		// After the tap nudge, clickScroller moves the angle 50 back toward zero over 1200 ms
		// along the bounce curve, for example 50 back to 0.
		if (this.state == FlodState.ClickUp) {
			if (this.degree > 0.0F)
				this.clickScroller.startScroll((int)this.degree, 0, -50, 0, 1200);
			else
				this.clickScroller.startScroll((int)this.degree, 0, 50, 0, 1200);
			
			this.invalidate();
			
			this.state = FlodState.ClickDown;
			return;
		} 
		
		// ClickDown ends with degree forced to 0, whatever value the scroller reached.
		if (this.state == FlodState.ClickDown) {
			this.degree = 0.0F;
			this.invalidate();			
			this.state = FlodState.Common;
			return;
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 设置翻页监听器
	 * @param l
	 */
	public final void setFoldListener(IndexListener l) {
		// The listener is notified with index 0 each time a fold completes.
		this.listener = l;
	}
	
	/**
	 * 滚动状态插值器
	 *
	 */
	final class FoldInterpolator implements Interpolator
	{
		public FoldInterpolator()
		{
		}

		@Override
		public final float getInterpolation(float paramFloat) {
			float f1 = -1.0F;
			
			if (paramFloat < 0.3535F) {
				f1 = paramFloat * paramFloat * 8.0F;
			} else if (paramFloat < 0.7408F) {
				float f2 = paramFloat - 0.54719F;
				f1 = 0.3F + f2 * f2 * 18.0F;
			} else {
				if (paramFloat < 0.9644F) {
					float f3 = paramFloat - 0.8526F;
					f1 = 0.5F + f3 * f3 * 38.0F;
				} else {
					float f4 = paramFloat - 1.0435F;
					f1 = 0.95F + f4 * f4 * 8.0F;
				}
			}
			
			return f1;
		}
	}
}
