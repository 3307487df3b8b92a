/*
 * 替代：商城服务器（ServerConfig 的 LIGHTESHOP_SERVER），只有更新检查
 * ?mod=mobile&act=c2cAndroid&ctrl=update&ver=…。启动时给出最新版本号，按点分数字与 ver 比较，
 * 最新版本更新时答 FNUOAPPANDROIDUPDATETRUE。不提供网页（Robolectric 的 WebView 不取页面）。
 */
package com.lantafen.lighteshop.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ShopServerStub implements HttpHandler {
	private final String newest;

	public ShopServerStub(String newest) {
		this.newest = newest;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String ver = null;
		boolean update = false;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			update |= pair.equals("ctrl=update");
			if (pair.startsWith("ver=")) {
				ver = pair.substring(4);
			}
		}
		if (!update) {
			StubServer.reply(exchange, 404, "");
		} else if (ver != null && newer(newest, ver)) {
			StubServer.reply(exchange, 200, "FNUOAPPANDROIDUPDATETRUE");
		} else {
			StubServer.reply(exchange, 200, "FNUOAPPANDROIDUPDATEFALSE");
		}
	}

	// a 是否比 b 新：逐段按数字比较，缺的段和非数字段当作 0
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
