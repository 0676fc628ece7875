/*
 * Per-homework key-value cache on Android SharedPreferences, with one preferences file for each
 * TAG. By default the file is named from the course and homework ids. The final save, get, delete
 * and clear methods commit each change synchronously, and hasCache reports whether the file holds
 * any entry. getCache, save(BaseQuestion), upload and uploadContent are default stubs for
 * subclasses to override.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

abstract public class BaseHomeworkCacheManager {

	public Context context;
	public String courseId;
	public String homeworkId;

	private String TAG;

	public BaseHomeworkCacheManager(Context context, String courseId,String homeworkId){
		this.context = context;
		this.courseId = courseId;
		this.homeworkId = homeworkId;
		// Any '/' in the homework id becomes '|', so h/1 yields a name ending in |h|1 and the name
		// has no path separator. homeworkId must be non-null here.
		TAG = BaseHomeworkCacheManager.class.getSimpleName()+"|"+courseId+"|"+homeworkId.replace("/", "|");
	}

	public BaseHomeworkCacheManager(Context context, String courseId,String homeworkId, String tag){
		this.context = context;
		this.courseId = courseId;
		this.homeworkId = homeworkId;
		TAG = tag;
	}

	public BaseHomeworkContent getCache(BaseHomeworkContent backHomeworkAnswer){
		return backHomeworkAnswer;
	}

	public void save(BaseQuestion backQuestion){

	}

	public final int getCacheSize(){
        SharedPreferences sharedPreferences=getSharedPreferences();  

        Map<String, ?> allContent = sharedPreferences.getAll();   
        
        return allContent.size();
	}
	
	public boolean hasCache(){
		return getCacheSize() == 0 ? false : true;
	}
	
	public boolean upload(BaseHomework baseHomework){
		return false;
	}
	
	public BaseHomework uploadContent(BaseHomework baseHomework){ 
		return null;
	}


	public final void save(String key, String value){
		SharedPreferences.Editor editor = getSharedPreferences().edit();  
		editor.putString(key, value);
		editor.commit();
	}
	
	public final void clear(){
		SharedPreferences.Editor editor = getSharedPreferences().edit();  
		editor.clear();
		editor.commit();
	}
	
	public final void delete(String key){
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key).commit();
	}
	
	/**
	 * Returns an empty string when the key is absent.
	 */
	public final String get(String key){
		SharedPreferences  sp = getSharedPreferences();
		return  sp.getString(key, "");
	}
	
    private final SharedPreferences getSharedPreferences(){
        return context.getSharedPreferences(TAG,Context.MODE_PRIVATE);
    }	

}
