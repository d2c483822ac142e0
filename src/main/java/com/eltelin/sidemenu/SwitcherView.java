/*
 * Shows a grid of quick-setting icons in a LinearLayout. loadItems reads ids and icons from an XML
 * menu resource into a static list that every instance shares. Cells for known switch ids show the
 * current-state icon from the matching controller singleton; others show their XML icon. Tapping a
 * cell passes its id to the listener. hide() clears isGoneAnimationOver when its out animation
 * starts, and a handler message 200 ms after it ends sets the flag back; taps on the toggle area
 * wait for it. show() is private and runs through toggle() or state restore.
 */
package com.eltelin.sidemenu;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelin.unlock.babaqunaer.independent.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class SwitcherView extends LinearLayout {

    private GridView gridView;
    private View toggleView;
    /**
     * Receives the tapped cell's resource id, with null in place of an item.
     */
    OnSideMenuItemListener listener;
    private SwitcherAdapter adapter = null;
    private Context context;
    /**
     * Static, so every SwitcherView shares one list; loadItems on any instance replaces it for all
     * of them.
     */
    static ArrayList<SwitcherItem> items;
    /**
     * False from the start of a hide animation until 200 ms after it ends; taps on the toggle area
     * are ignored while false.
     */
    boolean isGoneAnimationOver = true;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any message re-enables toggle taps; the only one sent is code 100, 200 ms after the
            // out animation ends.
            isGoneAnimationOver=true;
            Log.e("anim","onAnimationEnd");
        }
    };

    /**
     * 设置监听，可用来监听点击快速启动按钮
     */
    public final void setListener(OnSideMenuItemListener listener) {
        this.listener = listener;
    }

    public SwitcherView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Skipped in the layout editor, which leaves gridView and toggleView null.
        if (!isInEditMode()) {
            adapter = new SwitcherAdapter();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflation errors are swallowed; the lookups below expect the layout to supply both
            // ids.
            try {
                inflater.inflate(Res.LayoutRes.switcher, this, true);
            } catch (Exception e) {
            }
            gridView = (GridView) findViewById(Res.IdRes.switcherGrid);
            toggleView = findViewById(Res.IdRes.switcherToggle);
            toggleView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("anim","onClick start isGoneAnimationOver"+isGoneAnimationOver);
                    // The toggle area closes the grid only when no hide animation is pending.
                    if (isGoneAnimationOver) {
                        Log.e("anim","onClick start hidemenu");
                        hide();
                    }
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the shared items list; the listener gets that entry's
                    // resource id and no item bean.
                    Log.i("sam_test", "position = " + position + "id = " + items.get(position).id);
                    if (listener != null) {
                        listener.onItemClick(items.get(position).id,null);
                    }
                }
            });
        }
    }


    /**
     * 加载主menu
     */
    public final void loadItems() {
        // Replaces the shared list for every instance.
        items = new ArrayList<SwitcherItem>();
        XmlResourceParser parser = null;
        // 一笔一划，粗暴地解析res/menu/switcher.xml
        try {
            parser = getResources().getXml(R.menu.switcher);
            // Steps past START_DOCUMENT to the first tag.
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("item")) {
                        String title = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
                        String icon = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
                        String id = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
                        SwitcherItem item = new SwitcherItem();
                        // Compiled XML gives a reference as '@' plus a decimal id. A missing id or
                        // icon attribute throws, ends parsing, and keeps the items read so far.
                        item.id = Integer.valueOf(id.replace("@", ""));
                        item.iconRes = Integer.valueOf(icon.replace("@", ""));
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
        // The grid gets the adapter only when at least one entry was parsed.
        if (items != null && items.size() > 0) {
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Rebinds every cell, so each controller is asked again for its current icon.
     */
    public final void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Sends the background to the grid rather than this container.
        gridView.setBackgroundResource(resid);
    }

    /**
     * 显示菜单
     */
    private void show() {
        toggleView.setVisibility(View.VISIBLE);
        this.gridView.setVisibility(View.VISIBLE);

        // Each cell fades from 0 to 1 while sliding in from one cell width to the left, both over
        // 150 ms. A delay of 0.5 starts each cell 75 ms after the previous one, so the third cell
        // starts at 150 ms.
        AnimationSet animGroup = new AnimationSet(true);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(150);
        animGroup.addAnimation(alpha);

        TranslateAnimation listViewTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        listViewTrans.setDuration(150);
        animGroup.addAnimation(listViewTrans);

        LayoutAnimationController controller = new LayoutAnimationController(animGroup, 0.5f);
        this.gridView.setLayoutAnimation(controller);

        // The grid as a whole also plays the menu's in animation. Unlike hide(), this does not
        // touch isGoneAnimationOver.
        Animation inAnim = AnimationUtils.loadAnimation(getContext(), Res.AnimRes.menuIn);
        this.gridView.startAnimation(inAnim);


    }

    /**
     * 隐藏菜单
     */
    public final void hide() {
        // Runs every time it is called, with no check of isGoneAnimationOver; only toggle-area
        // taps check it.
        this.toggleView.setVisibility(View.GONE);
        this.gridView.setVisibility(View.GONE);
        // One Animation object is started on both views, and the listener below is attached to
        // that shared object.
        Animation outAnim = AnimationUtils.loadAnimation(getContext(), Res.AnimRes.menuOut);
        this.toggleView.startAnimation(outAnim);
        this.gridView.startAnimation(outAnim);

        // On start, taps on the toggle area are blocked. On end, code 100 is posted 200 ms later,
        // and the handler unblocks them.
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("anim","onAnimationStart");
                isGoneAnimationOver = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.sendEmptyMessageDelayed(100,200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.e("anim","onAnimationRepeat");
            }
        });
    }

    /**
     * 切换显示与隐藏
     */
    public final void toggle() {
        // The toggle area's visibility stands for the grid's shown state.
        if (toggleView.getVisibility() == View.GONE) {
            show();
        } else {
            hide();
        }
    }

    /**
     * 是否显示
     */
    public final boolean isMenuShown() {
        return toggleView.getVisibility() == View.VISIBLE;
    }


    /**
     * One grid entry: id is the resource id from the XML item, and iconRes is the icon used when
     * the id matches no known switch.
     */
    final class SwitcherItem {
        int id;
        int iconRes;
    }

    private final class SwitcherAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SwitcherAdapter() {
            this.inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Counts the shared list; the grid gets this adapter only from loadItems, after the
            // list is created.
            return items.size();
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
            ViewHolder holder;
            // A recycled TextView is replaced by a freshly inflated cell; any other recycled view
            // reuses the ViewHolder in its tag.
            if (convertView == null || convertView instanceof TextView) {
                convertView = inflater.inflate(Res.LayoutRes.switcherItem, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(Res.IdRes.switcherItemIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Checks the id against the known switch ids in order. A match takes its icon from
            // that controller's singleton on every bind; no match falls back to the XML icon.
            int id = items.get(position).id;
            if (id == Res.IdRes.brightness) {
                // 背光
                int iconRes = BrightnessController.getInstance(context).getBrightnessLabel();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.ringerMode) {
                // 静音
                int iconRes = SoundController.getInstance(context).getRingerModeLabel();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.volume) {
                // 音量
                int iconRes = SoundController.getInstance(context).getVolumeLabel();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.autoRotate) {
                // 自动旋转
                int iconRes = AutoRotateController.getInstance(context).getAutoRotateLabel();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.wifi) {
                // wifi
                int iconRes = WifiController.getInstance(context).getWifiLabel();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.mobileData) {
                // 3g
                int iconRes = MobileDataController.getInstance(context).getMobileDataLabel();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.airplaneMode) {
                // 飞行模式
                int iconRes = AirplaneModeToggle.getInstance(context).getIconRes();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.bluetooth) {
                // 蓝牙
                int iconRes = BluetoothController.getInstance(context).getStateLabel();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.sync) {
                // 数据同步
                int iconRes = SyncController.getInstance(context).getSyncLabel();
                holder.icon.setImageResource(iconRes);
            } else if (id == Res.IdRes.gps) {
                // GPS暂无
                int iconRes = BluetoothController.getInstance(context).getStateLabel();
                holder.icon.setImageResource(iconRes);
            }else {
                holder.icon.setImageResource(items.get(position).iconRes);
            }

            return convertView;
        }

        final class ViewHolder {

            ImageView icon;
        }

    }

    /**
     * Stores whether the grid was shown, written to the parcel as 1 or 0 after the superclass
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
        // Expects the state built by onSaveInstanceState below; it reopens or closes the grid to
        // match.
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
