/*
 * Shadows that make TabHost screens run their real tab code under Robolectric, with
 * TabActivityManager replacing LocalActivityManager's activity start. Each tab id maps to one
 * ActivityController that is built on first start. Switching tabs pauses the previous tab and
 * resumes the chosen one. The manager's dispatch calls pass the host's resume and pause on to the
 * current tab only, while destroy stops and destroys every tab started.
 */
package com.telriria.RealtimeTracker;

import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own TabHost and TabActivity shadows keep the tabs in a list and never start the tab
 * activities, and its ActivityThread can't start an embedded activity. With these shadows (named in
 * robolectric.properties) TabHost, its TabSpec and TabActivity run Android's real code, and the
 * LocalActivityManager starts each tab's activity through Robolectric, with the TabActivity as its
 * parent, so MainActivity's tabs hold GenericMapActivity and ChatActivity as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		@RealObject
		private LocalActivityManager realObject;
		/**
		 * Controllers by tab id; an entry stays until dispatchDestroy, so going back to a tab
		 * resumes the same activity instance instead of building a new one.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		/**
		 * Id of the tab started last; it is null until the first startActivity, which is why the
		 * dispatch methods check it.
		 */
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> controller = started.get(id);
			ActivityController<? extends Activity> previous = started.get(currentId);
			if (previous != null && previous != controller) {
				// one tab at a time: the tab left is paused, as Android's single mode does
				previous.pause();
			}
			if (controller == null) {
				controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				// The real manager's mParent field holds the hosting TabActivity, and setting it
				// as the embedded activity's parent lets the tab see the host as its parent, as on
				// a device.
				shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(realObject, "mParent"));
				// A new tab is taken through create, start, postCreate and resume before it is
				// recorded, so it is live when TabHost shows its window.
				controller.create().start().postCreate(null).resume();
				started.put(id, controller);
			} else if (previous != controller) {
				controller.resume();
			}
			currentId = id;
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// An id that was never started gives null rather than a new activity.
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected void dispatchResume() {
			if (currentId != null) {
				started.get(currentId).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (currentId != null) {
				started.get(currentId).pause();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Every tab started is stopped and destroyed, not just the current one; clearing the
			// map makes a later startActivity build fresh controllers.
			for (ActivityController<? extends Activity> c : started.values()) {
				c.stop().destroy();
			}
			started.clear();
		}
	}
}
