package com.vallano.google.astroBoyPiano;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ParallaxBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part, under Robolectric, for the start and the tests: the screen, the fingers, the
 * clock, and a browser and a mail app that the Info screen's links resolve to, and a store app
 * that the rating prompt's Rate resolves to.
 */
class Host {

	final BabyPianoFullActivity activity;
	/**
	 * The first child of the content frame; every touch event is dispatched to it.
	 */
	private final View view;
	/* Fingers on the screen by pointer id, in the order they went down. */
	private final LinkedHashMap<Integer, float[]> fingers = new LinkedHashMap<Integer, float[]>();
	/**
	 * When the first finger of the current gesture went down; each event of the gesture carries it
	 * until all fingers are up, as MotionEvent expects.
	 */
	private long downTime;
	/**
	 * How far into ShadowLog's list logs() has read; it moves past every entry, whether kept or
	 * dropped.
	 */
	private int logsSeen;
	/**
	 * The last dialog report() described, so one dialog is reported once.
	 */
	private Dialog dialogSeen;

	Host(boolean withApps) {
		// With false nothing is registered, so the links find no app to handle them.
		if (withApps) {
			ShadowPackageManager packageManager = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
			addApp(packageManager, "browser", Intent.ACTION_VIEW, "http", null);
			addApp(packageManager, "mail", Intent.ACTION_SEND, null, "message/rfc822");
			addApp(packageManager, "store", Intent.ACTION_VIEW, "market", null);
		}
		// setup() drives the activity through its start-up lifecycle and makes it visible before
		// the view is looked up.
		activity = Robolectric.buildActivity(BabyPianoFullActivity.class).setup().get();
		view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void addApp(ShadowPackageManager packageManager, String name, String action, String scheme, String type) {
		ComponentName component = new ComponentName("example." + name, "example." + name + ".Main");
		packageManager.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// An implicit startActivity adds CATEGORY_DEFAULT to its intent, so a filter without that
		// category would not match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		if (type != null) {
			try {
				// The checked exception is rethrown unchecked so callers need not declare it.
				filter.addDataType(type);
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new IllegalArgumentException(e);
			}
		}
		packageManager.addIntentFilterForActivity(component, filter);
	}

	GameScene scene(String name) {
		return activity.scenes.get(name);
	}

	Scene shown() {
		return activity.getEngine().getScene();
	}

	void tap(float x, float y) {
		down(x, y, 0);
		up(x, y, 0);
	}

	void down(float x, float y, int pointer) {
		// Only the first finger starts a gesture; later fingers join it as pointer-down events.
		if (fingers.isEmpty()) {
			downTime = SystemClock.uptimeMillis();
		}
		// Re-putting an existing key keeps its place in a LinkedHashMap, so pointer indexes follow
		// the order the fingers went down.
		fingers.put(pointer, new float[] {x, y});
		send(fingers.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, pointer);
	}

	void move(float x, float y, int pointer) {
		fingers.put(pointer, new float[] {x, y});
		send(MotionEvent.ACTION_MOVE, pointer);
	}

	void up(float x, float y, int pointer) {
		fingers.put(pointer, new float[] {x, y});
		// The lifting finger is removed only after the event is sent, because an up event still
		// carries that pointer. With fingers 0, 1 and 9 down, up on 9 sends three pointers and
		// index 2.
		send(fingers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, pointer);
		fingers.remove(pointer);
	}

