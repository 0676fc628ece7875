/*
 * Fetches one page of materials of a single type, caches the raw response and parses it into
 * DownloadMaterial entries with local file paths and bytes already on disk. The manager key
 * includes typeId, so each type has its own base-class cache, and getSharedPreferences gives each
 * type its own preferences file, which getResponseString and save both write to.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import elearning.App;
import elearning.CustomActivity;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资料管理
 */
public class DownloadMaterialManager extends AbstractManager<List<DownloadMaterial>> {

    public DownloadMaterialManager(CustomActivity context, int typeId) {
        super(context, DownloadMaterialManager.class.getSimpleName() + "_" + typeId);
    }

    @Override
    protected String getResponseString(Bundle params) {
        String result;
        // The bundle must carry TypeId and PageIndex as strings; they pick the preferences file
        // and the requested page.
        SharedPreferences sp = getSharedPreferences(context,params.getString("TypeId")) ;
        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        postParams.add(new BasicNameValuePair("qyffUserId", App.qyffId+""));
        postParams.add(new BasicNameValuePair("typeId", params.getString("TypeId")));
        // Page size is fixed at 20 items.
        postParams.add(new BasicNameValuePair("pageSize", "20"));
        postParams.add(new BasicNameValuePair("pageIndex", params.getString("PageIndex")));
        CSInteraction csInteraction = CSInteraction.getInstance();
        String url = UrlHelper.getDownloadMaterialsUrl();
        CSParams csparams = new CSParams(CSParams.ParamType.JSON, postParams);
        ResponseInfo info = csInteraction.post(url, csparams);
        if(info.isResponseOK()) {
            result = info.responseString;
            // Only an OK response is stored under contentString; otherwise the base class's result
            // is used.
            sp.edit().putString("contentString", result).commit();
        } else result = super.getResponseString(params);

        return result;
    }

    @Override
    protected List<DownloadMaterial> parse(String responseString) {

        List<DownloadMaterial> list = new ArrayList<DownloadMaterial>();

        try {
            JSONObject json = new JSONObject(responseString);
            JSONArray jarr = json.getJSONArray("data");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject item = jarr.getJSONObject(i);
                DownloadMaterial m = new DownloadMaterial();
                
                m.id = ParserJSONUtil.getString("id", item);
                m.title = ParserJSONUtil.getString("title", item);
                m.typeId = ParserJSONUtil.getInt("typeId", item);
                // attachment is optional; without it path stays null and totalSize stays 0.
                if(item.has("attachment")) {
                    JSONObject attachmentjson = item.optJSONObject("attachment");
                    if(attachmentjson!=null){
                        m.path = ParserJSONUtil.getString("path", attachmentjson);
                        m.totalSize = ParserJSONUtil.getLong("size", attachmentjson);
                    }
                }
                
                // Only type 5 (.mp4) and type 7 (.pdf) get a path; items of other types have no
                // file to download and are left out, keeping the rest of the list.
                if(m.typeId == 5) m.filePath = buildFilePath(m.typeId, m.title, ".mp4");
                else if(m.typeId == 7) m.filePath = buildFilePath(m.typeId, m.title, ".pdf");
                else continue;
                // hasDownloadSize is the length of any file already at the path, otherwise 0.
                File file = new File(m.filePath);
                if(file.exists()){
                	m.hasDownloadSize = file.length();
                }
                // publishedTime is read as epoch milliseconds and formatted by DateUtil.
                m.pushTime = DateUtil.getDateTimeFromMillis(ParserJSONUtil.getLong("publishedTime", item));
                list.add(m);
            }
            return list;
        } catch (Exception e) {
            // Any failure returns null rather than the entries parsed so far.
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Builds BASE/DownloadMaterial_lxt/<typeId>/<title><suffix> and keeps it only when its
     * canonical form stays under the type folder. Otherwise, or when resolving throws, slashes in
     * the title become underscores; e.g. title a/../../b gives a_.._.._b.pdf. A null title becomes
     * the text null.
     */
    private static String buildFilePath(int typeId, String title, String suffix) {
        String folder = new StringBuilder(ELearningManager.BASE_PATH_ON_SDCARD).append("/DownloadMaterial_lxt/").append(typeId).append("/").toString();
        String path = new StringBuilder(folder).append(title).append(suffix).toString();
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(base)) return path;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new StringBuilder(folder).append(String.valueOf(title).replace("/", "_")).append(suffix).toString();
    }

    /**
     * One preferences file per type, named DownloadMaterials_ plus the type id.
     */
    public  static SharedPreferences  getSharedPreferences(Context mPrefsContext,String typeId){
        String mPrefsFilename = "DownloadMaterials_" + typeId;
         return mPrefsContext.getSharedPreferences(mPrefsFilename,
                        Context.MODE_PRIVATE);
     }
    
    /**
     * Stores the content length under a key equal to the type id, in that type's file.
     */
    public static void save(Context context,String typeId,long contentLength){
        SharedPreferences sp = getSharedPreferences(context, typeId) ;
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(typeId, contentLength);
        editor.commit()  ;
    }

}
