/*
 * Queries two server endpoints built by ServerConfig through HttpConn's blocking GET. Each reply
 * becomes an int status: a flag read from a JSON reply, and a 0/1 update answer read from a
 * plain-text reply.
 */
package com.lantafen.lighteshop.Bean;

import com.lantafen.lighteshop.Comm.HttpConn;
import com.lantafen.lighteshop.Config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FnuoCheackPower {
	/**
	 * @return 无响应时为3，解析失败时为2，否则为返回的flag
	 */
	public int doing() {
		ServerConfig serverConfig = new ServerConfig();
		String powerUrl = serverConfig.returnFnuoPowerUrl();
		HttpConn httpConn = new HttpConn();
		String json = httpConn.executeHttpGet(powerUrl);
		if (json == null) {
			return 3;
		} else {
			try {
				JSONTokener jsonParser = new JSONTokener(json);
				// Malformed JSON or a missing flag key throws JSONException, which yields 2.
				JSONObject person = (JSONObject) jsonParser.nextValue();
				return person.getInt("flag");
			} catch (JSONException ex) {
				return 2;
			}
		}
	}

	/**
	 * @param ver
	 * @return 0:否 1:是
	 */
	public int cheackUpdate(String ver) {
		ServerConfig serverConfig = new ServerConfig();
		String updateUrl = serverConfig.returnUpdateUrl() + ver;
		HttpConn httpConn = new HttpConn();
		String res = httpConn.executeHttpGet(updateUrl);
		if (res == null) {
			return 0;
		} else if (res != "" && res.contains("FNUOAPPANDROIDUPDATETRUE")) {
			return 1;
		} else {
			return 0;
		}
	}
}
