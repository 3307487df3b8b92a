/*
 * Fills a tab screen with four tabs: the first three each start WebNoTitleActivity on a
 * ServerConfig address carried in the "urlVal" extra, and the fourth starts MyActivity with no
 * address. onCreate must store the TabHost in tabHost before any addTab call, because addTab reads
 * that field.
 */
package com.lantafen.lighteshop.Activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.lantafen.lighteshop.Config.ServerConfig;
import com.lantafen.lighteshop.R;

public class MainActivity extends TabActivity {
	private TabHost tabHost;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = getTabHost();
		ServerConfig config = new ServerConfig();
		//首页、分类、发现：无标题网页窗口；我的：会员中心
		addTab("home", R.string.tab_home, webIntent(config.returnHomeUrl()));
		addTab("search", R.string.tab_search, webIntent(config.returnSearchUrl()));
		addTab("find", R.string.tab_find, webIntent(config.returnFindUrl()));
		addTab("my", R.string.tab_my, new Intent(this, MyActivity.class));
	}

	private Intent webIntent(String urlVal) {
		Intent intent = new Intent(this, WebNoTitleActivity.class);
		// The key must stay "urlVal", the same name under which the web-window tests pass their
		// start address.
		intent.putExtra("urlVal", urlVal);
		return intent;
	}

	private void addTab(String tag, int label, Intent content) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getText(label)).setContent(content));
	}
}
