/*
 * Wraps a JSONObject, stored as given, and returns the same reference from a().
 */
package com.umeng.fb.a;

import com.umeng.common.net.m;

import org.json.JSONObject;

public final class c extends m
{
  private JSONObject a;

  public c(JSONObject paramJSONObject)
  {
    this.a = paramJSONObject;
  }

  public final JSONObject a()
  {
    return this.a;
  }
}
