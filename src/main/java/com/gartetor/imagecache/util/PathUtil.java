/*
 * Builds local file paths for cached images, covers, icons and photos under one home folder. Each
 * folder getter builds its path once from homeFolerPath and caches it in a static field. The
 * per-file methods add a name to one of those folders: either an id as given, or "img_" or a
 * prefix followed by bH.strToMd5_32 of the URL. So the same URL always maps to the same file.
 */
package com.gartetor.imagecache.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.M;
import unnamed.bH;

/**
 * 图片本地缓存相关路径
 * 
 */
public class PathUtil  {

	// imgFolderPath: 图片存放目录		
	private static String imgFolderPath = null;   
	// siteCoverFolderPath: 库文件封面存放目录		
	private static String siteCoverFolderPath = null;   
	// iconFolderPath: 图标存放目录		
	private static String iconFolderPath = null; 
	// photographFolerPath: 照片存放目录		
	private static String photographFolderPath = null; 
	
	/**
	 * Read only on the first call of each folder getter, so changing it later does not move
	 * folders that are already cached. With the default "/" the image folder becomes "//images";
	 * with "/sdcard/app" it is "/sdcard/app/images".
	 */
	public static String homeFolerPath = "/";

	/**
	 * 获得图片存放目录
	 * @return 返回"存放路径/images"
	 */
	public static final String getImgFolderPath() {
		if(imgFolderPath == null) {
			imgFolderPath = homeFolerPath + File.separator + "images";
		}
		return imgFolderPath;
	}
	
	/**
	 * 获得头像存放目录
	 * @return 返回"存放路径/pho"
	 */
	public static final String getPhotographPath() {
		if (photographFolderPath == null) {
			photographFolderPath = homeFolerPath + File.separator + "pho";
		}
		return photographFolderPath;
	}
	
	/**
	 * 获得库文件封面存放目录
	 * @return 返回"存放路径/covers"
	 */
	public static final String getSiteCoverFolderPath() {
		if(siteCoverFolderPath == null) {
			siteCoverFolderPath = homeFolerPath + File.separator + "covers";
		}
		return siteCoverFolderPath;
	}
	
	/**
	 *  获得图标存放目录
	 * @return 返回"存放路径/icons"
	 */
	public static final String getIconFolderPath() {
		if(iconFolderPath == null) {
			iconFolderPath = homeFolerPath + File.separator + "icons";
		}
		return iconFolderPath;
	}
	
	/**
	 * 获得书籍封面存放路径
	 * @param id 书籍id
	 * @return 返回"存放路径/id"
	 */
	public static String getLocalCoverPath(String id) {
		return getImgFolderPath() + File.separator + id ;
	}
	
	/**
	 * 获取图书馆封面存放路径
	 * @param siteid
	 * @return
	 */
	public static String getLocalSiteCoverPath(String siteid) {
		return getSiteCoverFolderPath() + File.separator + siteid;
	}
	
	/**
	 * 获取图片存放路径
	 * @param url 书籍封面地址
	 * @return
	 */
	@Deprecated
	public static String getImageLocalPath(String url) {
		return getLocalImagePath(url);
	}
	
	/**
	 * 获取图片存放路径
	 * @param url 书籍封面地址
	 * @return
	 */
	public static String getLocalImagePath(String url) {
		return getImgFolderPath() + File.separator + "img_"
				+ bH.strToMd5_32(url);
	}
	
	/**
	 * 获取图片存放路径
	 * @param url 
	 * @param preString 文件名的前缀（因为本地缓存文件名只根据url生成，为了防止不同路径下相同
	 * 			文件名会覆盖，所以需要一个前缀来加以区分）
	 * @return
	 */
	@Deprecated
	public static String getImageLocalPath(String url, String preString) {
		return getLocalImagePath(url, preString);
	}
	
