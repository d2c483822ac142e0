/*
 * A RelativeLayout that shows the cached weather for a lock-screen theme: a condition icon,
 * per-condition images and particle layers, and text views for city, temperatures and condition.
 * The constructor only loads the theme's animations. Children are built by handler message 1,
 * which either rebuilds the layout from WeatherData or, when the views already exist, re-shows
 * them and restarts their animations. Message 2 hides icons and stops their animations without
 * removing them. On attach, stale or incomplete data starts a refresh service in another package;
 * on detach, item animations stop and the list empties, so the next message 1 rebuilds.
 */
package com.eltelin.lockmarket.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;

public final class WeatherView extends RelativeLayout {
    private LockerConfig.TextAnimElement config;
    private Context context;
    private Resources resources;
    /**
     * Icon for the current condition; it stays null until a build finds an image, and together
     * with itemViews it decides whether message 1 only re-shows views.
     */
    private DragListener iconView = null;
    private PlaceholderTextView cityText;
    private DragListener conditionIcon;
    private PlaceholderTextView conditionText;
    private PlaceholderTextView tempText;
    private PlaceholderTextView currentTempText;
    /**
     * One Animation instance, started on every text view and on the condition icon.
     */
    private Animation textAnimation;
    /**
     * Per-condition views from weatherElements, kept so messages 1 and 2 can show, hide and
     * animate them; emptying it forces a rebuild.
     */
    private ArrayList<View> itemViews = new ArrayList<>();
    /**
     * Loaded once from weatherIcon.anim and shared by every icon built later.
     */
    private Animation itemAnimation = null;
    private boolean valid = false;
    private String themeName;

    public WeatherView(Context context, LockerConfig.TextAnimElement element, Resources resources, String themeName) {
        super(context);

        long l = System.currentTimeMillis();
        this.config = element;
        this.context = context;
        this.resources = resources;
        this.themeName = themeName;
        // The rest of the constructor runs only when binding succeeds; isReady exposes this
        // result.
        this.valid = ThemeHelper.bindElement(this, this.config);

        if (this.valid)
        {
            //绑定布局背景
            if (this.config.background != null)
            {

                setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, themeName, this.config.background));
                setAlpha(100);
            }


            //文字动画
            if(!TextUtils.isEmpty(element.textAnim))
                textAnimation = ThemeHelper.loadAnimationFromPackage(this.context, resources, themeName, element.textAnim);


