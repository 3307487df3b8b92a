/*
 * Checks HttpConn's GET and POST against StubServer with newest version 1.1: update queries return
 * the stub's reply text, while a null address or a 404 answer gives null. The server is stopped in
 * finally, so its port is freed even when an assertion fails.
 */
package com.lantafen.lighteshop.Comm;

import com.lantafen.lighteshop.Config.ServerConfig;
import com.lantafen.lighteshop.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HttpConnTest {
	@Test
	public void getAndPostReturnTheReplyOrNull() throws Exception {
		HttpServer server = StubServer.start("1.1");
		try {
			HttpConn conn = new HttpConn();
			ServerConfig config = new ServerConfig();
			assertEquals("FNUOAPPANDROIDUPDATETRUE", conn.executeHttpGet(config.returnUpdateUrl() + "1.0"));
			assertEquals("FNUOAPPANDROIDUPDATEFALSE", conn.executeHttpPost(config.returnUpdateUrl() + "1.1", "ver=1.1"));
			assertNull(conn.executeHttpGet(null));
			assertNull(conn.executeHttpPost(null, "ver=1.1"));
			// 商城替代只答更新检查，其他地址答 404：请求失败
			assertNull(conn.executeHttpGet(config.returnHomeUrl()));
			assertNull(conn.executeHttpPost(config.returnHomeUrl(), "ver=1.1"));
		} finally {
			server.stop(0);
		}
	}
}