	/**
	 * 获取图片存放路径
	 * @param url 
	 * @param preString 文件名的前缀（因为本地缓存文件名只根据url生成，为了防止不同路径下相同
	 * 			文件名会覆盖，所以需要一个前缀来加以区分）
	 * @return
	 */
	public static String getLocalImagePath(String url, String preString) {
		int last = url.lastIndexOf('.');
		if (last < 0) // 没有后缀
			return "";

		return getImgFolderPath() + File.separator + preString + "_"
				+ bH.strToMd5_32(url);
	}
	
	/**
	 * 获取专题封面存放路径，同cover_+ssid
	 * @param ssid 
	 * @return
	 */
	public static String getLocalOpdsCoverPath(String ssid) {
		String preString = "cover";
		// A null or empty ssid gives null here, while getLocalResourceCoverPath gives an empty
		// string for an empty id, so callers must check the two results differently.
		if (TextUtils.isEmpty(ssid))
			return null;

		return getImgFolderPath() + File.separator + preString + "_" + ssid;
	}
	
	/**
	 * 获取资源封面存放路径，同resource_+dxid
	 * @param dxid 
	 * @return
	 */
	public static String getLocalResourceCoverPath(String dxid) {
		String preString = "resource";
		if (M.isEmpty(dxid))
			return "";

		return getImgFolderPath() + File.separator + preString + "_" + dxid;
	}
	
	/**
	 * 根据路径获取图标存放路径 
	 * @param url
	 * @return
	 */
	public static String getLocalIconPath(String url) {
		String ext = null;
		int last = url.lastIndexOf('/');
		if (last >= 0 && last != (url.length() - 1)) {
			ext = url.substring(last + 1).toLowerCase();
		} else {
			ext = url.toLowerCase();
		}
		
		return getIconFolderPath() + File.separator + ext;
	}
	
	/**
	 * 根据id获取图标存放路径 
	 * @param id
	 * @return
	 */
	public static String getLocalIconPathById(String id) {
		return getIconFolderPath() + File.separator + id;
	}
	
	/**
	 * 获取包含中文路径图片在本地的存放路径 
	 * @param source
	 * @return
	 */
	public static String getImageLocalPathFromUrlWithOutChinese(
			String source) {
		
		String dest = null;
		String tmp = source;
		try {
			int index = tmp.lastIndexOf('/');
			if(index > -1 && index < tmp.length()) {
				String prefix = tmp.substring(0, index + 1);
				String surfix = tmp.substring(index + 1);
				dest = prefix + URLEncoder.encode(surfix, "utf-8");
				tmp = dest;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String fileName = null;
		if(tmp != null) {
			// Returns null when the encoded URL has no "." at all. Otherwise it returns an "img_"
			// name built from the hash of the encoded URL, not of the source.
			int last = tmp.lastIndexOf('.');
			if (last >= 0) {
				fileName = getImgFolderPath() + File.separator + "img_" + bH.strToMd5_32(tmp);
			}
		}
		
		return fileName;
	}
	
	/**
	 * 获取包含中文路径图片在本地的存放路径 
	 * @param source
	 * @return
	 */
	public static String getImageLocalPathFromUrlWithChinese(
			String source) {
		
		String dest = null;
		String tmp = source;
		try {
			int index = tmp.lastIndexOf('/');
			if(index > -1 && index < tmp.length()) {
				String prefix = tmp.substring(0, index + 1);
				String surfix = tmp.substring(index + 1);
				// Encoding twice changes the hash input: "a b.jpg" becomes "a%20b.jpg" and then
				// "a%2520b.jpg". So this method and the one above map the same source to different
				// files.
				surfix = Uri.encode(surfix);
				dest = prefix + URLEncoder.encode(surfix, "utf-8");
				tmp = dest;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String fileName = null;
		if(tmp != null) {
			int last = tmp.lastIndexOf('.');
			if (last >= 0) {
				fileName = getImgFolderPath() + File.separator + "img_" + bH.strToMd5_32(tmp);
			}
		}
		
		return fileName;
	}
}
