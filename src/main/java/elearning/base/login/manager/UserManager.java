/*
 * Loads the logged-in user from the request cache or from the network, and caches the login id and
 * password. The id and password are read from GlobalCache first, then from the "USER" shared
 * preferences. getResponseString and parseJson return null here, so both loaders return null
 * unless a subclass overrides them. A successful network load saves the id, the password and the
 * raw response, so later getFromLocal calls can rebuild the user.
 */
package elearning.base.login.manager;

import android.content.Context;
import android.content.SharedPreferences;

import elearning.base.login.model.User;

import utils.main.util.DateUtil;
import utils.main.util.cache.GlobalCache;
import utils.main.util.cache.UserReqCache;

public class UserManager {
    public static final String TAG_LOGIN_PWD = "LOGIN_PWD";
    public static final String TAG_LOGIN_ID = "LOGIN_ID";
    public static final String TAG_USER = "USER";

    public Context context;

    public UserManager(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the user from the response last stored by save(), then attaches the id and password
     * found by the getters below.
     */
    public User getFromLocal() {
        User localUser = parseJson(UserReqCache.get(TAG_USER, TAG_USER));
        if (localUser != null) {
            localUser.setInfo(TAG_LOGIN_PWD, getLoginPassword());
            localUser.setInfo(TAG_LOGIN_ID, getLoginId());
        }
        return localUser;
    }
    
    public User getFromNetwork() {
        String id = getLoginId();
        String pwd = getLoginPassword();
        return getFromNetwork(id, pwd);
    }
 
    /**
     * Credentials and the response are persisted only when parsing produces a user, so a failed
     * login leaves the cached values unchanged.
     */
    public User getFromNetwork(String id, String pwd) {
        String responseString = getResponseString(id, pwd);
        User user = parseJson(responseString);
        if (user != null) {
            saveLoginInfo(id, pwd);
            save(responseString);
            user.setInfo(TAG_LOGIN_PWD, pwd);
            user.setInfo(TAG_LOGIN_ID, id);
        }
        return user;
    }

    public String getResponseString(String id, String pwd) {
        return null;
    }

    public User parseJson(String jsonString) {
        return null;
    }

    public void saveLoginInfo(String id, String pwd) {
        GlobalCache.cacheString(TAG_LOGIN_ID, id);
        GlobalCache.cacheString(TAG_LOGIN_PWD, pwd);
    }

    /**
     * The empty string stands for "not cached". When the preference is also missing, "" is cached,
     * and every later call reads the preferences again.
     */
    private String getLoginPassword() {
        String pwd = GlobalCache.getString(TAG_LOGIN_PWD, "");
        if (pwd.equals("")) {
            pwd = getSharedPreferences().getString(TAG_LOGIN_PWD, "");
            GlobalCache.cacheString(TAG_LOGIN_PWD, pwd);
        }
        return pwd;
    }

    private String getLoginId() {
        String id = GlobalCache.getString(TAG_LOGIN_ID, "");
        if (id.equals("")) {
            id = getSharedPreferences().getString(TAG_LOGIN_ID, "");
            GlobalCache.cacheString(TAG_LOGIN_ID, id);
        }
        return id;
    }

    /**
     * 存放用户信息
     */
    public SharedPreferences getSharedPreferences() {
        return context.getApplicationContext().getSharedPreferences(TAG_USER,
                Context.MODE_PRIVATE);
    }

    public void save(String studentInfoString) {
        UserReqCache.put(TAG_USER, TAG_USER, studentInfoString);
    }

    /**
     * Extracts the digits between the first "(" and ")" and formats them as milliseconds; for
     * example, "x(1000)y" is parsed as 1000. Input with no parentheses, with non-numeric content
     * or null falls into the empty catch, and the argument is returned unchanged.
     */
    protected String convertStringToTime(String time) {
        try {
            String subStr = time.substring(time.indexOf("(") + 1,
                    time.indexOf(")"));

            long t = Long.parseLong(subStr);
            time = DateUtil.getDateFromMillis(t);
        } catch (Exception e) {

        }
        return time;

    }
}
