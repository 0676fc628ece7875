/*
 * Checks the app's start: a first launch goes through the splash to the login screen and stores
 * the first-start flag as false. The launching screen must toast the network state each time a
 * connectivity broadcast arrives.
 */
package elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartGoesThroughTheSplashToLogin() throws Exception {
		assertTrue(Driver.launch() instanceof LoginActivity);
		// With a default of true, the assert passes only if the launch wrote the flag as false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("ELearning", Context.MODE_PRIVATE)
				.getBoolean("Elearning_Flag", true));
	}

	@Test
	public void networkToastShowsTheState() {
		LaunchingActivity activity = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow does not broadcast the change itself, so the test sends the broadcast by
		// hand; idling lets the receiver run and show its toast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Driver.idle();
		assertEquals("当前为WIFI网络", toastText());
		// With no active network the toast must read 当前无网络 ("no network").
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Driver.idle();
		assertEquals("当前无网络", toastText());
	}

	private static String toastText() {
		// The toast uses its own view, so its text is read from toast_text rather than through
		// getTextOfLatestToast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
