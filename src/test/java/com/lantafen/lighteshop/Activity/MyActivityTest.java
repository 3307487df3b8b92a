/*
 * Drives MyActivity under Robolectric through its WebView: the object registered as "c2cAndroidJs"
 * (bridge) stands in for calls from page script, and the shadow WebView records the last loaded
 * address. A login set through the bridge is expected to outlive the activity, since a fresh
 * start() afterwards opens the member page. Tests idle the main looper after bridge calls that
 * change the screen, before checking it.
 */
package com.lantafen.lighteshop.Activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantafen.lighteshop.Config.ServerConfig;
import com.lantafen.lighteshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	private final ServerConfig config = new ServerConfig();

	private static MyActivity start() {
		return Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	/**
	 * Fetches the object the activity registered on its WebView under "c2cAndroidJs"; the cast
	 * fails if an object of another type is registered there.
	 */
	private static MyActivity.changeView bridge(MyActivity activity) {
		return (MyActivity.changeView) shadowOf(web(activity)).getJavascriptInterface("c2cAndroidJs");
	}

	private static WebView web(MyActivity activity) {
		return (WebView) activity.findViewById(R.id.SearchWeb);
	}

	private static CharSequence title(MyActivity activity) {
		return ((TextView) activity.findViewById(R.id.WebTitleTxt)).getText();
	}

	/**
	 * The guest state is the R.string.my_login title with the WebView last pointed at
	 * ServerConfig's login address.
	 */
	private void assertLoginPage(MyActivity activity) {
		assertEquals(activity.getText(R.string.my_login), title(activity));
		assertEquals(config.returnMyLogin(), shadowOf(web(activity)).getLastLoadedUrl());
	}

	@Test
	public void logsInReadsAndLogsOut() {
		MyActivity guest = start();
		assertLoginPage(guest);
		// Logs in from one instance; the next start() is expected to show the stored display name
		// as title, so the login must be kept beyond this activity.
		bridge(guest).setUser("tom", "secret", "汤姆");

		MyActivity member = start();
		assertEquals("汤姆", title(member).toString());
		// The member address is ServerConfig's member URL plus "&username=…&pwd=…", and getUser
		// and sign are both expected to return that same suffix.
		assertEquals(config.returnMyUrl() + "&username=tom&pwd=secret", shadowOf(web(member)).getLastLoadedUrl());
		assertEquals("&username=tom&pwd=secret", bridge(member).getUser());
		assertEquals("&username=tom&pwd=secret", bridge(member).sign());

		bridge(member).outUser();
		// The logout's view changes are expected only after queued main-thread work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertLoginPage(member);
		// After logout both getters are expected to give the empty string, not null.
		assertEquals("", bridge(member).getUser());
		assertEquals("", bridge(member).sign());
	}

	@Test
	public void loginIsEncodedInTheQuery() {
		// Example: "a&b" becomes a%26b and "p#1 2" becomes p%231%202 (space as %20, not +), so
		// these characters cannot split or cut off the query.
		bridge(start()).setUser("a&b", "p#1 2", "A");
		MyActivity member = start();
		assertEquals(config.returnMyUrl() + "&username=a%26b&pwd=p%231%202", shadowOf(web(member)).getLastLoadedUrl());
		assertEquals("&username=a%26b&pwd=p%231%202", bridge(member).getUser());
		assertEquals("&username=a%26b&pwd=p%231%202", bridge(member).sign());
	}

	@Test
	public void foreignLinkOpensInBrowserWindowShopLinkInPlace() {
		MyActivity activity = start();
		WebViewClient client = shadowOf(web(activity)).getWebViewClient();
		// An address from another host is expected to start WebNoTitleActivity with that address
		// while this WebView stays on the login page; the member address loads in place.
		client.shouldOverrideUrlLoading(web(activity), "http://other.example/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebNoTitleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://other.example/page", intent.getStringExtra("urlVal"));
		assertEquals(config.returnMyLogin(), shadowOf(web(activity)).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web(activity), config.returnMyUrl());
		assertEquals(config.returnMyUrl(), shadowOf(web(activity)).getLastLoadedUrl());
	}

	@Test
	public void backKeyLeavesClosedPageForLoginElseAsksToExit() {
		MyActivity activity = start();
		web(activity).loadUrl(config.returnMyUrl());
		// closeShow(1) is expected to show the webClose view, after which back returns to the
		// login page instead of asking to exit.
		bridge(activity).closeShow(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webClose).getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertLoginPage(activity);

		MyActivity top = start();
		// On a fresh instance with no closeShow call, back is expected to open the dialog whose
		// message is R.string.out_sys.
		top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(top.getText(R.string.out_sys), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void openNewWindowsStartsPageWindow() {
		MyActivity activity = start();
		bridge(activity).openNewWindows("订单", "http://www.shop-server.example/order");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("订单", intent.getStringExtra("titleVal"));
		assertEquals("http://www.shop-server.example/order", intent.getStringExtra("urlVal"));
	}

	@Test
	public void menuAboutShowsCopyright() {
		MyActivity activity = start();
		shadowOf(activity).clickMenuItem(2);
		assertEquals(activity.getText(R.string.copyright) + "\n" + activity.getText(R.string.copyright_web),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
