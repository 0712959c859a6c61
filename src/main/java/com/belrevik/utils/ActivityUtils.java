/*
 * Keeps a static stack of Activities that callers add and remove; remove drops the first equal
 * entry wherever it sits, not only the top.
 */
package com.belrevik.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的 Activity 栈
 */
public class ActivityUtils {

	private static final Stack<Activity> activities = new Stack<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
