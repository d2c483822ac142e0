/*
 * Carries a string, a JSON payload and a second string, passing that second string to the base
 * class l and also keeping it in f.
 */
package com.umeng.fb.a;

import com.umeng.common.net.l;

import org.json.JSONObject;

public final class b extends l
{
  public String d;
  public JSONObject e;
  public String f;

  public b(String paramString1, JSONObject paramJSONObject, String paramString2)
  {
    super(paramString2);
    this.d = paramString1;
    this.e = paramJSONObject;
    this.f = paramString2;
  }
}
