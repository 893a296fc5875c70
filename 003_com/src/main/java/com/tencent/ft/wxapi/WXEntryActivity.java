/*
 * An empty subclass that takes all its behaviour from BaseWXEntryActivity.
 */
package com.tencent.ft.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

}
