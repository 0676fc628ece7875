/*
 * Logs a student in and turns the server's profile JSON into a StudentInfo. getResponseString
 * encrypts the credentials into a session key, keeps it in the sid field, requests the login URL
 * built from it, and returns the response body or null. parseJson copies each JSON field into a
 * StudentInfo info entry, mostly under the same key, with a few renamed to the keys other code
 * reads. It also rebuilds the session key from the returned studentId and password. Any exception
 * during parsing makes parseJson return null instead of a partly filled object.
 */
package elearning.entity;

import android.content.Context;

import elearning.connection.CSInteraction;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.CryptUtil;
import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentInfoManager extends UserManager {

    /**
     * Info key under which the encrypted session key is stored; SendReplyResultManager reads the
     * session key back under this name when it posts replies.
     */
    public static final String TAG_SID = "COLLEGE_SESSION_KEY";

    /**
     * Overwritten on every login attempt, so it always holds the key from the most recent
     * getResponseString call.
     */
    private String sid;

    public StudentInfoManager(Context context) {
        super(context);
    }

    @Override
    public String getResponseString(String userName, String password) {

        sid = this.getSid(userName, password);

        // 请求数据
        ResponseInfo responseInfo = CSInteraction.getInstance().get(UrlHelper.getLoginUrl(sid), null);
        // A response that is not OK yields null rather than an error body.
        if (responseInfo.isResponseOK()) {
            return responseInfo.responseString;
        } else {
            return null;
        }
    }

    /**
     * sid 为 账号 + "|||" + 密码 经 AES 加密后的结果
     */
    private String getSid(String userName, String password) {
        // For user "s1" with password "p", the plaintext is "s1|||p", and its AES result becomes
        // the session key.
        return CryptUtil.getInstance().encryptAES(userName + "|||" + password);
    }

    @Override
    public User parseJson(String responseString) {
        StudentInfo studentInfo = new StudentInfo();
        try {
            // Text that is not a JSON object throws here, so the catch below returns null.
            JSONObject jsonObject = new JSONObject(responseString);
            // The server's "studentId" is stored as "Id", the key StudentInfo.getId reads.
            studentInfo.setInfo("Id", ParserJSONUtil.getString("studentId", jsonObject));

            studentInfo.setInfo("Name", ParserJSONUtil.getString("name", jsonObject));
            // The key is recomputed from the studentId and password in the response, not taken
            // from the sid field. It equals the key used at login only when these match the user
            // name and password that were typed.
            studentInfo.setInfo(StudentInfoManager.TAG_SID, this.getSid(ParserJSONUtil.getString("studentId", jsonObject), ParserJSONUtil
                    .getString("password", jsonObject)));
            studentInfo.setInfo("sex", ParserJSONUtil.getString("sex", jsonObject));
            studentInfo.setInfo("nation", ParserJSONUtil.getString("nation", jsonObject));

            studentInfo.setInfo("party", ParserJSONUtil.getString("party", jsonObject));
            studentInfo.setInfo("birthday", ParserJSONUtil.getString("birthday", jsonObject));
            studentInfo.setInfo("marriage", ParserJSONUtil.getString("marriage", jsonObject));
            studentInfo.setInfo("graduateSchool", ParserJSONUtil.getString("graduateSchool", jsonObject));

            studentInfo.setInfo("graduateLevel", ParserJSONUtil.getString("graduateLevel", jsonObject));
            studentInfo.setInfo("province", ParserJSONUtil.getString("province", jsonObject));
            studentInfo.setInfo("city", ParserJSONUtil.getString("city", jsonObject));
            studentInfo.setInfo("county", ParserJSONUtil.getString("county", jsonObject));

            studentInfo.setInfo("postalcode", ParserJSONUtil.getString("postalcode", jsonObject));
            studentInfo.setInfo("homeProvince", ParserJSONUtil.getString("homeProvince", jsonObject));
            studentInfo.setInfo("homeCity", ParserJSONUtil.getString("homeCity", jsonObject));
            studentInfo.setInfo("homeAddress", ParserJSONUtil.getString("homeAddress", jsonObject));

            studentInfo.setInfo("homePhone", ParserJSONUtil.getString("homePhone", jsonObject));
            studentInfo.setInfo("company", ParserJSONUtil.getString("company", jsonObject));
            studentInfo.setInfo("companyPhone", ParserJSONUtil.getString("companyPhone", jsonObject));
            // The server field "mobilePhone" is stored under the key "Phone".
            studentInfo.setInfo("Phone", ParserJSONUtil.getString("mobilePhone", jsonObject));

            studentInfo.setInfo("fax", ParserJSONUtil.getString("fax", jsonObject));
            studentInfo.setInfo("idCard", ParserJSONUtil.getString("idCard", jsonObject));
            studentInfo.setInfo("state", ParserJSONUtil.getString("state", jsonObject));
            studentInfo.setInfo("termRegister", ParserJSONUtil.getString("termRegister", jsonObject));

            studentInfo.setInfo("studentType", ParserJSONUtil.getString("studentType", jsonObject));
            studentInfo.setInfo("classXj", ParserJSONUtil.getString("classXj", jsonObject));
            studentInfo.setInfo("authentication", ParserJSONUtil.getString("authentication", jsonObject));
            studentInfo.setInfo("certTypeName", ParserJSONUtil.getString("certTypeName", jsonObject));

            studentInfo.setInfo("certType", ParserJSONUtil.getString("certType", jsonObject));
            studentInfo.setInfo("className", ParserJSONUtil.getString("className", jsonObject));
            studentInfo.setInfo("classLeader", ParserJSONUtil.getString("classLeader", jsonObject));
            studentInfo.setInfo("grade", ParserJSONUtil.getString("grade", jsonObject));

            studentInfo.setInfo("quarter", ParserJSONUtil.getString("quarter", jsonObject));
            studentInfo.setInfo("studyType", ParserJSONUtil.getString("studyType", jsonObject));
            studentInfo.setInfo("gradeXj", ParserJSONUtil.getString("gradeXj", jsonObject));
            studentInfo.setInfo("quarterXj", ParserJSONUtil.getString("quarterXj", jsonObject));

            studentInfo.setInfo("password", ParserJSONUtil.getString("password", jsonObject));
            studentInfo.setInfo("classNameXj", ParserJSONUtil.getString("classNameXj", jsonObject));
            studentInfo.setInfo("classId", ParserJSONUtil.getString("classId", jsonObject));
            studentInfo.setInfo("classMemo", ParserJSONUtil.getString("classMemo", jsonObject));

            // "photo" is optional. When it is present, each array element is copied as an int, and
            // a non-integer element throws, so the whole parse returns null.
            if (jsonObject.has("photo")) {
                JSONArray jsonArray = jsonObject.getJSONArray("photo");
                int[] photos = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    photos[i] = jsonArray.getInt(i);
                }
                studentInfo.setInfo("photo", photos);
            }
            studentInfo.setInfo("examineeCode", ParserJSONUtil.getString("examineeCode", jsonObject));
            studentInfo.setInfo("teachingCollegeName", ParserJSONUtil.getString("teachingCollegeName", jsonObject));
            studentInfo.setInfo("supportedCollege", ParserJSONUtil.getString("supportedCollege", jsonObject));
            studentInfo.setInfo("lengthOfSchooling", ParserJSONUtil.getString("lengthOfSchooling", jsonObject));
            studentInfo.setInfo("stateName", ParserJSONUtil.getString("stateName", jsonObject));
            studentInfo.setInfo("beginStudyTime", ParserJSONUtil.getString("beginStudyTime", jsonObject));
            studentInfo.setInfo("emailXnjd", ParserJSONUtil.getString("emailXnjd", jsonObject));
            // The server field "studyLevel" is stored under the key "EducationType".
            studentInfo.setInfo("EducationType", ParserJSONUtil.getString("studyLevel", jsonObject));
            studentInfo.setInfo("entranceTime", ParserJSONUtil.getString("entranceTime", jsonObject));
            studentInfo.setInfo("photoIsDzzc", ParserJSONUtil.getString("photoIsDzzc", jsonObject));
            studentInfo.setInfo("photoIsValidate", ParserJSONUtil.getString("photoIsValidate", jsonObject));
            studentInfo.setInfo("lengthOfSchoolingByYear", ParserJSONUtil.getString("lengthOfSchoolingByYear", jsonObject));
            studentInfo.setInfo("collegeName", ParserJSONUtil.getString("collegeName", jsonObject));
            studentInfo.setInfo("graduateTermDeadline", ParserJSONUtil.getString("graduateTermDeadline", jsonObject));
            studentInfo.setInfo("systemName", ParserJSONUtil.getString("systemName", jsonObject));
            studentInfo.setInfo("systemCode", ParserJSONUtil.getString("systemCode", jsonObject));
            studentInfo.setInfo("classSystem", ParserJSONUtil.getString("classSystem", jsonObject));
            studentInfo.setInfo("graduateTermStudy", ParserJSONUtil.getString("graduateTermStudy", jsonObject));
            studentInfo.setInfo("registrationNumber", ParserJSONUtil.getString("registrationNumber", jsonObject));
            // The server field "speciality" is stored as "Major". Further down, "centerName" is
            // stored as "Site".
            studentInfo.setInfo("Major", ParserJSONUtil.getString("speciality", jsonObject));
            studentInfo.setInfo("specialityCode", ParserJSONUtil.getString("specialityCode", jsonObject));
            studentInfo.setInfo("specialityDirectionCode", ParserJSONUtil.getString("specialityDirectionCode", jsonObject));
            studentInfo.setInfo("Site", ParserJSONUtil.getString("centerName", jsonObject));
            studentInfo.setInfo("lengthOfSchoolingDeadYear", ParserJSONUtil.getString("lengthOfSchoolingDeadYear", jsonObject));
            studentInfo.setInfo("standardCenterName", ParserJSONUtil.getString("standardCenterName", jsonObject));
            studentInfo.setInfo("classSystemName", ParserJSONUtil.getString("classSystemName", jsonObject));
            studentInfo.setInfo("proportion", ParserJSONUtil.getString("proportion", jsonObject));
            studentInfo.setInfo("shortenedForm", ParserJSONUtil.getString("shortenedForm", jsonObject));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the partly filled object, so callers get either a complete
            // StudentInfo or null.
            studentInfo = null;
        }
        return studentInfo;
    }
}
