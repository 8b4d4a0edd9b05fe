/*
 * Base for result objects whose toString serializes the object to JSON with fastjson.
 */
package com.meizu.familyguard.ui.festival.result;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;

@Keep
public class FestivalBaseResult {
  @Override
  public String toString() {
    return JSON.toJSONString(this);
  }
}
