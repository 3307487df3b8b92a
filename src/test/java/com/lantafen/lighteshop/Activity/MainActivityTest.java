/*
 * Starts MainActivity under Robolectric and walks the tab tags in order, checking for each which
 * activity its content intent targets and which address it carries in "urlVal".
 */
package com.lantafen.lighteshop.Activity;

import android.content.Intent;
import android.widget.TabHost;

import com.lantafen.lighteshop.Config.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void holdsTheFourSections() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost tabHost = shadowOf(main.getTabHost());
		ServerConfig config = new ServerConfig();
		String[] tags = {"home", "search", "find", "my"};
		// The fourth entry is null because the "my" tab intent has no "urlVal" extra, and
		// getStringExtra returns null for a missing key.
		String[] urls = {config.returnHomeUrl(), config.returnSearchUrl(), config.returnFindUrl(), null};
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = tabHost.getSpecByTag(tags[i]);
			Intent content = shadowOf(spec).getContentAsIntent();
			Class<?> section = i < 3 ? WebNoTitleActivity.class : MyActivity.class;
			assertEquals(section.getName(), content.getComponent().getClassName());
			assertEquals(urls[i], content.getStringExtra("urlVal"));
		}
	}
}
