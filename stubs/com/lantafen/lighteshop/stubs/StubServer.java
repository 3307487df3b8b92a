/*
 * 两个外部服务器的替身共用的 HTTP 服务：绑定 127.0.0.1 的空闲端口，用 JVM 设置
 * http.proxyHost / http.proxyPort 把 ServerConfig 的两个主机指到这里，
 * 再按请求 URL 的主机分给授权替身（FnuoPowerStub）或商城替代（ShopServerStub）。
 */
package com.lantafen.lighteshop.stubs;

import com.lantafen.lighteshop.Config.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

public class StubServer {
	public static HttpServer start(String newestVersion) throws IOException {
		final String fnuoHost = URI.create(new ServerConfig().returnFnuoPowerUrl()).getHost();
		final HttpHandler power = new FnuoPowerStub();
		final HttpHandler shop = new ShopServerStub(newestVersion);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
				(fnuoHost.equals(exchange.getRequestURI().getHost()) ? power : shop).handle(exchange));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
