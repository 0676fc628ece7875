/*
 * Loads the study-material list for one category and maps it to local PDF paths. getResponseString
 * posts the user id and category, and parse turns the reply's Data array into Material entries.
 * Each entry gets a path under the helper's base folder, always ending in pdf. Entries whose
 * resolved path leaves that folder are dropped. An entry whose file already exists records its
 * size on disk.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import msf.MSFServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialManager extends AbstractManager<List<Material>> {

    /**
     * Category id, sent as CategoryId with every request.
     */
    private int type;

    public MaterialManager(Context context, int type) {
        // Passes a name such as MaterialManager_3 for type 3 to the base class, so each category
        // gets its own name.
        super(context, MaterialManager.class.getSimpleName() + "_" + type);
        this.type = type;
    }

    @Override
    protected String getResponseString(Bundle bundle) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("UserId", App.qyffId + ""));
        params.add(new BasicNameValuePair("CategoryId", type + ""));
        CSInteraction interaction = CSInteraction.getInstance();
        // Returns the raw response string whatever the response status.
        ResponseInfo info = interaction.post(QingShuHelperUrlHelper.getMaterialListUrl(), new CSParams(CSParams.ParamType.JSON, params));
        return info.responseString;
    }

    @Override
    protected List<Material> parse(String response) {
        List<Material> list = new ArrayList<Material>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray dataInfos = jsonObject.getJSONArray("Data");
            for (int i = 0; i < dataInfos.length(); i++) {
                JSONObject infoObj = dataInfos.getJSONObject(i);
                Material temp = new Material();
                temp.url = ParserJSONUtil.getString("DownloadUrl", infoObj);
                // The download URL is passed through MSFServer.encode before it is stored.
                temp.url = MSFServer.encode(temp.url);
                temp.id = ParserJSONUtil.getString("MaterialId", infoObj);
                temp.fileName = ParserJSONUtil.getString("Title", infoObj);
                temp.filePath = ELearningManager.BASE_PATH_ON_SDCARD_QING_SHU_HELPER + "/" + temp.fileName;
                // A title of notes becomes notes.pdf, while notes.pdf or notespdf stays as it is,
                // since the check tests for the bare suffix pdf.
                if(!temp.filePath.endsWith("pdf")){
                    temp.filePath = ELearningManager.BASE_PATH_ON_SDCARD_QING_SHU_HELPER + "/" + temp.fileName + ".pdf";
                }
                // Compares canonical paths, so a title with .. parts that resolves outside the
                // base folder skips this entry.
                if (!isInsideBaseFolder(temp.filePath)) {
                    continue;
                }
                File f = new File(temp.filePath);
                // Otherwise hasDownloadSize is left unchanged.
                if (f.exists()) {
                    temp.hasDownloadSize = f.length();
                }
                list.add(temp);
            }
        } catch (Exception e) {
            // Any parse failure ends the loop, and the entries added before it are still returned.
            e.printStackTrace();
        }
        return list;
    }

    private static boolean isInsideBaseFolder(String path) {
        try {
            String base = new File(ELearningManager.BASE_PATH_ON_SDCARD_QING_SHU_HELPER).getCanonicalPath();
            // The trailing separator keeps a sibling folder whose name starts with the base name
            // from matching.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(path).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }
}
