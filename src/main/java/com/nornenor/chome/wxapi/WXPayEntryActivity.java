/*
 * Declares an activity that inherits all of its behavior from BaseActivity.
 */
package com.nornenor.chome.wxapi;

import com.nornenor.chome.BaseActivity;

public class WXPayEntryActivity  extends BaseActivity {}
