/*
 * Runs the launch screen of an activity. init loads app data and preferences, adds a shortcut on
 * first launch and registers a connectivity receiver that shows a toast with the network type on
 * each change. It then shows a zooming background image and, two seconds after the animation
 * starts, opens either the main or the login activity and finishes the launcher. destory
 * unregisters the receiver.
 */
package elearning.view;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.LoginActivity;
import elearning.MainActivity;
import elearning.config.AppBuildConfig;
import elearning.util.ShortCutHelp;

import java.io.InputStream;
import java.util.Date;

public class LaunchingControler{
	private static final String TAG = "LaunchingControler";
	public static final String PREFERENCES_APP = "ELearning";
	private static final String PREFERENCES_APP_FLAG = "Elearning_Flag";
	public Activity context;
	public RelativeLayout mRelativeLayout;
	public long startTime = 0;
	private SharedPreferences preferences;
	public static final int AnimationDuration = 2000;
	/**
	 * Handed to the network receiver; any message that reaches it shows the network toast.
	 */
	private Handler mNetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage------>");
			showNetState();
		}
	};
	/**
	 * Overrides dispatchMessage, so every message, whatever its what, goes straight to passPage.
	 */
	private Handler gotoHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			passPage();
		}
	};
	private NetworkStateReceiver mNetworkReceiver;

	public LaunchingControler(Activity context) {
		this.context = context;
		// Built only for its side effects; the instance is not kept.
		new AppBuildConfig(context);
	}

	public void destory() {
		// Only meaningful after init, since registerNet is what creates the receiver.
		context.unregisterReceiver(mNetworkReceiver);
		mNetworkReceiver = null;
	}

	/**
	 * Order matters: preferences must load before isFirstTime, and showAnimation must set
	 * startTime before gotoCommand measures the elapsed time.
	 */
	public void init() {
		initApp();
		initSharedPreferences();
		if (isFirstTime()) {
			createShortCut();
		}
		registerNet();
		showAnimation();
		gotoCommand();
	}

	private void createShortCut() {
		ShortCutHelp.addShortCutIfUnExist(context, R.string.app_name, R.drawable.ic_launcher, context.getClass());
		// Writing false marks the first launch as done, so the shortcut step runs only while the
		// flag is unset.
		preferences.edit().putBoolean(PREFERENCES_APP_FLAG, false).commit();
	}

	private boolean isFirstTime() {
		// Defaults to true when the flag was never written.
		return preferences.getBoolean(PREFERENCES_APP_FLAG, true);
	}

	private boolean isActivate(){
		return preferences.getBoolean("isActivated", false);
	}
	
	private void initSharedPreferences() {
		preferences = context.getSharedPreferences(PREFERENCES_APP, Activity.MODE_PRIVATE);
	}

	/** Screen size, school and remembered user; also run when a notification starts the app in a new process. */
	public void initApp() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		new App(dm);
		App.initData(context);
	}

	public void setBackGround() throws Exception {
		mRelativeLayout = new RelativeLayout(context);
		InputStream is = context.getResources().openRawResource(R.raw.launching);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Full decode at original size: no bounds-only pass and a sample size of 1.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		Bitmap btp = BitmapFactory.decodeStream(is, null, options);
		is.close();
		mRelativeLayout.setBackgroundDrawable(new BitmapDrawable(btp));
	}

	public void showAnimation() {
		try {
			// If loading fails, the stack trace is printed and the layout, which already exists,
			// is still set as content without a background.
			setBackGround();
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.setContentView(mRelativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.launch_zoom);

		animation.setDuration(AnimationDuration);

		mRelativeLayout.setAnimation(animation);

		// Taken after the content view is set; gotoCommand subtracts it to find how much of the
		// animation has run.
		startTime = new Date().getTime();
	}

	private void registerNet() {
		mNetworkReceiver = new NetworkStateReceiver(mNetHandler);
		IntentFilter networkActionFilter = new IntentFilter();
		// Only connectivity change broadcasts reach the receiver.
		networkActionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mNetworkReceiver, networkActionFilter);
	}

	private void showNetState() {
		String state = getNetState();
		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.launching_toast, null);
		toast.setView(view);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		textView.setText(state);
		toast.show();
	}

	private String getNetState() {
		int state = mNetworkReceiver.getNetworkState();
		// Codes 0, 1 and 2 map to no network, Wi-Fi and mobile; any other value is reported as
		// unknown.
		return state == 0 ? "当前无网络" : state == 1 ? "当前为WIFI网络"
				: state == 2 ? "当前为移动网络" : "当前为未知网络";
	}

	private void gotoCommand() {
		// The delay is the rest of the 2000 ms animation: 300 ms since startTime gives 1700 ms,
		// and anything over 2000 ms gives 0.
		int temp = (int) (new Date().getTime() - startTime);
		gotoHandler.sendEmptyMessageDelayed(0, temp > AnimationDuration ? 0 : AnimationDuration - temp);
	}

	private void passPage() {
		Class<?> clazz;		
		// The main screen needs a remembered user plus either the stored activation flag or the
		// ZSDX school type; every other case goes to login.
		if (App.user != null && (isActivate() || App.schoolType == App.SchoolType.ZSDX)) {
			clazz = MainActivity.class;
			LoginControler.getInstance(context.getApplicationContext()).setChooseSchoolState();
		} else {
			clazz = LoginActivity.class;
		}
		context.startActivity(new Intent(context, clazz));
		// Finishing removes the launch screen from the back stack.
		context.finish();
	}
}
