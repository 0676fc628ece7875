/*
 * Fetches the course update list, keeps the raw response in shared preferences and turns it into
 * download materials for the exam and answer files. get runs fetch, store, then parse. The
 * sharedPreferences field is set only by the two save methods, while parse and clearSave read it,
 * so a save must run on this instance first; get saves before parsing. Totals written by the
 * public save are read back by parse as each file's expected size.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程内容更新版本管理. 
 */
public class CourseMng4Sxsf extends CourseDataUpdateItemManager {

    private final static String TAG_VERSION = "version-";
    public final static String Tag_Course_Update = "CourseUpdate";
    public static final String FILE_PARENT_FOLDER_NAME = "downloadFile";
    private final static String TAG_TOTAL_SIZE = "totalSize-";
    private SharedPreferences sharedPreferences;
    
    /**
     * Returns an empty list, never null, when the fetch yields nothing.
     */
    @Override
    public List<CourseDownloadMaterial> get(Context context, String courseId) {       
        String rs = getFromNetwork(courseId);
        List<CourseDownloadMaterial> list = null;
        if (null == rs) list = new  ArrayList<CourseDownloadMaterial>();
        else {
            save(context, rs);
            list = parse(rs);
        }
        return list;
    }

    /**
     * Null when the user is logged out or the response is not OK.
     */
    private String getFromNetwork(String courseId) {
        String rs = null;
        if (!App.isLogout()) {
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("SessionKey", App.user.getCollegeSesstionKey()));
            params.add(new BasicNameValuePair("Format", "0"));
            params.add(new BasicNameValuePair("Status", "true"));
            ResponseInfo info = CSInteraction.getInstance().post(UrlHelper.getCourseUpdateUrl(), new CSParams(CSParams.ParamType.JSON, params));
            if(info.isResponseOK()) rs = info.responseString;
        }
        return rs;
    }

    /**
     * Stores the whole response under the key Tag_Course_Update.
     */
    private void save(Context context, String updateListItemString) {
        sharedPreferences = context.getSharedPreferences(Tag_Course_Update, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(Tag_Course_Update, updateListItemString).commit();
    }

    /**
     * Records version and total size under keys made of a prefix plus the file name.
     */
    @Override
    public void save(Context context, CourseDownloadMaterial material) {
        sharedPreferences = context.getSharedPreferences(Tag_Course_Update, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_VERSION + material.fileName, material.version);
        editor.putLong(TAG_TOTAL_SIZE + material.fileName, material.totalSize);
        editor.commit();
    }
    
    /**
     * Resets both entries to zero instead of removing them, so parse then reads a total size of 0.
     * Uses the preferences bound by an earlier save.
     */
    @Override
    public void clearSave(CourseDownloadMaterial material) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_VERSION + material.fileName, 0);
        editor.putLong(TAG_TOTAL_SIZE + material.fileName, 0L);
        editor.commit();
    }
    
    /**
     * Builds one material per URL from the exams object and then the answers object; a
     * JSONException stops parsing and returns the items gathered so far.
     */
    private List<CourseDownloadMaterial> parse(String result) {
        List<CourseDownloadMaterial> materialList = new ArrayList<CourseDownloadMaterial>();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject dataobj = json.getJSONObject("Data");
            for(int i = 0;i < 2;i ++){
    			JSONObject exmaobj;
    			if(i==0){
    				exmaobj = dataobj.getJSONObject("exams");
    			}else{
    				exmaobj = dataobj.getJSONObject("answers");
    			}
                final JSONArray urlarrary = exmaobj.getJSONArray("Url");
                for (int j = 0; j < urlarrary.length(); j++) {
                    CourseDownloadMaterial item = new CourseDownloadMaterial();
                    String url = urlarrary.getString(j);
                    item.url = url;
                    // Every URL in a group gets the same name, the group's status string.
                    item.name = exmaobj.getString("status");
                    String temp = url;
                    try {
                        // Decoding first stores a readable name, e.g. .../a/b%20c.pdf gives b
                        // c.pdf; if decoding throws, the raw URL is cut instead.
                        temp = URLDecoder.decode(url, "utf-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    item.fileName = temp.substring(temp.lastIndexOf("/") + 1);
                    item.foloderPath = new StringBuilder(ELearningManager.BASE_PATH_ON_SDCARD).append("/").append(FILE_PARENT_FOLDER_NAME).append("/").toString();
                    File folder = new File(item.foloderPath);
                    if(!folder.exists()) {
                        if(!folder.mkdirs()) {
                        	// When the folder cannot be created, the path is rebuilt without the
                        	// slash between the base path and the folder name.
                        	item.foloderPath = new StringBuilder(ELearningManager.BASE_PATH_ON_SDCARD).append(FILE_PARENT_FOLDER_NAME).append("/").toString();
                        }
                    }
                    item.filePath = new StringBuilder(item.foloderPath).append(item.fileName).toString();

                    item.hasDownloadSize = 0;
                    // Total size is what the public save recorded, 0 if none; downloaded size is
                    // the length of any file already on disk.
                    item.totalSize = sharedPreferences.getLong(TAG_TOTAL_SIZE + item.fileName, 0L);
                    File file = new File(item.filePath);
                    if (file.exists()) {
                        item.hasDownloadSize = file.length();
                    }

                    // A URL already listed, for example one present in both exams and answers,
                    // keeps its first entry and the later one is dropped.
                    boolean find = false;
                    for (int k = 0; k < materialList.size(); k++) {
                        if (materialList.get(k).url.equals(item.url)) {
                            find = true;
                        }
                    }
                    if (!find) materialList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return materialList;
    }
}
