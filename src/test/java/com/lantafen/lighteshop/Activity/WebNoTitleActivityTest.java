/*
 * Starts WebNoTitleActivity with only a "urlVal" address and checks its toolbar: back, forward,
 * refresh and close views act on the WebView, and the bridge's openShare and closeShare swap the
 * refresh view for the share view. The shadow WebView's history, filled by pushEntryToHistory, is
 * what webBack and webNext move through.
 */
package com.lantafen.lighteshop.Activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lantafen.lighteshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebNoTitleActivityTest {
	private static final String URL = "http://www.shop-server.example/?mod=mobile&act=c2cAndroid&ctrl=index";

	private static WebNoTitleActivity start() {
		Intent intent = new Intent().putExtra("urlVal", URL);
		return Robolectric.buildActivity(WebNoTitleActivity.class, intent).setup().get();
	}

	private static WebView web(WebNoTitleActivity activity) {
		return (WebView) activity.findViewById(R.id.main_web);
	}

	@Test
	public void loadsPageAndSwapsRefreshForShare() {
		WebNoTitleActivity activity = start();
		assertEquals(URL, shadowOf(web(activity)).getLastLoadedUrl());
		WebNoTitleActivity.androidJs bridge =
				(WebNoTitleActivity.androidJs) shadowOf(web(activity)).getJavascriptInterface("c2cAndroidJs");
		View refresh = activity.findViewById(R.id.webRep), share = activity.findViewById(R.id.webShare);
		// Unlike WebActivity, openShare here is expected to hide webRep rather than webBack.
		bridge.openShare("首页", URL);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, refresh.getVisibility());
		assertEquals(View.VISIBLE, share.getVisibility());
		bridge.closeShare();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(View.GONE, share.getVisibility());
	}

	@Test
	public void barGoesBackForwardRefreshesAndCloses() {
		WebNoTitleActivity activity = start();
		// After two entries the current page is "&page=2", so back should land on URL and forward
		// should return to "&page=2".
		shadowOf(web(activity)).pushEntryToHistory(URL);
		shadowOf(web(activity)).pushEntryToHistory(URL + "&page=2");
		activity.findViewById(R.id.webBack).performClick();
		assertEquals(URL, web(activity).getUrl());
		activity.findViewById(R.id.webNext).performClick();
		assertEquals(URL + "&page=2", web(activity).getUrl());
		// Refresh is expected both to clear the cache and to reload exactly once.
		activity.findViewById(R.id.webRep).performClick();
		assertTrue(shadowOf(web(activity)).wasClearCacheCalled());
		assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
		activity.findViewById(R.id.webClose).performClick();
		assertTrue(activity.isFinishing());
	}
}
