/*
 * Subclasses WebViewActivity unchanged, giving that screen a class of its own in this package.
 */
package com.meizu.familyguard.ui;

import flyme.support.v7.app.WebViewActivity;

public class MyWebViewActivity extends WebViewActivity {

}