            //绑定图形配置元素
            if (this.config.weatherIcon != null)
            {
                // Only a non-empty anim name is loaded, and the null check keeps it to one load
                // per view.
                if(itemAnimation == null && !TextUtils.isEmpty(this.config.weatherIcon.anim)) {
                    itemAnimation = ThemeHelper.loadAnimationFromPackage(this.context, resources, themeName, this.config.weatherIcon.anim);
                }
            }
            LockerConfig.EmptyElement emptyElement = this.config.emptyElement;
        }

        long l1 = System.currentTimeMillis();
        String elapsed = "LockerWeatherView:" + (l1 - l);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // isComplete runs first and loads the record, and isExpired then ages the loaded
        // updateTime; || skips isExpired when data is incomplete. Offline, isExpired is false, so
        // complete data does not trigger a refresh.
        if ((!WeatherData.isComplete(this.context)) || (WeatherData.isExpired(this.context)))
            try {
                Intent localIntent = new Intent();
                // The service is named by explicit package and class of another app; any exception
                // from startService, such as that app being absent, is swallowed and the cached
                // data stays on screen.
                localIntent.setComponent(new ComponentName("com.eltelin.syslockmarket", "com.eltelin.syslockmarket.weather.WeatherService"));
                this.context.startService(localIntent);
                return;
            } catch (Exception localException) {
            }
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();


        // Afterwards itemViews is empty, so the next message 1 takes the build branch, which
        // replaces the children of this layout.
        if ((this.itemViews != null) && (this.itemViews.size() > 0)) {
            for (int i = 0; i < this.itemViews.size(); i++)
            {
                // Stops each item's Animation; the views remain children until the next rebuild
                // removes them.
                this.itemViews.get(i).clearAnimation();
            }
            this.itemViews.clear();
        }
    }

    public final boolean isReady()
    {
        return this.valid;
    }
    /**
     * Created on the thread that builds this view and bound to its Looper, so handled messages may
     * touch the views. what 1 shows or builds the weather views, what 2 hides them, and other
     * codes are ignored.
     */
    public Handler handler = new Handler() {

        @Override

        public final void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    // Nothing is shown or built while any of city, temp, code or condition is
                    // empty; this call also reloads the static record.
                    if (WeatherData.isComplete(context)) {
                        // The fast path needs both item views and the icon. If a condition has no
                        // image or no elements, one is missing and each message 1 rebuilds
                        // everything.
                        if (itemViews != null && itemViews.size() > 0 && iconView != null) {
                            for (View view : itemViews) {
                                if (view != null && view instanceof WeatherIconView) {
                                    // Views hidden by message 2 become visible again with their
                                    // animations restarted; particle layers only need visibility.
                                    if (view.getVisibility() == View.INVISIBLE)
                                        view.setVisibility(View.VISIBLE);
                                    if (((WeatherIconView) view).animation != null) {
                                        ((WeatherIconView) view).startAnimation(((WeatherIconView) view).animation);
                                    }
                                } else if(view != null && view instanceof ParticleLayout2)
                                    view.setVisibility(View.VISIBLE);
                            }
                            if (iconView.getVisibility() == View.INVISIBLE)
                                iconView.setVisibility(View.VISIBLE);

                            if (itemAnimation != null) {
                                iconView.startAnimation(itemAnimation);

                            }
                            // break skips the text-view code below, so existing text views are not
                            // added a second time.
                            break;
                        } else {
                            // A rebuild replaces the views an earlier one added.
                            removeAllViews();
                            // itemViews is emptied along with the layout so it lists only current
                            // children.
                            itemViews.clear();
                            WeatherData.loadFromProvider(context);
                            String condition = WeatherData.condition;
                            String[] conditions = {"晴", "晴",};
                            // Reduces the condition to one key character: "小雨转中雨" keeps "小雨"
                            // before 转 and ends in 雨; "小到中雨转晴" keeps "小到中雨", takes "中雨" after 到,
                            // and also ends in 雨. Text without 转 is not split on 到.
                            if(condition.contains("转")) {
                                String[] item = condition.split("转");
                                condition = item[0];
                                if(condition.contains("到")) {
                                    condition = condition.split("到")[1];
                                }
                            }
                            condition = String.valueOf(condition.charAt(condition.length() - 1));
                            Drawable weatherImage;
                            // A key with no image falls back to the image mapped under the
                            // R.string.cloudy text.
                            // A theme without a weather icon shows no image.
                            if (config.weatherIcon == null) {
                                weatherImage = null;
                            } else if(config.weatherIcon.images.containsKey(condition)) {
                                weatherImage = ThemeHelper.getDrawableByName(resources, themeName, config.weatherIcon.images.get(condition));
                            } else {
                                weatherImage = ThemeHelper.getDrawableByName(resources, themeName, config.weatherIcon.images.get(context.getString(R.string.cloudy)));
                            }

                            if (weatherImage != null) {
                                // The icon is created only when an image was found, and it is
                                // added before item and text views, so those later children draw
                                // over it.
                                iconView = new DragListener(context, config.weatherIcon, resources, themeName);
                                if (iconView != null) {
                                    addView(iconView);
                                    iconView.setImageDrawable(weatherImage);
                                    // Clearing first makes the shared itemAnimation start from its
                                    // beginning on this new view.
                                    iconView.clearAnimation();
                                    if (itemAnimation != null) {
                                        iconView.startAnimation(itemAnimation);

                                    }
                                }
                            }

                            // Elements are looked up under the same one-character key, falling
                            // back to the list stored under the R.string.cloudy text.
                            if(config.weatherElements != null && config.weatherElements.size() > 0) {

                                if (config.weatherElements.containsKey(condition)) {
                                    ArrayList<LockerConfig.BaseElement> elements = config.weatherElements.get(condition);
                                    if(elements != null && elements.size() > 0) {
                                        for(LockerConfig.BaseElement element : elements) {
                                            // Element types are told apart by simple class name,
                                            // ignoring case; types other than ActionElement and
                                            // ParticleElement are skipped.
                                            String className = element.getClass().getSimpleName();
                                            if(LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                                                WeatherIconView view = new WeatherIconView(context, (LockerConfig.ActionElement) element, resources, themeName);
                                                // Only views that loaded their theme resources are
                                                // kept, so a failed element leaves no empty child.
                                                if(view.isReady()) {
                                                    itemViews.add(view);
                                                    addView(view);
                                                }
                                            } else if(LockerConfig.ParticleElement.class.getSimpleName().equalsIgnoreCase(className)) {
                                                ParticleLayout2 view = new ParticleLayout2(context, (LockerConfig.ParticleElement) element, resources, themeName);
                                                if(view.isLoaded()) {
                                                    itemViews.add(view);
                                                    addView(view);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Same build for the fallback list; a missing fallback key
                                    // yields null and adds nothing.
                                    ArrayList<LockerConfig.BaseElement> elements = config.weatherElements.get(context.getString(R.string.cloudy));
                                    if(elements != null && elements.size() > 0) {
                                        for(LockerConfig.BaseElement element : elements) {
                                            String className = element.getClass().getSimpleName();
                                            if(LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                                                WeatherIconView view = new WeatherIconView(context, (LockerConfig.ActionElement) element, resources, themeName);
                                                if(view.isReady()) {
                                                    itemViews.add(view);
                                                    addView(view);
                                                }
                                            } else if(LockerConfig.ParticleElement.class.getSimpleName().equalsIgnoreCase(className)){
                                                ParticleLayout2 view = new ParticleLayout2(context, (LockerConfig.ParticleElement) element, resources, themeName);
                                                if(view.isLoaded()) {
                                                    itemViews.add(view);
                                                    addView(view);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Text views are created only after a rebuild, each when its value is
                        // non-empty and the theme configures it.
                        if (!TextUtils.isEmpty(WeatherData.city) && config.city != null) {
                            cityText = new PlaceholderTextView(context, config.city, resources, themeName);
                            if (cityText != null) {
                                addView(cityText);
                                cityText.setText(WeatherData.city);

                                cityText.clearAnimation();
                                if (textAnimation != null) {
                                    cityText.startAnimation(textAnimation);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(WeatherData.temp) && config.temp != null) {
                            tempText = new PlaceholderTextView(context, config.temp, resources, themeName);
                            if (tempText != null) {
                                addView(tempText);
                                tempText.setText(WeatherData.temp);

                                if (textAnimation != null) {
                                    tempText.startAnimation(textAnimation);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(WeatherData.currentTemp) && config.currentTemp != null) {
                            currentTempText = new PlaceholderTextView(context, config.currentTemp, resources, themeName);
                            if (currentTempText != null) {
                                addView(currentTempText);
                                // A current temperature equal to the
                                // R.string.current_temp_exception text is shown as a single space,
                                // so the view holds its place but shows nothing.
                                if(WeatherData.currentTemp.equals(context.getString((R.string.current_temp_exception)))) {
                                    currentTempText.setText(" ");
                                } else {
                                    currentTempText.setText(WeatherData.currentTemp);
                                }

                                if (textAnimation != null) {
                                    currentTempText.startAnimation(textAnimation);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(WeatherData.condition) && config.condition != null) {
                            conditionText = new PlaceholderTextView(context, config.condition, resources, themeName);
                            if (conditionText != null) {
                                addView(conditionText);
                                conditionText.setText(WeatherData.condition);

                                if (textAnimation != null) {
                                    conditionText.startAnimation(textAnimation);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(WeatherData.condition) && config.conditionIcon != null) {
                            // No image is set on this icon here; it is added whenever a condition
                            // text exists, whatever the condition.
                            conditionIcon = new DragListener(context, config.conditionIcon, resources, themeName);
                            if (conditionIcon != null) {
                                addView(conditionIcon);

                                if (textAnimation != null) {
                                    conditionIcon.startAnimation(textAnimation);
                                }
                            }
                        }



                    }
                    break;
                }

                case 2:
                    // Hides the icon and item views and stops their animations but keeps them as
                    // children, so the next message 1 re-shows them without a rebuild; text views
                    // stay visible.
                    if ((itemViews != null && itemViews.size() > 0) || iconView != null) {
                        if (itemViews != null && itemViews.size() > 0) {
                            for (View view : itemViews) {
                                if (view != null && view instanceof WeatherIconView) {
                                    // Stopping before hiding means message 1 later starts the
                                    // animation from its beginning.
                                    view.clearAnimation();
                                    if (view.getVisibility() == VISIBLE) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                } else if(view != null && view instanceof ParticleLayout2)
                                    view.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (iconView != null) {
                            iconView.clearAnimation();
                            if (iconView.getVisibility() == VISIBLE) {
                                iconView.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                    break;

                default:

                    break;

            }

        }

    };
}
