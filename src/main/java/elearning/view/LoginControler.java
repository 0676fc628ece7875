/*
 * Runs login and activation-code checks on a background worker and reports each outcome as a
 * numeric message code. login fetches the user from the network and stores it in App. When a user
 * came back, it loads the stored activation info and checks it. activateCode reuses the activation
 * info and manager that login set up, so it needs a login that got past the user check first. A
 * positive check stores an activated flag in shared preferences.
 */
package elearning.view;

import android.content.Context;
import android.content.SharedPreferences;

import elearning.App;
import elearning.data.EventManager;
import elearning.entity.ActivateInfo;
import elearning.entity.ActivateInfoManager;
import elearning.logic.base.BaseLogic;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

public class LoginControler extends BaseLogic {
	private static LoginControler mLoginControler;
	private Context mContext = null;


	private ActivateInfo activateInfo = null;
	private ActivateInfoManager activateInfoManager = null;

	private LoginControler(Context context) {
		mContext = context;
	}
	/**
	 * Keeps the context from the first call for the life of the singleton; contexts passed later
	 * are ignored.
	 */
	public static synchronized LoginControler getInstance(Context context) {
		if (mLoginControler == null) {
			mLoginControler = new LoginControler(context);
		}
		return mLoginControler;
	}

	public void login(final String studentId, final String password) {
		ThreadProvider.getInstance().scheduleTask(
				"login", new WorkerTask() {
					@Override
					public void run() {
						App.setUser(mContext,App.getUserManager(mContext).getFromNetwork(studentId, password));

						// Code 0: no user returned; 1: already activated; 3: activation still
						// needed.
						if (App.user == null) {
							sendEmptyMessage(0);
						} else {

							App.qyffId = EventManager.getInstance().getQyffId();

							activateInfoManager = new ActivateInfoManager(mContext);

							activateInfo = activateInfoManager.getActivateInfo();

							String[] temp = activateInfoManager
									.checkActivateInfo(activateInfo);

							// The first element holds the check result; only the text true or True
							// counts as activated.
							if (temp != null && temp[0] != null && ("true".equals(temp[0]) || "True".equals(temp[0]))) {
								saveIsActivated();
								sendEmptyMessage(1);
							} else {
								sendEmptyMessage(3);
							}
						}
					}
				});
	}

	public void activateCode(final String activateCode) {
		ThreadProvider.getInstance().scheduleTask(
				"activate", new WorkerTask() {

					@Override
					public void run() {
						activateInfo.ActivateCode = activateCode;
						String[] temp = activateInfoManager
								.checkActivateInfo(activateInfo);
						// Code 4 when the check gives no array, 5 on success, 2 together with the
						// second element on refusal.
						if (temp == null) {
							sendEmptyMessage(4);
						} else {													
							if (temp[0] != null && ("true".equals(temp[0]) || "True".equals(temp[0]))) {									
								saveIsActivated();
								App.qyffId  =EventManager.getInstance().getQyffId();
								sendEmptyMessage(5);
							} else {
								sendMessage(2, temp[1]);
							}
						}

					}
				});
	}

	private void saveIsActivated() {
		SharedPreferences preferences = mContext
				.getSharedPreferences("ELearning", 0);
		preferences.edit().putBoolean("isActivated", true).commit();
	}

	public void setChooseSchoolState() {
		SharedPreferences sp = mContext.getSharedPreferences(
				"Login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("ChooseSchool",
				false);
		editor.commit();
	}
}
