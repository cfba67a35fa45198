package com.ralmerex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities. The base activities add themselves when created and leave when
 * destroyed.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * Finishes every open activity that is not of the given class.
	 */
	public void finishAllExcept(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass() != cls) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}

	/**
	 * Finishes the activities above the newest one of the given class, which comes to the top.
	 */
	public void goToActivity(Class<?> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass() == cls) {
				for (Activity above : new ArrayList<Activity>(activities.subList(i + 1, activities.size()))) {
					above.finish();
					activities.remove(above);
				}
				return;
			}
		}
	}

	public void exitApp() {
		finishAll();
	}
}
