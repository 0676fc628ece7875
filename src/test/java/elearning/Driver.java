package elearning;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import elearning.config.AppBuildConfig;
import elearning.util.GotoCommand;
import standin.StandIn;

/** Runs the program as it joins itself: from the launcher, against the server stand-in. */
public class Driver {
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the workers run and the main looper deliver their messages until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		// Each wait is capped at 15 seconds. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling runs whatever the workers posted to the main looper. The 20 ms sleep then
			// gives the background threads real time to progress.
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Singletons that keep a Context or a user: a new start begins without them, as a new process would. */
	static final String[] SINGLETONS = { "elearning.view.LoginControler", "elearning.data.EventManager",
			"elearning.util.event.EventManager", "elearning.entity.SettingManager", "elearning.entity.HomeworkDataManager",
			"elearning.entity.LineMsgGetterManager", "elearning.entity.LineMsgUpdateManager", "ufs.db.DatabaseHelper",
			"ufs.db.DatabaseAction", "ufs.entity.news.NewsListManager", "config.ExternalStorage", "config.CourseFactory",
			"elearning.data.ImageStore", "elearning.MainActivity" };

	static void newProcess() throws Exception {
		// the app reads its build settings before any class copies them, as the launcher does
		new AppBuildConfig(RuntimeEnvironment.getApplication());
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				// Only static fields typed exactly as their own class are cleared. A singleton
				// held under another type would survive into the next start.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Field firstClick = GotoCommand.class.getDeclaredField("firstTime");
		firstClick.setAccessible(true);
		// Set back to 0 as a new process would have it, so a click after a restart is not timed
		// against the previous start.
		firstClick.set(null, 0L);
		App.user = null;
		App.setApplicationContext(null);
		App.qyffId = -1;
		App.collegeUrl = null;
		// XNJD is the school type a fresh process starts with. Login sets the actual one.
		App.schoolType = App.SchoolType.XNJD;
		App.clearCourseDate();
	}

	/** Starts the launcher and returns the screen it hands on to after the splash. */
	public static Activity launch() throws Exception {
		StandIn.start();
		newProcess();
		Activity launching = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
		// Two seconds of looper time lets the splash's delayed hand-off start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		return next(launching);
	}

	/** Builds the activity that the given one started last. */
	public static Activity next(Activity from) throws Exception {
		// This consumes the started intent, and it is null if nothing was started. The intent must
		// name its component explicitly.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
