package com.miviza.wofa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a device, for the start command and the tests: runs the main looper in real
 * time, follows the activities the app starts and finishes (with their results), gives the window
 * focus to the one on top, answers the store's buy flow, delivers pushes, and finds the views on
 * screen.
 */
public final class Host {

	private static final long STEP_MS = 20;

	/** The real time the device's clock was last brought up to. */
	private static long clockTime;

	/** The activity stack, top last. */
	private static final List<Entry> stack = new ArrayList<>();

	/** Intents the app handed to other apps (browser, e-mail chooser, store...). */
	public static final List<Intent> external = new ArrayList<>();

	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		boolean stopped;
		boolean focused;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private Host() {}

	/** A fresh device: no activities or windows, the billing stand-in bound as the store's service. */
	public static void boot() {
		for (View root : windows())
			WindowManagerGlobal.getInstance().removeView(root, true);
		stack.clear();
		external.clear();
		clockTime = 0;
		// Frames come at the pace of the clock, which step() moves: a repeating animation then
		// cannot keep the looper busy forever.
		ShadowChoreographer.setPaused(true);
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				new InAppBillingStandIn(application));
	}

	/** Starts an activity as the launcher or a notification would. */
	public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
		else
			intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
		if (!stack.isEmpty() && !top().stopped)
			top().controller.pause();
		stack.add(new Entry(controller, -1));
		controller.setup();
		return controller.get();
	}

	/** The user leaves the app (the home button): the screen on top pauses and stops. */
	public static void background() {
		top().controller.pause().stop();
		top().stopped = true;
	}

	/**
	 * A push as GCM delivers it: the RECEIVE broadcast to the app's receiver, then the service
	 * that the receiver started handles it. The system's task list names the screen on top.
	 */
	@SuppressWarnings("unchecked")
	public static void push(Bundle extras) throws ClassNotFoundException {
		Application application = RuntimeEnvironment.getApplication();
		if (!stack.isEmpty()) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = current().getComponentName();
			shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
					.setTasks(java.util.Collections.singletonList(task));
		}
		shadowOf(application).clearStartedServices();
		application.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(application.getPackageName()).setPackage(application.getPackageName())
				.putExtras(extras), null);
		Intent[] started = new Intent[1];
		runUntil("the push's service", 2000, () -> (started[0] = shadowOf(application).getNextStartedService()) != null);
		Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(started[0].getComponent().getClassName()),
				started[0]).create().handleIntent().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Activity current() {
		return stack.isEmpty() ? null : top().controller.get();
	}

	private static Entry top() {
		return stack.get(stack.size() - 1);
	}

	/** The user leaves the app for the launcher and comes back to the same screen. */
	public static void leaveAndReturn() {
		top().controller.pause().stop();
		top().controller.restart().resume();
	}

	/** The screen on top is made anew, as on a rotation: its state is saved and handed to the new one. */
	public static void recreate() {
		Entry old = stack.remove(stack.size() - 1);
		Bundle state = new Bundle();
		old.controller.pause().stop().saveInstanceState(state).destroy();
		stack.add(new Entry(Robolectric.buildActivity(old.controller.get().getClass(), old.controller.getIntent()), old.requestCode));
		top().controller.setup(state);
	}

	/** Runs the device for this long in real time. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			step();
	}

	/** Runs the device until the condition holds; fails after the timeout. */
	public static void runUntil(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what + " on " + current());
			step();
		}
	}

	/** Runs until an activity of this class is on top, and returns it. */
	public static <T extends Activity> T runUntilScreen(Class<T> activityClass, long timeoutMillis) {
		runUntil(activityClass.getSimpleName(), timeoutMillis, () -> activityClass.isInstance(current()));
		return activityClass.cast(current());
	}

	/** One step: real time passes, the main looper's clock follows it, activities are followed. */
	public static void step() {
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The device's clock moves as much as real time did, however long the last step took.
		long now = System.currentTimeMillis();
		ShadowLooper.idleMainLooper(clockTime == 0 ? STEP_MS : Math.max(1, now - clockTime), TimeUnit.MILLISECONDS);
		clockTime = now;
		follow();
		focus();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The window of the activity on top gets the focus once it is laid out, as on a device. */
	private static void focus() {
		if (stack.isEmpty() || top().focused || current().getWindow().getDecorView().getViewRootImpl() == null)
			return;
		top().focused = true;
		top().controller.windowFocusChanged(true);
	}

	private static void follow() {
		if (stack.isEmpty())
			return;
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(current()).getNextStartedActivityForResult()) != null)
			if (!started.intent.filterEquals(buyFlow(shadowOf(current()).getLastIntentSenderRequest())))
				start(started.intent, started.requestCode);
		answerBuyFlow();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.controller.get().isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (wasTop && !entry.stopped)
				entry.controller.pause();
			if (!entry.stopped)
				entry.controller.stop();
			entry.controller.destroy();
			if (wasTop && !stack.isEmpty()) {
				Activity under = current();
				if (entry.requestCode >= 0) {
					ShadowActivity finished = shadowOf(entry.controller.get());
					shadowOf(under).receiveResult(entry.controller.getIntent(), finished.getResultCode(),
							finished.getResultIntent());
				}
				top().controller.restart().resume();
				top().stopped = false;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			external.add(intent);
			if (requestCode >= 0) {
				// The other app (a browser) shows, then the user comes back without a result.
				Entry starter = top();
				starter.controller.pause().stop();
				starter.stopped = true;
				shadowOf(starter.controller.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
				if (!starter.controller.get().isFinishing()) {
					starter.controller.restart().resume();
					starter.stopped = false;
				}
			}
			return;
		}
		Class<? extends Activity> activityClass;
		try {
			activityClass = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(activityClass, intent))
			return;
		Entry below = top();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
		below.controller.pause();
		stack.add(new Entry(controller, requestCode));
		controller.setup();
		if (!below.controller.get().isFinishing()) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP: the activities above the newest one of this class
	 * finish, and it gets the intent; follow then brings it back. False when there is none.
	 */
	private static boolean clearTop(Class<? extends Activity> activityClass, Intent intent) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().getClass() == activityClass) {
				for (Entry above : stack.subList(i + 1, stack.size()))
					above.controller.get().finish();
				stack.get(i).controller.newIntent(intent);
				return true;
			}
		}
		return false;
	}

	private static ShadowActivity.IntentSenderRequest answeredBuyFlow;

	/** The store answers a buy flow that the app started with startIntentSenderForResult. */
	private static void answerBuyFlow() {
		ShadowActivity shadow = shadowOf(current());
		ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
		if (request == null || request == answeredBuyFlow)
			return;
		answeredBuyFlow = request;
		Intent flow = buyFlow(request);
		external.add(flow);
		shadow.receiveResult(flow, flow.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK
				: Activity.RESULT_CANCELED, flow);
	}

	/** The store's intent that the buy flow of this request starts, or null. */
	private static Intent buyFlow(ShadowActivity.IntentSenderRequest request) {
		return request == null ? null
				: shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
	}

	/** The views on screen, the topmost window (a dialog over the activity) first. */
	public static List<View> windows() {
		try {
			Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
			views.setAccessible(true);
			List<View> roots = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
			java.util.Collections.reverse(roots);
			return roots;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The shown view with this id, looked up in the topmost window that holds one. */
	public static View view(int id) {
		for (View root : windows()) {
			View view = root.findViewById(id);
			if (view != null && view.isShown())
				return view;
		}
		throw new AssertionError("No view on screen with id " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
	}

	public static boolean shown(int id) {
		for (View root : windows()) {
			View view = root.findViewById(id);
			if (view != null && view.isShown())
				return true;
		}
		return false;
	}

	public static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** A user's tap on the view. */
	public static void click(int id) {
		View view = view(id);
		if (!view.performClick())
			throw new AssertionError("Nothing answers a tap on " + view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The browser of the WebView on screen: fetches the page the WebView was last told to load and
	 * hands the page's redirect, if any, to the WebView's client, as a device's WebView does.
	 */
	public static void browse(int webViewId) throws IOException {
		WebView webView = (WebView) view(webViewId);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String redirect = page.getHeaderField("Location");
		page.disconnect();
		if (redirect != null)
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
	}
}
