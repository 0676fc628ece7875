/*
 * Opens a local file in another app by matching its lowercased extension against a table of
 * extension, MIME type, recommendation text and, on some rows, a package-name fragment. openFile
 * first stores the matched row index in a static field, which the recommendation getters read. If
 * the row has no recommendation, or a launcher app whose package contains the fragment is
 * installed, the file opens at once. Otherwise a dialog shows the file's folder and the
 * recommendation, and offers to open it anyway. Opening sends an ACTION_VIEW intent with the file
 * URI and the row's MIME type, and shows a toast if no activity accepts it.
 */
package elearning.util.download.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import elearning.util.DialogListener;
import elearning.util.DialogUtil;
import elearning.util.ToastUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public abstract class OpenFileUtil {
	/**
	 * Each row holds extension with dot in lowercase, MIME type, recommendation text, and a
	 * package fragment only when the text is non-empty; rows with empty text have three elements.
	 * The last row must stay last, since getFileTypePosition returns it for a missing or unknown
	 * suffix.
	 */
	private static final String[][] MIME_MAPTABLE = { 
		{ ".3gp", "video/3gpp" ,""}, 
		{ ".apk", "application/vnd.android.package-archive" ,""},
		{ ".asf", "video/x-ms-asf" ,""}, 
		{ ".avi", "video/x-msvideo" ,""},
		{ ".bin", "application/octet-stream" ,""}, 
		{ ".bmp", "image/bmp" ,""}, 
		{ ".c", "text/plain" ,""},
		{ ".class", "application/octet-stream" ,""}, 
		{ ".conf", "text/plain" ,""}, 
		{ ".cpp", "text/plain" ,""}, 
		{ ".doc", "application/msword" ,"推荐使用office","office"}, 
		
		{".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document","推荐使用office","office"},
        {".xls", "application/vnd.ms-excel","推荐使用office","office"},
        {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","推荐使用office","office"},
                
        
		{ ".exe", "application/octet-stream" ,""}, 
		{ ".gif", "image/gif" ,""},
		{ ".gtar", "application/x-gtar" ,""}, 
		{ ".gz", "application/x-gzip" ,""}, 
		{ ".h", "text/plain" ,""}, 
		{ ".htm", "text/html" ,""}, 
		{ ".html", "text/html" ,""},
		{ ".jar", "application/java-archive" ,""}, 
		{ ".java", "text/plain" ,""}, 
		{ ".jpeg", "image/jpeg" ,""}, 
		{".jpg", "image/jpeg" ,""}, 
		{".js", "application/x-javascript" ,""}, 
		{".log", "text/plain" ,""},
		{".m3u", "audio/x-mpegurl" ,""}, 
		{".m4a", "audio/mp4a-latm" ,""}, 
		{".m4b", "audio/mp4a-latm" ,""}, 
		{".m4p", "audio/mp4a-latm" ,""}, 
		{".m4u", "video/vnd.mpegurl" ,""}, 
		{".m4v", "video/x-m4v" ,""}, 
		{".mov", "video/quicktime" ,""}, 
		{".mp2", "audio/x-mpeg" ,""}, 
		{".mp3", "audio/x-mpeg" ,""},
		{".mp4", "video/mp4" ,""},
		{".mpc", "application/vnd.mpohun.certificate" ,""},
		{".mpe", "video/mpeg" ,""}, 
		{".mpeg", "video/mpeg" ,""}, 
		{".mpg", "video/mpeg" ,""}, 
		{".mpg4", "video/mp4" ,""}, 
		{".mpga", "audio/mpeg" ,""}, 
		{".msg", "application/vnd.ms-outlook" ,""}, 
		{".ogg", "audio/ogg" ,""}, 
		{".pdf", "application/pdf" ,""},
		{".png", "image/png" ,""},
		{".pps", "application/vnd.ms-powerpoint" ,"推荐使用office","office"}, 
		{".ppt", "application/vnd.ms-powerpoint" ,"推荐使用office","office"},
		{".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation","推荐使用office","office"}, 
		{".prop", "text/plain" ,""}, 
		{".rc", "text/plain" ,""},
		{".rmvb", "audio/x-pn-realaudio" ,""}, 
		{".rtf", "application/rtf" ,"推荐使用office","office"}, 
		{".sh", "text/plain" ,""}, 
		{".tar", "application/x-tar" ,""}, 
		{".tgz", "application/x-compressed" ,""},
		{".txt", "text/plain" ,""},
		{".wav", "audio/x-wav" ,""}, 
		{".wma", "audio/x-ms-wma" ,""}, 
		{".wmv", "audio/x-ms-wmv" ,""}, 
		{".wps", "application/vnd.ms-works" ,""},
		{".xml", "text/plain" ,""}, 
		{".z", "application/x-compress" ,""}, 
		{ ".zip", "application/x-zip-compressed" ,""},
		{".chm", "application/x-chm" ,"推荐掌阅iReader","com.chaozh.iReaderFree"}, 
		{".rar", "application/x-rar-compressed" ,"推荐使用ES文件浏览器","com.estrongs.android.pop"},
		{ "", "*/*" ,""}
	};
	
	
	/**
	 * This is shared static state set by openFile and read by the recommend getters below. Those
	 * getters ignore their File argument, and concurrent calls can see each other's position.
	 */
	private static int fileTypePosition;
	public static void openFile(final Activity context,final String fileName){
		File file = new File(fileName);
		// This must run before any getRecommend or package-name call. Otherwise they
		// read the previous file's row.
		fileTypePosition = getFileTypePosition(file);
		// An empty recommendation means no preferred app, so the file opens directly; for example
		// report.pdf matches the .pdf row, whose text is empty.
		if(getRecommend(file).equals("")){
			openApplication(context,fileName);
		}else if(hasRecommendApplication(context,getRecommendAppicationPackageName(file))){
			openApplication(context,fileName);
		}else{
			showRecommendDialog(context,fileName);
		}
	}
	
	private static void showRecommendDialog(final Activity context,final String fileName) {
		File file = new File(fileName);
		DialogUtil dialogUtil = new DialogUtil(context);
		// Replacing "/" plus the file name with a full-width semicolon leaves the folder path; for
		// example /sdcard/dl/a.chm shows as /sdcard/dl； followed by the row's recommendation text.
		dialogUtil.setMessage("本地文件位置：<font color='#7F7FFF'>" + fileName.replace("/" + file.getName(), "；") + "</font>" + getRecommend(file));
		dialogUtil.setPositiveButton("本地可打开的应用");
		dialogUtil.setCancelButton("取消");
		dialogUtil.setDialogListener(new DialogListener() {
			@Override
			public void positive(Dialog dialog) {
				// Opening anyway uses the generic intent, so the system offers whatever handlers
				// accept the MIME type.
				openApplication(context, fileName);
				dialog.cancel();
			}

			@Override
			public void cancel(Dialog dialog) {
				dialog.cancel();
			}
		});
		dialogUtil.showDialog(true);
	}

	private static Boolean hasRecommendApplication(Activity context,String packageName){
		// True when at least one launcher activity's package name contains packageName.
		if (queryAppInfo(context,packageName) != null )
			return true;
		else
			return false;
	}
	
	/**
	 * Also called directly from outside, so the MIME type is looked up from fileName itself.
	 */
	public static void openApplication(Activity context,String fileName) {
		File file = new File(fileName);
		Intent intent = new Intent();// 用Intent来启动第三方应用
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);// set MIME type
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.toast(context, "请先安装合适的软件以打开该文件.");
		}
	}
	
	/**
	 * 获取文件后缀名
	 */
	private static String getFileNameSuffix(File file){
		String type = "";
		// The suffix keeps its dot and is lowercased, so Slides.PPTX gives ".pptx" and
		// archive.tar.gz gives ".gz"; a name without a dot gives an empty suffix.
		int end = file.getName().lastIndexOf(".");
		if (end >= 0) {
			type = file.getName().substring(end, file.getName().length()).toLowerCase();
		}
		return type;
	}
	
	private static int getFileTypePosition(File file) {
		String fileType = getFileNameSuffix(file);
		// A reference comparison is enough here: the no-dot case returns the same interned empty
		// literal, and any found suffix holds at least the dot.
		if(fileType != ""){
			for (int i = 0; i < MIME_MAPTABLE.length; i++) { // MIME_MAPTABLE 是保存文件类型的二维数组
				if (fileType.equals(MIME_MAPTABLE[i][0])){
					// The first matching row wins, and an extension appears in at most one row.
					return i;
				}
			}
		}
		return MIME_MAPTABLE.length-1;
	}
	
	private static String getMIMEType(File file) {
		// This looks the row up again instead of using fileTypePosition, so the MIME type always
		// matches the file passed in.
		return MIME_MAPTABLE[getFileTypePosition(file)][1];
	}
	
	private static String getRecommend(File file){
		return MIME_MAPTABLE[fileTypePosition][2];
	}
	private static String getRecommendAppicationPackageName(File file){
		// Only valid on rows with a recommendation; on three-element rows this index is out of
		// bounds, so check getRecommend first.
		return MIME_MAPTABLE[fileTypePosition][3];
	}
	
	public static ResolveInfo queryAppInfo(Activity context,String packageName) { 
	    PackageManager pm = context.getPackageManager(); 
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null); 
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	    // Lists every activity that has both the MAIN action and the LAUNCHER category, so apps
	    // without a launcher entry are never found.
	    List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
	    Iterator<ResolveInfo> iterator = apps.iterator();
	    while (iterator.hasNext()) {
	    	ResolveInfo ri = iterator.next();
	    	// The match is a case-insensitive substring test, not an exact package match, and the
	    	// first activity that matches is returned.
	    	if(ri.activityInfo.packageName.toLowerCase().contains(packageName.toLowerCase())){
	    		return ri;
	    	}
	    }
	    return null;
	} 
}
