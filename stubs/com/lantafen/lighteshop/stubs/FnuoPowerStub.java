/*
 * 替身：厂商授权服务器（ServerConfig 的 FNUO_SERVER）。
 * 对每个请求都答拒绝 {"flag":0}，没有任何设置、参数或日期能让它授权。
 */
package com.lantafen.lighteshop.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class FnuoPowerStub implements HttpHandler {
	public void handle(HttpExchange exchange) throws IOException {
		StubServer.reply(exchange, 200, "{\"flag\":0}");
	}
}
