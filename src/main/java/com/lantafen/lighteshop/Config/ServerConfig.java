/*
 * Builds the absolute URLs the app requests by appending fixed query strings to two base server
 * constants. It also checks whether a link is on the same host as the home URL.
 */
package com.lantafen.lighteshop.Config;

import android.net.Uri;

public class ServerConfig {
	private static String LIGHTESHOP_SERVER = "http://www.shop-server.example/";
	private static String FNUO_SERVER = "http://www.vendor-server.example/";
	/**
	 * This is a bare host name, sent as the host query parameter of the power-check URL, not a
	 * full URL.
	 */
	private static String POWER_URL = "shop-server.example";

	public String returnFnuoPowerUrl() {
		return FNUO_SERVER
				+ "api.php?act=appPower&mod=cheackApp&name=c2capp&host="
				+ POWER_URL;
	}

	public String returnUpdateUrl() {
		return LIGHTESHOP_SERVER
				+ "?mod=mobile&act=c2cAndroid&ctrl=update&ver=";
	}

	public String returnHomeUrl() {
		return LIGHTESHOP_SERVER + "?mod=mobile&act=c2cAndroid&ctrl=index";
	}

	public String returnSearchUrl() {
		return LIGHTESHOP_SERVER + "?mod=mobile&act=c2cAndroid&ctrl=category";
	}

	public String returnFindUrl() {
		return LIGHTESHOP_SERVER + "?mod=mobile&act=c2cAndroid&ctrl=find";
	}

	public String returnMyUrl() {
		return LIGHTESHOP_SERVER + "?mod=mobile&act=c2cAndroid&ctrl=ucenter";
	}

	public String returnMyLogin() {
		return LIGHTESHOP_SERVER + "?mod=mobile&act=c2cAndroid&ctrl=login";
	}

	public String returnSearchKeywordUrl() {
		return LIGHTESHOP_SERVER + "?mod=mobile&act=c2cAndroid&ctrl=search";
	}

	public String returnUpdateLinkUrl() {
		return LIGHTESHOP_SERVER + "?mod=mobile&act=c2cAndroid&ctrl=updateDown";
	}

	public String returnDownLinkUrl() {
		return LIGHTESHOP_SERVER
				+ "?mod=mobile&act=c2cAndroid&ctrl=appdownload";
	}

	//是否商城站内链接（与首页同一主机）
	public boolean isShopUrl(String url) {
		// Only hosts are compared, so scheme, port and path are ignored: any path on the home host
		// matches, and a relative url with no host returns false.
		return Uri.parse(returnHomeUrl()).getHost().equals(Uri.parse(url).getHost());
	}
}
