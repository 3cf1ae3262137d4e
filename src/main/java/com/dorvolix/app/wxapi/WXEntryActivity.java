/*
 * Inherits all WeChat callback handling from the other package's entry screen.
 */
package com.dorvolix.app.wxapi;

public class WXEntryActivity extends com.jalmetia.www.wxapi.WXEntryActivity {
}
