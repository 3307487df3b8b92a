/*
 * Exercises WebActivity, started with a "urlVal" address and a "titleVal" title, through the
 * "c2cAndroidJs" bridge, its WebViewClient and the back key. Bridge calls that touch views are
 * checked only after the main looper is idled. Stored values such as the likes list are expected
 * to survive into a new start().
 */
package com.lantafen.lighteshop.Activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantafen.lighteshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * One address serves as start page, first history entry and base for "&page=2", the second
	 * entry and in-place load.
	 */
	private static final String URL = "http://www.shop-server.example/?mod=mobile&act=c2cAndroid&ctrl=goods";

	private static WebActivity start() {
		Intent intent = new Intent().putExtra("urlVal", URL).putExtra("titleVal", "商品");
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static WebView web(WebActivity activity) {
		return (WebView) activity.findViewById(R.id.main_web);
	}

	private static WebActivity.androidJs bridge(WebActivity activity) {
		return (WebActivity.androidJs) shadowOf(web(activity)).getJavascriptInterface("c2cAndroidJs");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadsPageUnderTitleAndKeepsLikes() {
		WebActivity activity = start();
		TextView title = (TextView) activity.findViewById(R.id.WebTitleTxt);
		assertEquals("商品", title.getText().toString());
		assertEquals(URL, shadowOf(web(activity)).getLastLoadedUrl());
		bridge(activity).changeTitle("购物车");
		idle();
		assertEquals("购物车", title.getText().toString());
		bridge(activity).setUserLike("12,34");
		// getUserLike is read on a second instance, so the value from setUserLike must persist
		// beyond the first.
		assertEquals("12,34", bridge(start()).getUserLike());
	}

	@Test
	public void foreignLinkOpensInBrowserWindowAndLoginIsEncoded() {
		WebActivity activity = start();
		WebViewClient client = shadowOf(web(activity)).getWebViewClient();
		// An address from another host is expected to start WebNoTitleActivity with that address
		// while this view keeps URL; URL + "&page=2" is expected to load here.
		client.shouldOverrideUrlLoading(web(activity), "http://other.example/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebNoTitleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://other.example/page", intent.getStringExtra("urlVal"));
		assertEquals(URL, shadowOf(web(activity)).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web(activity), URL + "&page=2");
		assertEquals(URL + "&page=2", shadowOf(web(activity)).getLastLoadedUrl());
		// Same encoding as in MyActivity: & becomes %26, # becomes %23 and a space becomes %20.
		bridge(activity).setUser("a&b", "p#1 2", "A");
		assertEquals("&username=a%26b&pwd=p%231%202", bridge(activity).getUser());
	}

	@Test
	public void openShareSwapsBackForShareThatSendsThePage() {
		WebActivity activity = start();
		View back = activity.findViewById(R.id.webBack), share = activity.findViewById(R.id.webShare);
		// openShare is expected to hide webBack and show webShare; a click on share then sends
		// ACTION_SEND whose text is title + R.string.share_one + address.
		bridge(activity).openShare("好货", URL);
		idle();
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("好货" + activity.getText(R.string.share_one) + URL, sent.getStringExtra(Intent.EXTRA_TEXT));
		// closeShare is expected to undo the swap: back visible, share gone.
		bridge(activity).closeShare();
		idle();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.GONE, share.getVisibility());
	}

	@Test
	public void closeWindowsShowsTipAndCloses() {
		WebActivity activity = start();
		// closeWindows is expected to toast its argument and then finish the activity.
		bridge(activity).closeWindows("已保存");
		idle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyGoesBackUntilCloseBack() {
		WebActivity activity = start();
		// With two entries the view can go back, so the first press is expected to call goBack
		// once rather than finish.
		shadowOf(web(activity)).pushEntryToHistory(URL);
		shadowOf(web(activity)).pushEntryToHistory(URL + "&page=2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// History is refilled; after closeBack the next press is expected to finish without a
		// further goBack, so the count stays at 1.
		shadowOf(web(activity)).pushEntryToHistory(URL + "&page=2");
		bridge(activity).closeBack();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadErrorShowsServerError() {
		WebActivity activity = start();
		// A load error with code -2 and an empty description is expected to raise the dialog whose
		// message is R.string.serverError.
		shadowOf(web(activity)).getWebViewClient().onReceivedError(web(activity), -2, "", URL);
		assertEquals(activity.getText(R.string.serverError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
