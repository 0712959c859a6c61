/*
 * Stores a user's name, ID card number and mobile in the private "user" preferences file and reads
 * them back as a User.
 */
package com.belrevik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevik.entity.User;

/**
 * 登录用户的本地存储
 */
public class SharedPreferencesUtils {

	private final SharedPreferences sp;

	public SharedPreferencesUtils(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public void saveUserInfo(String personName, String idCard, String mobile) {
		sp.edit().putString("personName", personName).putString("userIdcardNumP", idCard)
				.putString("userMobile", mobile).apply();
	}

	/** 没有保存用户时返回 null */
	public User getUserInfo() {
		if (!sp.contains("personName")) {
			return null;
		}
		User user = new User();
		user.setPersonName(sp.getString("personName", null));
		user.setUserIdcardNumP(sp.getString("userIdcardNumP", null));
		user.setUserMobile(sp.getString("userMobile", null));
		return user;
	}

	public void clear() {
		// Removes all three keys, after which getUserInfo returns null.
		sp.edit().clear().apply();
	}
}
