/*
 * Keeps a background service running that reacts to screen and lock broadcasts by turning off the
 * system keyguard and launching a lock screen for the chosen theme package. The screen receiver
 * first checks whether unlocking is enabled. It then picks the theme package, preferring a
 * one-shot value left in system settings over the saved one. startLockScreen either launches a
 * fixed external activity for that package or loads its definition into the static currentLockView
 * and currentPackageName, which act as a cache so a theme is reloaded only when the package
 * changes. When loading or launching fails, the keyguard is re-enabled.
 */
package com.eltelin.lockmarket;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;
import com.eltelin.lockmarket.util.KeyguardController;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;
import com.eltelin.sidemenu.SideMenuScreenOffReceiver;

public class LockerDaemonService extends Service
{
  /**
   * Parsed definition of the active theme; it stays null until startLockScreen loads one, and a
   * null value there makes it give up and restore the keyguard.
   */
  public static LockerConfig currentLockView = null;
  /**
   * Registered in onCreate for SCREEN_OFF only, alongside screenReceiver.
   */
  private BroadcastReceiver sideMenuReceiver = new SideMenuScreenOffReceiver();
  private BroadcastReceiver screenReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      String str = paramIntent.getAction();
      boolean bool = UnlockSettings.isUnlockEnabled(LockerDaemonService.this);
      // A non-empty value under this system setting overrides the saved theme: it is stored,
      // unlocking is forced on, and the setting is cleared so it is consumed only once.
      String input = Settings.System.getString(LockerDaemonService.this.getContentResolver(), "eltelin_package_name");
      if (!TextUtils.isEmpty(input))
      {
        ThemeHelper.savePackageName(paramContext, input);
        UnlockSettings.setUnlockEnabled(paramContext, true);
        Settings.System.putString(LockerDaemonService.this.getContentResolver(), "eltelin_package_name", null);
        bool = true;
      }
      else
      {
        input = ThemeHelper.loadPackageName(paramContext);
      }
      // With unlocking off, every action just restores the system keyguard and nothing is
      // launched.
      if (!bool)
      {
        KeyguardController.getInstance(paramContext).reenableKeyguard(true);
      }
      else if ((!str.equals("android.intent.action.SCREEN_OFF")) && (!str.equals("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED")) && (!str.equals("android.app.action.RESTART_LOCK_SCREEN")))
      {
        // Reached for the two remaining actions; GET_EXTERNAL_PACKAGENAME only stores a non-empty
        // packageName extra and launches nothing.
        if (str.equals("android.app.action.GET_EXTERNAL_PACKAGENAME"))
        {
          String str1 = paramIntent.getStringExtra("packageName");
          if ((str1 != null) && (!"".equals(str1)))
            ThemeHelper.savePackageName(paramContext, str1);
        }
        else if ((str.equals("android.intent.action.SCREEN_ON")) && (YLLockScreenActivity.getInstance() == null))
        {
          // SCREEN_ON launches only when no lock screen activity instance exists, so one already
          // showing is not started again.
          try
          {
            KeyguardController.getInstance(paramContext).disableKeyguard(true);
            LockerDaemonService.this.startLockScreen(paramContext, input);
          }
          catch (Exception ex)
          {
            // A launch failure puts the system keyguard back in place.
            KeyguardController.getInstance(paramContext).reenableKeyguard(true);
          }
        }
      }
      else
      {
        // SCREEN_OFF, the device policy change and RESTART_LOCK_SCREEN relaunch without checking
        // for an existing instance.
        try
        {
          KeyguardController.getInstance(paramContext).disableKeyguard(true);
          LockerDaemonService.this.startLockScreen(paramContext, input);
        }
        catch (Exception localException)
        {
          KeyguardController.getInstance(paramContext).reenableKeyguard(true);
        }
      }
    }
  };
  private final String tag = LockerDaemonService.class.getSimpleName();
  /** The theme package that currentLockView was loaded from. */
  public static String currentPackageName = "";

  // Reads the status bar height through the hidden internal dimen resource.
  private static int getStatusBarHeight()
  {
    // The resource id is read by reflection from the internal dimen class and converted to pixels
    // by the system resources; a failure at any step returns 0.
    int i = 0;
    try
    {
      Class<?> localClass = Class.forName("com.android.internal.R$dimen");
      // The instance only serves as the receiver object for Field.get.
      Object localObject = localClass.newInstance();
      Field localField = localClass.getField("status_bar_height");
      int j = Integer.parseInt(localField.get(localObject).toString());
      i = Resources.getSystem().getDimensionPixelSize(j);
      return i;
    }
    catch (Exception localException)
    {
    }
    return i;
  }

  @Override
  public IBinder onBind(Intent paramIntent)
  {
    // Used only as a started service; returning null means clients cannot bind to it.
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // The status bar height is computed once here and kept in this static field.
    ThemeHelper.currentIndex = getStatusBarHeight();
    startForeground(0, null);
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
    localIntentFilter.addAction("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED");
    localIntentFilter.addAction("android.app.action.RESTART_LOCK_SCREEN");
    localIntentFilter.addAction("android.app.action.GET_EXTERNAL_PACKAGENAME");
    localIntentFilter.addAction("android.intent.action.SCREEN_ON");
    // Highest possible priority, so for ordered broadcasts this receiver is asked before
    // lower-priority ones.
    localIntentFilter.setPriority(2147483647);
    registerReceiver(this.screenReceiver, localIntentFilter);
    registerReceiver(this.sideMenuReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    KeyguardController.getInstance(this).disableKeyguard(false);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Both receivers registered in onCreate are unregistered before the keyguard is restored,
    // since nothing will suppress it after this point.
    unregisterReceiver(this.screenReceiver);
    unregisterReceiver(this.sideMenuReceiver);
    KeyguardController.getInstance(this).reenableKeyguard(false);
    // Restart itself so the lock screen keeps being served.
    Intent localIntent = new Intent(this, LockerDaemonService.class);
    startService(localIntent);
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Only a start whose action extra is BOOT_COMPLETED, with unlocking enabled, shows the lock
    // screen at once; every path returns 1 (START_STICKY), so the system recreates the service
    // after it is killed.
    if (paramIntent != null)
    {
      String str2 = paramIntent.getStringExtra("action");
      if ((str2 != null) && (str2.equals("android.intent.action.BOOT_COMPLETED")) && (UnlockSettings.isUnlockEnabled(this)))
      {
        KeyguardController.getInstance(getApplicationContext()).disableKeyguard(true);
        try
        {
          startLockScreen(getApplicationContext(), ThemeHelper.loadPackageName(this));
          return 1;
        }
        catch (Exception localException)
        {
          KeyguardController.getInstance(getApplicationContext()).reenableKeyguard(true);
          return 1;
        }
      }
    }
    return 1;
  }

  @Override
  public void onTrimMemory(int paramInt)
  {
    super.onTrimMemory(paramInt);
  }

  // Launches the lock screen for the given theme package while no call is active.
  private void startLockScreen(Context paramContext, String paramString)
  {
    // "phone" is the telephony service; during a ringing or active call nothing is launched and
    // the keyguard is left as the caller set it.
    if (((TelephonyManager)getSystemService("phone")).getCallState() == TelephonyManager.CALL_STATE_IDLE)
    {
      Intent localIntent = new Intent();
      // These two theme packages ship their own activity and are started directly by component,
      // with no definition loaded here.
      if (paramString.equalsIgnoreCase("com.eltelin.unlock.waterlocker"))
      {
        localIntent.setComponent(new ComponentName("com.eltelin.unlock.waterlocker", "com.eltelin.unlock.waterlocker.LockScreenActivity"));
        localIntent.setAction("com.eltelin.locker.theme");
        localIntent.addCategory("android.intent.category.INFO");
      }
      else if (paramString.equalsIgnoreCase("com.eltelin.unlock.lightunlock"))
      {
        localIntent.setComponent(new ComponentName("com.eltelin.unlock.lightunlock", "com.eltelin.unlock.lightunlock.LockScreenActivity"));
        localIntent.setAction("com.eltelin.locker.theme");
        localIntent.addCategory("android.intent.category.INFO");
      }
      else
      {
        // Any other package uses the cached definition, rebuilt only when the package differs from
        // currentPackageName ignoring case; the cached wallpaper is dropped so the new theme
        // supplies its own.
        if (!currentPackageName.equalsIgnoreCase(paramString))
        {
          BaseDragLayer.cachedWallpaper = null;
          if (!TextUtils.isEmpty(paramString))
            ThemeHelper.cachedResources = ThemeHelper.getResourcesOrNull(getPackageManager(), paramString);
          // An empty package or one whose resources cannot be found falls back to the fixed
          // independent package; only if that also fails does the method give up.
          if (ThemeHelper.cachedResources == null)
          {
            paramString = "com.eltelin.unlock.babaqunaer.independent";
            ThemeHelper.cachedResources = ThemeHelper.getResourcesOrNull(getPackageManager(), "com.eltelin.unlock.babaqunaer.independent");
          }
          if (ThemeHelper.cachedResources == null)
          {
            KeyguardController.getInstance(paramContext).reenableKeyguard(true);
            return;
          }
          currentLockView = ThemeHelper.loadDefinition(ThemeHelper.cachedResources, this);
          // Recorded even when loadDefinition returned null, so a later call for the same package
          // skips reloading and stops at the null check below.
          currentPackageName = paramString;
        }
        if (currentLockView == null)
        {
          KeyguardController.getInstance(paramContext).reenableKeyguard(true);
          return;
        }
        localIntent.setClass(paramContext, YLLockScreenActivity.class);
      }
      // NEW_TASK is needed because the context here is a receiver's or the service's, not an
      // activity's.
      localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent, 0);
      try
      {
        localPendingIntent.send();
      }
      catch (PendingIntent.CanceledException localCanceledException)
      {
        // A cancelled send restores the keyguard, as no lock screen appeared.
        KeyguardController.getInstance(paramContext).reenableKeyguard(true);
      }
    }
  }
}
