/*
 * Tests the startup screen against StubServer, which each test starts before it runs and stops
 * afterwards; the stub refuses the licence check and compares update checks with version 1.1.
 * Tests wait for the first dialog with awaitDialog, which polls the main looper. The update dialog
 * is then opened directly with updateDialog, and its buttons are clicked.
 */
package com.lantafen.lighteshop.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lantafen.lighteshop.Bean.FnuoCheackPower;
import com.lantafen.lighteshop.Config.ServerConfig;
import com.lantafen.lighteshop.R;
import com.lantafen.lighteshop.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import static com.lantafen.lighteshop.LightEShopStart.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private HttpServer server;

	@Before
	public void startServers() throws Exception {
		// Newest version 1.1; the proxy settings written by start send both ServerConfig hosts to
		// this server.
		server = StubServer.start("1.1");
	}

	@After
	public void stopServers() {
		// stop(0) ends at once; the proxy properties stay set, and the next test's start
		// overwrites them.
		server.stop(0);
	}

	private static void assertDialog(AlertDialog dialog, WelcomeActivity activity, int msg) {
		assertEquals(activity.getText(R.string.point_out), shadowOf(dialog).getTitle());
		assertEquals(activity.getText(msg), shadowOf(dialog).getMessage());
	}

	@Test
	public void refusedLicenceShowsErrorWhoseButtonCloses() throws Exception {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog dialog = awaitDialog();
		assertDialog(dialog, activity, R.string.cheackPowerError);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noAnswerShowsServerError() throws Exception {
		// Port 0 picks a free loopback port; after it is closed nothing listens there, so pointing
		// the proxy at it makes the request fail and the serverError dialog appear.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertDialog(awaitDialog(), activity, R.string.serverError);
	}

	@Test
	public void updateCheckAnswersByVersion() {
		FnuoCheackPower power = new FnuoCheackPower();
		// With the stub's newest version 1.1, asking with 1.0 gives 1 and asking with 1.1 gives 0.
		assertEquals(1, power.cheackUpdate("1.0"));
		assertEquals(0, power.cheackUpdate("1.1"));
	}

	// 授权检查答复之后，才像 handler 收到 99 那样打开更新对话框
	private WelcomeActivity clickUpdateDialog(int button) throws Exception {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		awaitDialog();
		activity.updateDialog();
		// The latest dialog is now the update dialog, because it was shown after the licence
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void updateDialogConfirmOpensDownloadAndCancelOpensMain() throws Exception {
		Intent download = shadowOf(clickUpdateDialog(DialogInterface.BUTTON_POSITIVE)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Confirm is expected to open ACTION_VIEW on ServerConfig's update link and cancel to
		// start MainActivity; each click uses its own fresh activity.
		assertEquals(new ServerConfig().returnUpdateLinkUrl(), download.getDataString());
		Intent main = shadowOf(clickUpdateDialog(DialogInterface.BUTTON_NEGATIVE)).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}
}