	/**
	 * Builds one event holding every finger on screen, in map order; pointer ids need not be
	 * contiguous, so an id such as 9 works.
	 */
	private void send(int action, int pointer) {
		int count = fingers.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int index = 0;
		int actionIndex = 0;
		for (Map.Entry<Integer, float[]> finger : fingers.entrySet()) {
			properties[index] = new MotionEvent.PointerProperties();
			properties[index].id = finger.getKey();
			coords[index] = new MotionEvent.PointerCoords();
			coords[index].x = finger.getValue()[0];
			coords[index].y = finger.getValue()[1];
			if (finger.getKey() == pointer) {
				actionIndex = index;
			}
			index++;
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// The index of the changed pointer goes into the action's high bits: with index 2,
			// POINTER_DOWN (5) becomes 5 | 2 << 8 = 0x205.
			action |= actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		// Precisions of 1; meta state, buttons, device, edge flags, source and flags all 0.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled once dispatch has returned.
		event.recycle();
	}

	/** Runs the engine for the given seconds of the main Looper's clock. */
	void advance(float seconds) {
		// Truncates to whole milliseconds: 0.3 s gives 300 ms. idleFor runs every task that falls
		// due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Runs the engine for the given seconds while as much real time passes, for the playback threads. */
	void waitSeconds(float seconds) throws InterruptedException {
		// Alternates real sleep with the same span of Looper time, in steps of at most 20 ms, so
		// wall-clock threads and engine frames stay in step: 0.05 s gives 20, 20 and 10 ms.
		for (long left = (long) (seconds * 1000); left > 0; left -= 20) {
			Thread.sleep(Math.min(20, left));
			advance(Math.min(20, left) / 1000f);
		}
	}

	void back() {
		// A back press is sent as a down and then an up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void answer(boolean positive) {
		dialog().getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted to the main Looper, so its effects are visible on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* The log tags of the app and the stand-ins; the framework's own lines are left out. */
	private static final List<String> TAGS = Arrays.asList("Sound", "AppEvents", "AndEngine", "playCounter", "localization", "Config");

	/** The app's and the stand-ins' log lines written since the last call, but the verbose ones. */
	List<String> logs() {
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		List<String> lines = new ArrayList<String>();
		// Other threads may log while the list is read; holding its lock keeps the size and the
		// reads consistent.
		synchronized (items) {
			for (; logsSeen < items.size(); logsSeen++) {
				ShadowLog.LogItem item = items.get(logsSeen);
				// Keeps only lines above VERBOSE with a listed tag, as "tag: message".
				if (item.type > Log.VERBOSE && TAGS.contains(item.tag)) {
					lines.add(item.tag + ": " + item.msg);
				}
			}
		}
		return lines;
	}

	/** What happened since the last call: log lines, a dialog that opened, activities started. */
	List<String> report() {
		List<String> lines = logs();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, and only while it is showing.
		if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
			dialogSeen = dialog;
			AlertDialog alert = (AlertDialog) dialog;
			lines.add("dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
					+ " [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ "] [" + alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		// Drains the queue of started intents, so each is reported once.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			lines.add("started: " + describe(intent));
		}
		// Added on every call while the activity is finishing.
		if (activity.isFinishing()) {
			lines.add("finished");
		}
		return lines;
	}

	/**
	 * Nested intents in extras, such as a chooser's target, are described recursively inside
	 * braces; arrays are printed element by element.
	 */
	static String describe(Intent intent) {
		StringBuilder text = new StringBuilder("action=" + intent.getAction() + " data=" + intent.getData()
				+ " type=" + intent.getType());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value)
						: value instanceof Intent ? "{" + describe((Intent) value) + "}" : String.valueOf(value));
			}
		}
		return text.toString();
	}

	/** SCREEN_TAG, then each visible sprite and text of the shown scene in draw order. */
	List<String> screen() {
		List<String> lines = new ArrayList<String>();
		lines.add("screen " + activity.SCREEN_TAG);
		// Background layers come first, since they are drawn beneath the scene's children.
		ParallaxBackground background = shown().getBackground();
		if (background != null) {
			for (ParallaxBackground.ParallaxEntity layer : background.getParallaxEntities()) {
				describe(layer.getSprite(), lines);
			}
		}
		for (IEntity child : shown().getChildren()) {
			describe(child, lines);
		}
		return lines;
	}

	private static void describe(IEntity entity, List<String> lines) {
		// An invisible entity hides its whole subtree, so none of its children are listed.
		if (!entity.isVisible()) {
			return;
		}
		String place = Math.round(entity.getX()) + "," + Math.round(entity.getY());
		if (entity instanceof Sprite) {
			Sprite sprite = (Sprite) entity;
			lines.add("  sprite " + place + " " + (sprite.getTextureRegion() == null ? "(none)" : sprite.getTextureRegion().getAssetPath()));
		}
		else if (entity instanceof ChangeableText) {
			lines.add("  text " + place + " \"" + ((ChangeableText) entity).getText() + "\"");
		}
		// Children follow their parent's line, giving draw order; the cast to Entity is what
		// exposes getChildren.
		for (IEntity child : ((Entity) entity).getChildren()) {
			describe(child, lines);
		}
	}
}
