/*
 * Fetches the student info centre's list of named links. getResponseString posts the login id, the
 * password and the college URL. It returns the body only on a successful response, otherwise null.
 * parse maps each element of the data array to a MyEduWork. A parse failure yields null instead of
 * a partial list.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyEduWorkManager extends AbstractManager<List<MyEduWork>> {


    public MyEduWorkManager(Context context) {
        // The base-class name is the simple class name, with no suffix.
        super(context, MyEduWorkManager.class.getSimpleName());
    }

    @Override
    protected String getResponseString(Bundle bundle) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("username", App.user.getLoginId()));
        params.add(new BasicNameValuePair("password", App.user.getPassword()));
        params.add(new BasicNameValuePair("collegeUrl", App.collegeUrl));
        CSInteraction interaction = CSInteraction.getInstance();
        ResponseInfo info = interaction.post(UrlHelper.getStudentInfoCenter(), new CSParams(CSParams.ParamType.JSON, params));
        // A failed response returns null here, before parse is reached.
        if (info.isResponseOK()){
            return info.responseString;
        }
        return null;
    }

    @Override
    protected List<MyEduWork> parse(String response) {
        try{
            List<MyEduWork> list;
            JSONObject jo = new JSONObject(response);
            // The key is lower-case data, unlike the Data key used by the other managers.
            JSONArray ja = jo.getJSONArray("data");
            list = new ArrayList<MyEduWork>();
            for(int i = 0; i < ja.length();i++){
                JSONObject jobj = ja.getJSONObject(i);
                MyEduWork myEduWork = new MyEduWork();
                myEduWork.name = ParserJSONUtil.getString("name",jobj);
                myEduWork.url = ParserJSONUtil.getString("url",jobj);
                list.add(myEduWork);
            }
            return list;
        }catch (Exception e){
            // A failure on any element discards the whole list, including entries already read.
            return null;
        }
    }
    
}
