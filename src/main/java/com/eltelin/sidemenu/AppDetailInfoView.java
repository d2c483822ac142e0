/*
 * A LinearLayout with a detail panel for one side-menu app, showing its description, a status text
 * and an action button, opened and closed with animations. toggleMenu stores the item and then
 * fills and shows the panel through showData, or hides it. Download updates reach
 * updateDownloadUi, which drops updates for other packages, sets the text and button look for each
 * code, and records the downloading and clickable flags. showData replays cached state from
 * DownloadStateCache or falls back on whether the apk file exists. Panel visibility is saved and
 * restored with the view's instance state.
 */
package com.eltelin.sidemenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelin.sidemenu.cache.DownloadStateCache;

import java.io.File;

/**
 * 每个侧拉项的详细信息页面
 */
public class AppDetailInfoView extends LinearLayout {

    // 应用描述
    private TextView descriptionText;

    // 下载状态文字
    private TextView titleText;

    // 下载或打开按钮
    Button actionButton;

    // 数据明细的父窗口
    private RelativeLayout detailPanel;

    /**
     * Receives -3 or -2 from the action button; while null, clicks do nothing.
     */
    OnSideMenuItemListener listener;

    /**
     * Gets the same show animation as the panel.
     */
    private RelativeLayout maskLayout;

    /**
     * Set by toggleMenu; updates whose package differs from it are dropped, and while it is null
     * every update is dropped.
     */
    private SideMenuItemDetailBean detailBean;

    /**
     * Decides which code a click sends; set from updateDownloadUi's b argument and reset by
     * showData when no apk exists.
     */
    boolean downloading = false;

    private Context context;

    /**
     * Inflates and finds the children first, then clears the downloading flag.
     */
    public AppDetailInfoView(final Context context) {
        super(context);
        this.context = context;
        initViews();
        downloading = false;
    }

