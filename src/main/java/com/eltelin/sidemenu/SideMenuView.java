/*
 * Shows a side menu: a LinearLayout that inflates its layout, fills a ListView with entries parsed
 * from an XML menu resource plus any launch entries added later, and slides it in and out with
 * animations. loadMenu must run before addItems, because it creates the item list. Releasing a row
 * closes the menu. It then reports a result to the listener 200 ms later through the handler: the
 * item's id for XML entries, 0 or -1 for app launches. The animating flag is set only when
 * show()'s row animation finishes, and row touches and hide() wait for it. Whether the menu was
 * shown is kept across state save and restore.
 */
package com.eltelin.sidemenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelin.unlock.babaqunaer.independent.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class SideMenuView extends LinearLayout {
	
	private LinearLayout toggleButton;
	private View hintView;
	
	private LinearLayout menuLayout;
	private ListView listView;
	private ArrayList<SideMenuItemBean> items;
	
	/**
	 * Item types: 0 for entries read from the XML menu, whose click reports the item id; 1 for
	 * entries that start another app. Any other type does nothing on release.
	 */
	private final int TYPE_NONE = 0;
	private final int TYPE_ACTIVITY = 1;
	private final int TYPE_PACKAGE = 2;
	/**
	 * Handler codes. A click reports the item id from arg1; a launch reports position 0 for
	 * success and -1 for failure.
	 */
	private final int MSG_ITEM_CLICK = 100;
	private final int MSG_LAUNCH_OK = 101;
	private final int MSG_LAUNCH_FAIL = 102;
	// 将点击结果分发给监听器
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message this class posts carries the touched SideMenuItemBean in obj.
			SideMenuItemBean item = (SideMenuItemBean) msg.obj;
			switch (msg.what) {
			case MSG_ITEM_CLICK:
				if (listener != null) {
					listener.onItemClick(msg.arg1, item);
				}
				break;
			case MSG_LAUNCH_OK:
				if (listener != null) {
					listener.onItemClick(0, item);
				}
				break;
			case MSG_LAUNCH_FAIL:
				if (listener != null) {
					listener.onItemClick(-1, item);
				}
				break;
			default:
				break;
			}

		}
	};
	private MenuAdapter adapter;
	/**
	 * Becomes true only when the list's layout animation from show() ends. It becomes false when
	 * that animation starts or after hide(). Row touches and hide() are ignored while it is false.
	 */
	boolean animating = false;
	private OnSideMenuItemListener listener;

	public SideMenuView(Context context) {
		super(context);
		initViews();
	}

	public SideMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// Skipped in the layout editor, which leaves every child view field null.
		if (!isInEditMode()) {
			adapter = new MenuAdapter();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflation errors are swallowed; the lookups below expect the inflated layout to
			// supply these four ids.
			try {
				inflater.inflate(Res.LayoutRes.sideMenu, this, true);
			} catch (Exception e) {
			}
			listView = (ListView) findViewById(Res.IdRes.sideMenuList);
			menuLayout = (LinearLayout) findViewById(Res.IdRes.sideMenuLayout);
			toggleButton = (LinearLayout) findViewById(Res.IdRes.sideMenuToggle);
			hintView = findViewById(Res.IdRes.sideMenuHint);
			toggleButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the toggle area closes the menu only once it is fully shown.
					if (animating) {
						hide();
					}
				}
			});
		}
	}
	
	private final class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MenuAdapter() {
			this.inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			// Zero rows until loadMenu has created the list.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (items == null) {
				return null;
			}
			ViewHolder holder;
			// A recycled TextView is not a row built here, so it is replaced by a fresh inflation;
			// any other recycled view reuses the ViewHolder in its tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = inflater.inflate(Res.LayoutRes.sideMenuItem, null);
				holder = new ViewHolder();
				holder.row = (LinearLayout) convertView.findViewById(Res.IdRes.sideMenuItemRow);
				holder.icon = (ImageView) convertView.findViewById(Res.IdRes.sideMenuItemIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SideMenuItemBean item = items.get(position);
			// XML entries use their drawable resource. Other types with id 0 load a bitmap from
			// their icon path; the rest use the resource id.
			switch (item.getType()) {
			case TYPE_NONE:
				holder.icon.setImageResource(item.getIcon());
				break;
			default:
				if (item.getId() == 0) {
					Bitmap bitmap = SideMenuUtil.loadBitmap(item.getIconPath());
					holder.icon.setImageBitmap(bitmap);
				} else {
					holder.icon.setImageResource(item.getIcon());
				}
				break;
			}
			final ViewHolder touchHolder = holder;
			holder.row.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					// Before show() finishes, touches return false, so the row takes no part in
					// the gesture.
					if (!animating) {
						return result;
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Returning true on DOWN keeps the MOVE and UP events coming to this
						// listener.
						result = true;
						// 按下状态动画
						ScaleAnimation downAnim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						// Grows the row to 1.5x about its centre over 500 ms with a bounce.
						// Fill-after holds the enlarged size until UP or CANCEL clears it.
						downAnim.setDuration(500);
						downAnim.setFillAfter(true);
						downAnim.setInterpolator(new BounceInterpolator());
						touchHolder.row.startAnimation(downAnim);
						break;
					case MotionEvent.ACTION_UP:
						result = false;
						touchHolder.row.clearAnimation();
						// Acts only while all three menu parts are visible. It hides the menu
						// before dispatching, so the result arrives after the close has begun.
						if (listView.getVisibility() == View.VISIBLE && menuLayout.getVisibility() == View.VISIBLE
								&& toggleButton.getVisibility() == View.VISIBLE) {
							hide();
							switch (item.getType()) {
							case TYPE_NONE:
								Message msg = Message.obtain(handler);
								msg.what = MSG_ITEM_CLICK;
								msg.obj = item;
								msg.arg1 = item.getId();
								// The 200 ms delay matches postResult, so every kind of result
								// reaches the listener the same way.
								handler.sendMessageDelayed(msg, 200);
								break;
							case TYPE_ACTIVITY:
								PackageManager pm = getContext().getPackageManager();
								String pkg = item.getApkPackage();
								String act = item.getStartParam();
								// Without a package nothing can be started, so failure (-1) is
								// reported.
								if (TextUtils.isEmpty(pkg)) {
									postResult(handler, MSG_LAUNCH_FAIL, item);
								} else {
									// Without an activity name, the package's launcher intent is
									// used. If there is none, the call returns null, setFlags
									// throws, and the catch reports failure.
									if (TextUtils.isEmpty(act)) {
										try {
											Intent intent = pm.getLaunchIntentForPackage(pkg);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											getContext().startActivity(intent);
											postResult(handler, MSG_LAUNCH_OK, item);
										} catch (Exception e) {
											postResult(handler, MSG_LAUNCH_FAIL, item);
										}
									} else {
										try {
											// With an activity name, an explicit MAIN intent
											// targets pkg/act. NEW_TASK is required when
											// startActivity is called from a non-Activity context.
											Intent intent = new Intent("android.intent.action.MAIN");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											ComponentName cn = new ComponentName(pkg, act);
											intent.setComponent(cn);
											getContext().startActivity(intent);
											postResult(handler, MSG_LAUNCH_OK, item);
										} catch (Exception e) {
											postResult(handler, MSG_LAUNCH_FAIL, item);
										}
									}

								}
								break;
							default:
								break;
							}

						}
						break;
					// A cancelled gesture only undoes the press animation; no result is reported.
					case MotionEvent.ACTION_CANCEL:
						result = false;
						touchHolder.row.clearAnimation();
						break;
					case MotionEvent.ACTION_MOVE:
						result = true;
						break;
					default:
						break;
					}
					return result;
				}
			});
			return convertView;
		}

		final class ViewHolder {
			LinearLayout row;
			ImageView icon;
		}

	}

	/**
	 * Posts to the given handler 200 ms later; obj stays null when none is given.
	 */
	private static void postResult(Handler handler, int what, final Object obj) {
		Message msg = Message.obtain(handler);
		msg.what = what;
		if (obj != null) {
			msg.obj = obj;
		}
		handler.sendMessageDelayed(msg, 200);
	}
	
	/**
	 * 设置监听，可用来监听点击快速启动按钮
	 */
	public final void setListener(OnSideMenuItemListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 加载主menu
	 */
	public final void loadMenu() {
		// Replaces any earlier list, including entries from addItems.
		items = new ArrayList<SideMenuItemBean>();
		// 一笔一划，粗暴地解析res/menu/side_menu.xml
		XmlResourceParser parser = null;
		try {
			parser = getResources().getXml(R.menu.side_menu);
			// Steps past START_DOCUMENT to the first tag.
			parser.next();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("item")) {
						// In compiled XML, a resource reference reads as '@' followed by its
						// decimal id, so stripping '@' gives a parsable id. A missing id or icon
						// attribute throws, ends parsing, and keeps the items read so far.
						String title = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
						String icon = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
						String id = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
						SideMenuItemBean item = new SideMenuItemBean();
						item.setId(Integer.valueOf(id.replace("@", "")));
						// A title containing '@' is looked up as a string resource; plain text is
						// kept as is.
						if (title.contains("@")) {
							title = title.replace("@", "");
							title = getResources().getString(Integer.valueOf(title));
						}
						item.setAppName(title);
						item.setIcon(Integer.valueOf(icon.replace("@", "")));
						item.setType(TYPE_NONE);
						items.add(item);
					}
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		// The adapter is attached only when at least one entry was parsed.
		if (items != null && items.size() > 0) {
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * 添加自定义快速启动项入口
	 */
	public final void addItems(final ArrayList<SideMenuItemBean> list) {
		// Requires loadMenu to have run, since items is null until then.
		items.addAll(list);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Sends the background to the inner menu panel rather than this container.
		menuLayout.setBackgroundResource(resid);
	}

	/**
	 * 显示快捷设置菜单
	 */
	public final void show() {
		// All three parts are made visible, which ACTION_UP checks; toggle and isMenuShown use
		// toggleButton's visibility.
		this.toggleButton.setVisibility(View.VISIBLE);
		this.listView.setVisibility(View.VISIBLE);
		this.menuLayout.setVisibility(View.VISIBLE);
		AnimationSet animGroup = new AnimationSet(true);
		// Each row scales from zero width about its centre over 200 ms while sliding in from one
		// row width to the left over 100 ms. A delay of 0.5 times the 200 ms set duration starts
		// row n at n×100 ms, so the fourth row (n = 3) starts at 300 ms.
		ScaleAnimation listViewScale = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		listViewScale.setDuration(200);
		animGroup.addAnimation(listViewScale);
		TranslateAnimation listViewTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		listViewTrans.setDuration(100);
		animGroup.addAnimation(listViewTrans);
		LayoutAnimationController controller = new LayoutAnimationController(animGroup, 0.5f);
		this.listView.setLayoutAnimation(controller);

		// The flag turns true only when the whole layout animation ends, so rows accept touches
		// after the last row is in place.
		this.listView.setLayoutAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = true;
			}
		});
		Animation transAnim = AnimationUtils.loadAnimation(getContext(), Res.AnimRes.menuIn);
		this.menuLayout.startAnimation(transAnim);
	}

	/**
	 * 隐藏菜单
	 */
	public final void hide() {
		// Does nothing until show() has finished. Clearing animating makes repeat calls no-ops
		// until the next show completes.
		if (animating) {
			this.toggleButton.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.menuLayout.setVisibility(View.GONE);
			this.listView.startAnimation(AnimationUtils.loadAnimation(getContext(), Res.AnimRes.menuOut));
			this.menuLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), Res.AnimRes.menuOut));
			animating = false;
		}

	}
	/**
	 * 切换显示与隐藏
	 */
	public final void toggle() {
		// The toggle area's visibility stands for the whole menu's state.
		if (toggleButton.getVisibility() == View.GONE) {
			show();
		} else {
			hide();
		}
	}

	/**
	 * Shows the mark at the left edge where a swipe opens the menu.
	 */
	public final void showHint() {
		hintView.setVisibility(View.VISIBLE);
		hintView.startAnimation(AnimationUtils.loadAnimation(getContext(), Res.AnimRes.menuIn));
	}

	/**
	 * Hides the edge mark with the same out animation as the menu.
	 */
	public final void hideHint() {
		hintView.setVisibility(View.GONE);
		hintView.startAnimation(AnimationUtils.loadAnimation(getContext(), Res.AnimRes.menuOut));
	}

	/**
	 * 是否显示
	 */
	public final boolean isMenuShown() {
		return toggleButton.getVisibility() == View.VISIBLE;
	}

	/**
	 * Stores whether the menu was shown, written to the parcel as 1 or 0 after the superclass
	 * state.
	 */
	static class SavedState extends BaseSavedState {
		boolean expanded;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			expanded = in.readInt() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(expanded ? 1 : 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the state built by onSaveInstanceState below. A saved hidden state calls hide(),
		// which acts only if animating is true.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		if (ss.expanded) {
			show();
		} else {
			hide();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.expanded = isMenuShown();
		return ss;
	}
}
