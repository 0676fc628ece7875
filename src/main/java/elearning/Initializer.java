/*
 * Installs two process-wide hooks when constructed: a page factory that hands each request code to
 * PageConstructor, and a response-error check chosen by school type. The error check parses the
 * raw response text and records any message through ResponseError's static error info. The SXSF
 * format is read as a whole JSON object with an ErrorCode field. The XNJD format is streamed with
 * a Gson reader that stops at the first "status" field.
 */
package elearning;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import elearning.connection.ResponseError;
import elearning.util.ParserJSONUtil;
import elearning.view.Page;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;


/**
 * 负责一些变量的初始化
 */
public class Initializer {

    /**
     * Both setters store static callbacks, so each new Initializer replaces the hooks of the
     * previous one.
     */
    public Initializer(Context context) {
        // Init page factory
        CustomActivity.setOnPageInitListener(new CustomActivity.OnPageInitListener() {
            @Override
            public Page getPage(int requestCode, CustomActivity activity) {
                // A new factory is built on every request; it keeps no state between calls.
                return new PageConstructor().getPage(requestCode, activity);
            }
        });

        // Init error judgement strategy
        ResponseError.setErrorJudgement(new ResponseError.ErrorJudgement() {
            @Override
            public boolean hasError(String result, App.SchoolType appType) {
                // 根据不同的学校来判断不同的data是否有错
                if (App.SchoolType.XNJD == appType) {
                    return isErrorForXnjd(result);
                } else if (App.SchoolType.SXSF == appType) {
                    return isErrorForSxsf(result);
                }
                // Responses for any other school type are never reported as errors.
                return false;
            }
        });
    }

    /**
     * Treats a response as failed when ErrorCode is present and is not "0", and then stores
     * ErrorMessage as the error info; a response without ErrorCode counts as success. For example,
     * {"ErrorCode":"3","ErrorMessage":"m"} returns true with info "m", while {"ErrorCode":"0"}
     * returns false. Text that is not a JSON object ends in the catch block and counts as an
     * error.
     */
    private boolean isErrorForSxsf(String result) {
        boolean hasError = false;
        try {
            JSONObject jsonobj = new JSONObject(result); // ErrorCode 为0时表示正常
            if (jsonobj.has("ErrorCode")) {
                String ErrorCode = ParserJSONUtil.getString("ErrorCode", jsonobj);
                if (!ErrorCode.equals("0")) {
                    hasError = true;
                    String ErrorMessage = ParserJSONUtil.getString("ErrorMessage", jsonobj);
                    ResponseError.setErrorInfo(ErrorMessage);
                } else {
                    hasError =  false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasError = true;
        }
        return hasError;
    }

    /**
     * A null response counts as an error. A top-level array counts as success. Otherwise the
     * result depends on whether the first "status" value contains "error" or "Error".
     */
    private boolean isErrorForXnjd(String result) {
        boolean hasError = false;

        if (result != null) {
            InputStream bais;
            try {
                bais = new ByteArrayInputStream(result.getBytes());
            } catch (Exception e) {
                return hasError;
            }

            JsonReader reader = new JsonReader(new InputStreamReader(bais));
            String info = "";
            String status = "";

            try {
                try {
                    // Fields are read in order, so only fields after "status" can supply "info";
                    // an "info" before it is skipped. A top-level array carries no status.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        return hasError;
                    }
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if ("status".equals(name)) {
                            status = reader.nextString();
                            break;
                        } else {
                            reader.skipValue();
                        }
                    }
                    // A missing status leaves the empty string, so {"info":"x"} counts as success
                    // and clears the stored info, as "ok" does; "Error" goes on to collect "info".
                    if (!status.contains("error") && !status.contains("Error")) {
                        ResponseError.clearErrorInfo();
                        return hasError;
                    }
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if ("info".equals(name)) {
                            info = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    Log.e("hasError", info);

                    ResponseError.setErrorInfo(info);
                    hasError = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON, or a non-string status or info, throws here and is reported
                    // as an error.
                    hasError = true;
                }
            }finally {
                try {
                    reader.close();
                } catch (IOException e2) {
                    // A return inside finally replaces any value the try block was about to
                    // return.
                    return hasError;
                }
            }
        }else {
            hasError = true;
        }
        return hasError;
    }

}
