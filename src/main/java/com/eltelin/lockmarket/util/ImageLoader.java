/*
 * Loads theme thumbnails into ImageViews one at a time on a background HandlerThread, with an
 * LruCache keyed by package name. display shows cache hits at once; otherwise it pushes a task
 * onto a stack so the newest request runs first. dispatchNext sends one task to the worker and
 * marks the loader busy. The worker decodes and caches the bitmap, then posts it to uiHandler.
 * uiHandler applies it to the oldest active task's view if the view's tag still names that
 * package, marks the loader idle and dispatches the next task.
 */
package com.eltelin.lockmarket.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.eltelin.lockmarket.model.ResourceInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public final class ImageLoader {
	private static ImageLoader instance = null;

	/**
	 * LIFO order means the most recent request is sent to the worker first.
	 */
	private Stack<ImageTask> pendingTasks = new Stack<ImageTask>();
	/**
	 * dispatchNext adds here only while idle, so this holds the task currently with the worker
	 * until its result arrives.
	 */
	private Queue<ImageTask> activeTasks = new LinkedList<ImageTask>();

	/**
	 * Guards dispatchNext so that only one task from this loader is with the worker at a time.
	 */
	private boolean idle = true;

	private Handler workerHandler;

	public LruCache<String, Bitmap> memoryCache;

	final class LoadHandler extends Handler {
		public LoadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1:
					onDoLoad(msg);
					break;
				case 3:
					// Message 3, sent by release, stops the worker thread's looper.
					Looper.myLooper().quit();
					break;
				}
			}
		}

		private void onDoLoad(Message msg) {
			Bitmap bitmap = null;
			if (msg.obj != null && msg.obj instanceof ImageTask) {

				ImageTask imageInfo = (ImageTask) msg.obj;
				ResourceInfo info = imageInfo.item;
				// a task without an item is dropped without notifying the UI
				if (info == null) {
					return;
				}
				bitmap = ThemeHelper.loadChineseThumbBitmap(info.getResource());
				if (bitmap != null && memoryCache != null) {
					memoryCache.put(info.getPackageName(), bitmap);
				}
			}

			if (uiHandler != null) {
				// The bitmap, possibly null, is posted with what=2. The UI side pairs it with the
				// head of activeTasks, not with this message's task.
				Message uiMessage = uiHandler.obtainMessage(2, bitmap);
				uiHandler.sendMessage(uiMessage);
			}
		}
	}

	/**
	 * Created during construction, which getInstance limits to the main thread, so results are
	 * handled on the main looper.
	 */
	private Handler uiHandler = new Handler() {
		public final void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 2:
					onHandleUI(msg);
					break;
				}
			}
			idle = true;
			if (workerHandler != null) {
				dispatchNext();
			}
		}

		private void onHandleUI(Message msg) {
			ImageTask imageInfo = activeTasks.remove();
			if (imageInfo != null && imageInfo.view != null
					&& imageInfo.view.getTag() != null) {

				if (msg.obj instanceof Bitmap && msg.obj != null) {
					Bitmap bp = (Bitmap) msg.obj;
					
					// Views can be reused for other items, so the bitmap is set only if the view's
					// tag still equals this item's package name.
					if(imageInfo.item.getPackageName().equals((String) imageInfo.view.getTag())){
						imageInfo.view.setImageBitmap(bp);
					}
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private ImageLoader(LruCache<String, Bitmap> cache) {
		this.memoryCache = cache;
	}
	
	public static ImageLoader getInstance(LruCache<String, Bitmap> cache) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException(
					"Cannot instantiate outside UI thread.");
		}
		if (instance == null) {
			instance = new ImageLoader(cache);
		}
		return instance;
	}

	public final void display(ImageView imageView, ResourceInfo info) {
		if(imageView!=null){
			// info must be non-null. Its package name is both the cache key and the tag checked
			// when the result arrives.
			String packageName = info.getPackageName();;
			
			if (memoryCache != null) {
				Bitmap cachedBitmap = memoryCache.get(packageName);
				if (cachedBitmap != null) {
					imageView.setImageBitmap(cachedBitmap);
					return;
				}
			}
			ImageTask imageTask = new ImageTask(imageView, info);

			// Drops older pending requests for the same view, so only its latest item is loaded.
			Iterator<ImageTask> it = pendingTasks.iterator();
			while (it.hasNext()) {
				ImageTask ri = it.next();
				if (ri.view == imageTask.view) {
					it.remove();
				}
			}
			pendingTasks.push(imageTask);
			dispatchNext();
		}
	}
	
	private void dispatchNext() {
		if (workerHandler == null) {
			// The worker thread is created on the first dispatch, and again after release has
			// cleared it.
			HandlerThread thread = new HandlerThread("image_loader");
			thread.start();
			workerHandler = new LoadHandler(thread.getLooper());
		}
		if (idle) {
			if (pendingTasks.size() > 0) {
				ImageTask imageInfo = pendingTasks.pop();

				Message workerMsg = workerHandler.obtainMessage(1, imageInfo);
				workerHandler.sendMessage(workerMsg);
				idle = false;
				activeTasks.add(imageInfo);
			}
		}
	}
	
	final class ImageTask {
		ImageView view;
		ResourceInfo item;

		ImageTask(ImageView ImageView, ResourceInfo item) {
			this.view = ImageView;
			this.item = item;
		}
	}
	
	/**
	 * Clears pending work, stops the worker, empties the cache and drops the singleton, so the
	 * next getInstance call builds a fresh loader.
	 */
	public final void release() {
		pendingTasks.clear();
		if (workerHandler != null) {
			workerHandler.sendEmptyMessage(3);
			workerHandler = null;
		}
		if (memoryCache != null && memoryCache.size() > 0) {
			memoryCache.evictAll();
			memoryCache = null;
		}
		instance = null;
	}
}
