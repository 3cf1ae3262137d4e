/*
 * Inherits all WeChat payment callback handling from the other package's payment screen.
 */
package com.dorvolix.app.wxapi;

public class WXPayEntryActivity extends com.jalmetia.www.wxapi.WXPayEntryActivity {
}
