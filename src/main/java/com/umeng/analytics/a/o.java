/*
 * Holds one location sample (longitude, latitude and fix time) and moves it between a Location,
 * JSON and SharedPreferences. The static a(Context, SharedPreferences) runs only when
 * com.umeng.analytics.h.d is true, taking the Location from com.umeng.common.c.h and writing it to
 * preferences only if a(Location, SharedPreferences) finds it newer than the last seen fix. The
 * instance methods write the three fields into a JSONObject, read back whichever keys are present,
 * and report whether any field is non-zero.
 */
package com.umeng.analytics.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public final class o implements g
{
  public double a;
  public double b;
  public long c_3;

  public o()
  {
  }

  /**
   * A null location leaves all three fields at zero, which a() reports as empty.
   */
  public o(Location paramLocation)
  {
    if (paramLocation != null)
    {
      this.a = paramLocation.getLongitude();
      this.b = paramLocation.getLatitude();
      this.c_3 = paramLocation.getTime();
    }
  }

  /**
   * Returns the editor after it has committed, or null when nothing was written, so callers can
   * tell whether a new fix was stored; coordinates are narrowed to float.
   */
  public static SharedPreferences.Editor a(Context paramContext, SharedPreferences paramSharedPreferences)
  {
    SharedPreferences.Editor localEditor = null;
    if (com.umeng.analytics.h.d)
    {
      Location localLocation = com.umeng.common.c.h(paramContext);
      if (a(localLocation, paramSharedPreferences))
      {
        localEditor = paramSharedPreferences.edit();
        localEditor.putFloat("lng", (float)localLocation.getLongitude());
        localEditor.putFloat("lat", (float)localLocation.getLatitude());
        localEditor.putLong("gps_time", localLocation.getTime());
        localEditor.commit();
      }
    }
    return localEditor;
  }

  // True when the fix is newer than the last recorded one; the new time is stored.
  static boolean a(Location paramLocation, SharedPreferences paramSharedPreferences)
  {
    boolean bool = false;
    if (paramLocation != null)
    {
      long l = paramLocation.getTime();
      // The stored time defaults to 0, so the first fix with a positive time counts as new; equal
      // or older times are rejected, e.g. stored 5000 and fix 5000 returns false.
      if (l > paramSharedPreferences.getLong("last_gps_change_time", 0L))
      {
        paramSharedPreferences.edit().putLong("last_gps_change_time", l).commit();
        bool = true;
      }
    }
    return bool;
  }

  @Override
  public final void a(JSONObject paramJSONObject)
    throws Exception
  {
    paramJSONObject.put("lng", this.a);
    paramJSONObject.put("lat", this.b);
    paramJSONObject.put("gps_time", this.c_3);
  }

  /**
   * Missing keys keep the current values, so a partial object updates only what it carries; a null
   * object changes nothing.
   */
  public final void b(JSONObject paramJSONObject)
    throws JSONException
  {
    if (paramJSONObject != null)
    {
      if (paramJSONObject.has("lng"))
        this.a = paramJSONObject.getDouble("lng");
      if (paramJSONObject.has("lat"))
        this.b = paramJSONObject.getDouble("lat");
      if (paramJSONObject.has("gps_time"))
        this.c_3 = paramJSONObject.getLong("gps_time");
    }
  }

  @Override
  public final boolean a()
  {
    // A fix at exactly 0,0 with time 0 is treated as empty.
    return (this.a != 0.0D) || (this.b != 0.0D) || (this.c_3 != 0L);
  }
}