    public AppDetailInfoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        downloading = false;
    }

    /**
     * 控件初始化
     */
    private void initViews() {

        // In the layout editor nothing is inflated and all child fields stay null.
        if (!isInEditMode()) {
            // An inflation failure is swallowed, so the lookups below would then return null.
            try {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                inflater.inflate(Res.LayoutRes.appDetailInfo, this, true);

            } catch (final Exception e2) {
            }
            titleText = (TextView) findViewById(Res.IdRes.title);
            descriptionText = (TextView) findViewById(Res.IdRes.description);
            actionButton = (Button) findViewById(Res.IdRes.actionButton);
            detailPanel = (RelativeLayout) findViewById(Res.IdRes.detailPanel);
            maskLayout = (RelativeLayout) findViewById(Res.IdRes.mask);

            titleText.setText(context.getString(Res.StringRes.download));

            actionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {

                    if (listener != null) {
                        // While downloading, a click sends -3; otherwise it sends -2 and disables
                        // the button until updateDownloadUi's c argument or showData enables it
                        // again.
                        if (downloading) {
                            listener.onItemClick(-3, null);
                        } else {
                            listener.onItemClick(-2, null);
                            actionButton.setClickable(false);
                        }

                    }
                }
            });
        }

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // While the panel is shown, every touch that reaches this view is consumed.
        return isDetailVisible() ? true : super.onTouchEvent(event);
    }

    /**
     * @param listener the onItemClick to set
     */
    public final void setListener(final OnSideMenuItemListener listener) {
        this.listener = listener;
    }

    /**
     * @param drawableRes
     */
    @Override
    public void setBackgroundResource(final int drawableRes) {

        // Applies the background to the detail panel, not to this layout.
        this.detailPanel.setBackgroundResource(drawableRes);
    }

    /**
     * Only code 105 uses progress; b becomes the downloading flag and c the button's clickability.
     * Codes 102 and 121 clear the cache entry and restore the download look, 103, 107 and 108
     * clear it and show an error or failed text, 104 shows 0%, 106 shows install, 120 shows
     * paused, and other codes only set the flags.
     */
    public final void updateDownloadUi(final int progress, final SideMenuItemDetailBean object,
            final int sendCode, final boolean b, final boolean c) {
        final String tag = "----updateDownloadUi-----tag:" + sendCode;
        // A null update or no current item leaves everything unchanged, including the flags.
        if ((object != null) && (detailBean != null)) {
            if (!object.getApkPackage().equals(detailBean.getApkPackage())) {
                return;
            }
            switch (sendCode) {
                case 102:
                    DownloadStateCache.getInstance().remove(object);
                    this.actionButton.setBackgroundResource(Res.DrawableRes.downloadButton);
                    titleText.setText(context.getString(Res.StringRes.download));
                    break;
                case 103:
                    DownloadStateCache.getInstance().remove(object);
                    titleText.setText(context.getString(Res.StringRes.error));
                    break;
                case 104:
                    if (titleText != null) {
                        titleText.setText("0%");
                    }
                    break;
                case 105:

                    // Formats progress with the string resource, then appends a percent sign for
                    // display.
                    final String percent = String.format(context.getString(Res.StringRes.progress),
                            progress);
                    final String log = "getDownloadPercent progress:" + percent;
                    if (titleText != null) {
                        titleText.setText(percent + "%");
                    }
                    break;
                case 106:
                    if (titleText != null) {
                        titleText.setText(context.getString(Res.StringRes.install));
                    }
                    break;
                case 108:
                    DownloadStateCache.getInstance().remove(object);
                    if (titleText != null) {
                        titleText.setText(context.getString(Res.StringRes.error));
                    }
                    break;
                case 107:
                    DownloadStateCache.getInstance().remove(object);
                    if (titleText != null) {
                        titleText.setText(context.getString(Res.StringRes.failed));
                    }
                    break;
                case 120:
                    actionButton.setBackgroundResource(Res.DrawableRes.pauseButton);
                    titleText.setText(context.getString(Res.StringRes.paused));
                    break;
                case 121:
                    DownloadStateCache.getInstance().remove(object);
                    actionButton.setBackgroundResource(Res.DrawableRes.downloadButton);
                    titleText.setText(context.getString(Res.StringRes.download));
                    break;
            }

            // Applied after the switch for every update that passed the package check.
            downloading = b;
            actionButton.setClickable(c);
        }
    }

    /**
     * 显示应用数据，并显示手动设置的底图
     */
    private void showData(final SideMenuItemDetailBean object, final String baseFilePath,
            final String bgPath) {

        // With a null item, as on restore, nothing is filled and the panel is only shown and
        // animated.
        if (object != null) {
            if ((detailPanel != null) && (bgPath != null)) {
                final String tag3 = "---------->showData.bgPath=" + bgPath;
                detailPanel.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(),
                        SideMenuUtil.loadBitmap(bgPath)));
            }

            if (descriptionText != null) {
                descriptionText.setText(object.getDescription());
            }
            DownloadStateCache.getInstance().dump();
            // If neither the apk nor its ".tmp" file exists, the cached state is dropped and the
            // button enabled, so a vanished download is not shown as running.
            if (!TextUtils.isEmpty(baseFilePath)) {
                File apkFile = new File(baseFilePath);
                final File tempFile = new File(baseFilePath + ".tmp");
                if (!apkFile.exists() && !tempFile.exists()) {
                    DownloadStateCache.getInstance().remove(object);
                    actionButton.setClickable(true);
                }
            }

            // 展开一个详细信息的时候，先去查询数据，绘制详细信息里面的内容
            boolean haveCache = DownloadStateCache.getInstance().isCached(object);

            // The cached entry is replayed through updateDownloadUi: size as progress, the code,
            // paused as the downloading flag and finished as clickability; this relies on
            // detailBean already being this item.
            if (haveCache) {// 先判断是否已经放在内存中的缓存了，如果有，直接取这里面的值来
                final String tag = "showData----------"
                        + DownloadStateCache.getInstance().getSize(object) + " pkg:"
                        + object.getApkPackage();
                updateDownloadUi(DownloadStateCache.getInstance().getSize(object), object,
                        DownloadStateCache.getInstance().getCode(object),
                        DownloadStateCache.getInstance().isPaused(object),
                        DownloadStateCache.getInstance().isFinished(object));
            } else { // 否则根据本地文件是否存在显示文字
                // Without cache, an existing apk shows install; otherwise the button resets to
                // download. An empty path leaves the UI as it was.
                if (!TextUtils.isEmpty(baseFilePath)) {
                    final File apkFile = new File(baseFilePath);
                    if (apkFile.exists()) {
                        titleText.setText(context.getString(Res.StringRes.install));
                        actionButton.setClickable(true);
                    } else {
                        actionButton.setBackgroundResource(Res.DrawableRes.downloadButton);
                        actionButton.setClickable(true);
                        downloading = false;
                        titleText.setText(context.getString(Res.StringRes.download));

                    }
                }
            }
        }
        // Runs even when no item was given, so a restore still animates the panel in.
        final Animation anim = AnimationUtils.loadAnimation(getContext(), Res.AnimRes.detailIn);

        detailPanel.setVisibility(View.VISIBLE);

        maskLayout.setAnimation(anim);
        detailPanel.setAnimation(anim);
    }

    public final void hideMenu() {
        final Animation anim = AnimationUtils.loadAnimation(getContext(), Res.AnimRes.detailOut);

        // The panel goes GONE at once and the exit animation is then started on it.
        detailPanel.setVisibility(View.GONE);
        detailPanel.startAnimation(anim);
    }

    public final void toggleMenu(final SideMenuItemDetailBean object, final String baseFilePath,
            final String bgPath) {

        // Stored before showData so the cached replay inside it passes the package check.
        this.detailBean = object;
        // Only GONE counts as closed; any other visibility leads to hideMenu.
        if (detailPanel.getVisibility() == View.GONE) {
            showData(object, baseFilePath, bgPath);
        } else {
            hideMenu();
        }
    }

    /**
     * @return detailBean
     */
    public final SideMenuItemDetailBean getDetailBean() {
        return detailBean;
    }

    /**
     * 是否当前的详细信息页面已经显示了
     * 
     * @return boolean
     */
    public final boolean isDetailVisible() {

        final String tag = "isDetailVisible:" + detailPanel.isShown();
        // isShown also needs every ancestor visible and the view attached, so a visible panel in a
        // detached view reports false.
        return detailPanel.isShown();
    }

    /**
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is always consumed here and does not close the panel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Adds one flag, panel visibility written as 1 or 0, after the parent state.
     */
    static class SavedState extends BaseSavedState {
        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(detailVisible ? 1 : 0);
        }

        boolean detailVisible;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            // Reads the flag in the order writeToParcel wrote it.
            detailVisible = in.readInt() == 1;
        }

        /**
         * Required by Parcelable to rebuild saved state and arrays of it.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =

        new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

    }

    /**
     * @param state void
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Requires a state produced by onSaveInstanceState of this class.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        if (ss.detailVisible) {

            // Shows the panel with no item, so its content is not refilled.
            showData(null, null, null);
        } else {
            hideMenu();
        }
    }

    /**
     * @return Parcelable
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        // Only whether the panel is showing is saved, not the item or download state.
        ss.detailVisible = isDetailVisible();
        return ss;
    }

}
