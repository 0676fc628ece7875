/*
 * Drives the login screen under Robolectric and gives other test classes a way to log in. login
 * picks a school on the spinner, presses the login button, waits until the login activity has
 * asked to start another activity, and returns that next activity as the main screen. The tests
 * then check four things: the tab bar and the remembered login, a refused password, the activation
 * code dialog that the JSKF school raises, and returning from a page opened on top of a tab's root
 * page.
 */
package elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import elearning.constants.PageIdBase.MorePageId;
import elearning.view.TabItemContainer;
import elearning.view.page.AboutPage;
import elearning.view.page.MorePage;
import elearning.view.page.MyCoursePage;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** Spinner positions of model/School. */
	static final int JSKF = 1, ZGDZ = 9;

	/** Logs in from a fresh start with the school's preset account and returns the main screen. */
	public static MainActivity login(int school) throws Exception {
		// The cast holds only while no login has been stored in this test, since after a login a
		// launch gives MainActivity, as the first test checks.
		LoginActivity login = (LoginActivity) Driver.launch();
		pick(login, school);
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes asynchronously, so this polls until the activity has queued a start
		// request; peeking leaves that request in place.
		Driver.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (MainActivity) Driver.next(login);
	}

	static void pick(LoginActivity login, int school) {
		((Spinner) login.findViewById(R.id.school_spinner)).setSelection(school);
		// Idling lets the spinner's selection take effect before the caller presses login.
		Driver.idle();
	}

	@Test
	public void loginReachesTheSchoolsTabsAndIsRemembered() throws Exception {
		MainActivity main = login(ZGDZ);
		TabItemContainer tabs = (TabItemContainer) main.findViewById(R.id.tab_container);
		// ZGDZ must show three tabs, the first labelled 学习 ("study"), and open on the course list
		// page.
		assertEquals(3, tabs.getChildCount());
		assertEquals("学习", ((TextView) tabs.getChildAt(0).findViewById(R.id.tabitem_text)).getText().toString());
		assertTrue(main.currentPage instanceof MyCoursePage);
		assertEquals(App.SchoolType.ZGDZ, App.schoolType);
		// A second launch that skips the login screen shows that the login was stored.
		assertTrue(Driver.launch() instanceof MainActivity);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = (LoginActivity) Driver.launch();
		pick(login, ZGDZ);
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("wrong");
		login.findViewById(R.id.login_btn).performClick();
		Driver.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// No activity start and no App.user together show that nothing of the failed login was
		// kept.
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(App.user);
	}

	@Test
	public void activationIsRefusedThenAccepted() throws Exception {
		LoginActivity login = (LoginActivity) Driver.launch();
		pick(login, JSKF);
		login.findViewById(R.id.login_btn).performClick();
		// For JSKF the login button raises an activation code dialog; an empty code must first be
		// refused with the "invalid activation code" toast before the second code is tried.
		enterCode("");
		Driver.waitUntil(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
		enterCode("888888");
		Driver.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(Driver.next(login) instanceof MainActivity);
	}

	private static void enterCode(String code) {
		AlertDialog[] dialog = new AlertDialog[1];
		// The one-element array lets the lambda hand out the dialog it found; the wait also
		// requires it to be showing, since a dismissed dialog can still be the latest one.
		Driver.waitUntil(() -> (dialog[0] = (AlertDialog) ShadowAlertDialog.getLatestDialog()) != null && dialog[0].isShowing());
		((EditText) shadowOf(dialog[0]).getView()).setText(code);
		dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Resetting makes the next call wait for a newly shown dialog instead of finding this one
		// again.
		ShadowAlertDialog.reset();
	}

	@Test
	public void tabOpensItsRootPageAndBackReturns() throws Exception {
		MainActivity main = login(ZGDZ);
		((TabItemContainer) main.findViewById(R.id.tab_container)).setPressed(8);
		assertTrue(main.currentPage instanceof MorePage);
		// After the About page is opened from More, one back key must land on More again.
		main.openNewPage(MorePageId.ABOUT);
		assertTrue(main.currentPage instanceof AboutPage);
		main.onKeyBack();
		assertTrue(main.currentPage instanceof MorePage);
	}
}
