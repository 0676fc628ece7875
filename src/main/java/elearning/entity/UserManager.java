/*
 * Loads and stores the signed-in user in a private preferences file named by TAG_USER. The raw
 * user JSON is kept under TAG_USER, and the login id and password are kept under their own keys.
 * Every User returned here gets those credentials copied in. getFromNetwork saves the response and
 * the credentials only when parseJson produces a user, so a failed login leaves the stored data as
 * it was.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;

import elearning.util.DateUtil;

public class UserManager {

    public static final String TAG_USER = "USER";
    public static final String TAG_LOGIN_PWD = "LOGIN_PWD";
    public static final String TAG_LOGIN_ID = "LOGIN_ID";

    public Context context;

    public UserManager(Context context) {
        this.context = context;
    }

    public User getFromLocal() {
        // An empty string is passed to parseJson when nothing has been saved yet.
        User user = parseJson(getSharedPreferences().getString(TAG_USER, ""));
        if (user != null) {
            user.setInfo(User.KEY_PWD, getLoginPassword());
            user.setInfo(User.KEY_LOGIN_ID, getLoginId());
        }
        return user;
    }

    public User getFromNetwork() {
        return getFromNetwork(getLoginId(), getLoginPassword());
    }

    public User getFromNetwork(String loginId, String loginPassword) {
        String responseString = getResponseString(loginId, loginPassword);
        User user = parseJson(responseString);
        if (user != null) {
            saveLoginInfo(loginId, loginPassword);
            save(responseString);
            user.setInfo(User.KEY_PWD, loginPassword);
            user.setInfo(User.KEY_LOGIN_ID, loginId);
        }
        return user;
    }

    public String getResponseString(String loginId, String loginPassword) {
        return null;
    }

    public User parseJson(String jsonString) {
        return null;
    }

    /**
     * Wipes this user file and also the separate "ELearning" preferences file.
     */
    public void clear() {
        SharedPreferences.Editor editor =  getSharedPreferences().edit();
        editor.clear();
        editor.commit();
        SharedPreferences courseSharedPreferences = context.getSharedPreferences("ELearning", Context.MODE_PRIVATE);
        courseSharedPreferences.edit().clear().commit();
    }

    private void saveLoginInfo(String loginId, String loginPassword) {
        SharedPreferences.Editor editor =  getSharedPreferences().edit();
        editor.putString(TAG_LOGIN_ID, loginId);
        editor.putString(TAG_LOGIN_PWD, loginPassword);
        editor.commit();
    }

    private String getLoginPassword() {
        return getSharedPreferences().getString(TAG_LOGIN_PWD, "");
    }

    private String getLoginId() {
        return getSharedPreferences().getString(TAG_LOGIN_ID, "");
    }

    public void save(String studentInfoString) {
        SharedPreferences.Editor editor =  getSharedPreferences().edit();
        editor.putString(TAG_USER, studentInfoString);
        editor.commit();
    }

    public SharedPreferences getSharedPreferences() {
        // Uses the application context so that the same file is reached from any caller's context.
        return context.getApplicationContext().getSharedPreferences(TAG_USER, Context.MODE_PRIVATE);
    }

    /**
     * Takes the digits between the first "(" and ")" and formats them with DateUtil; for example,
     * "Date(1500)" gives 1500 ms. If there are no brackets or the digits don't parse, the input
     * string is returned unchanged.
     */
    protected String convertStringToTime(String time) {

        try {
            String subStr = time.substring(time.indexOf("(") + 1, time.indexOf(")"));
            long date = Long.parseLong(subStr);
            time = DateUtil.getDateFromMillis(date);
        } catch (Exception e) {
        }

        return time;
    }
}
