/*
 * Holds a manual start run and awaitDialog, the wait that WelcomeActivityTest imports statically.
 */
package com.lantafen.lighteshop;

import android.app.AlertDialog;
import android.os.Looper;

import com.lantafen.lighteshop.Activity.WelcomeActivity;
import com.lantafen.lighteshop.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动：在 Robolectric 中打开 WelcomeActivity（两个服务器由 stubs/ 代替），
 * 等到它的对话框出现，打印标题和内容。不在默认测试中运行。
 */
@RunWith(RobolectricTestRunner.class)
public class LightEShopStart {
	@Test
	public void start() throws Exception {
		StubServer.start("1.0");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog dialog = awaitDialog();
		System.out.println(shadowOf(dialog).getTitle());
		System.out.println(shadowOf(dialog).getMessage());
	}

	// 等后台的授权检查把对话框送到主线程
	public static AlertDialog awaitDialog() throws InterruptedException {
		// Polls at most 200 times, 50 ms apart (about 10 seconds), idling the main looper each
		// time so a posted dialog gets shown; the result is null if none appeared.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
