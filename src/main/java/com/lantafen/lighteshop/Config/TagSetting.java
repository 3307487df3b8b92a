/*
 * Returns a fixed string used as the user data tag.
 */
package com.lantafen.lighteshop.Config;

public class TagSetting {
	public String returnUserData() {
		return "FNUO_USER";
	}
}
