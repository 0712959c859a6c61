package com.belrevik.app;

import android.app.Application;

import com.belrevik.entity.User;

public class App extends Application {

	private static App application;
	/** 当前登录用户 */
	private User user;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	public static App getApplication() {
		return application;
	}

	/** "_2": Context already has a hidden getUser() */
	public User getUser_2() {
		return user;
	}

	public void setUser_2(User user) {
		this.user = user;
	}
}
