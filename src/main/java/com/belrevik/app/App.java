/*
 * Keeps the running Application in a static field set in onCreate, and holds the logged-in user in
 * memory; getApplication returns null until onCreate has run.
 */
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

	public User getCurrentUser() {
		return user;
	}

	public void setCurrentUser(User user) {
		this.user = user;
	}
}
