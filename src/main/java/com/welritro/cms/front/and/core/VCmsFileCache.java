/*
 * Builds folders under a fixed root, on external storage when it is mounted and otherwise in the
 * app cache directory, and keeps URL-keyed byte files in a "cache" subfolder. The static helpers
 * return a path ending in "/", or an empty string on failure. The constructor turns that path into
 * cacheDir, or leaves it null, in which case getFile returns null, clear does nothing and
 * isCacheEnabled reports false.
 */
package com.welritro.cms.front.and.core;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class VCmsFileCache {
	
	private File cacheDir;
	private static String DIR_ROOT = "Orange_Ivory";
	public static String FILE_DOWNLOADS = "downloads.txt";
	public static String DIR_DOWNLOADS = "downloads";
	public static String DIR_TEMP = "temp";
	public static String DIR_SUB_TITLES = "subtitles";
	public static String savePath = "";
	public static String FILE_MY_ITEMS = "SFITEMS";
	public static String DIR_CACHE = "cache";
	
	private static final String createFolder(File folder) {
		try {
			// A plain file sitting at the folder path is deleted so a directory can be made there.
			if (folder.exists()) {
				if (folder.isDirectory())
					return folder.getAbsolutePath() + "/";
				else folder.delete();
			}
			folder.mkdirs();
			return folder.getAbsolutePath() + "/";
		} catch (Exception e) {
		}
		return "";
	}
	
	public static String getCachePath(Context context, String dirname) {
		try {
			File folder = null;
			if (isPrimaryExternalStorageMounted()) {
				// For dirname "temp" this gives <external storage>/Orange_Ivory/temp.
				folder = new File(Environment.getExternalStorageDirectory(), DIR_ROOT + "/" + dirname);
			}else
				folder = new File(context.getCacheDir().getAbsolutePath(), DIR_ROOT + "/" + dirname);
			return createFolder(folder);
		} catch (Exception e) {
			
		}
		
		return "";
	}
	
	public static boolean isPrimaryExternalStorageMounted() {
		String mEsState = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; a read-only mount falls back to internal cache.
		if (Environment.MEDIA_MOUNTED.equals(mEsState)) {
			return true;
		} else
			return false;
	}
	
	public static final String getSubTitlesPath(Context context) {
		return getCachePath(context, DIR_SUB_TITLES);
	}
	
	public static final String getSavePath(Context context) {
		return getCachePath(context, DIR_DOWNLOADS);
	}
	
	public static final String getTemporalPath(Context context) {
		return getCachePath(context, DIR_TEMP);
	}
	
	public VCmsFileCache(Context context){
		if(cacheDir == null) {
			//Find the dir to save cached images
			String cache_dir = VCmsFileCache.getCachePath(context, DIR_CACHE);
			// An empty result from getCachePath leaves the instance with no cache directory.
			if(cache_dir != "") {
				cacheDir = new File(cache_dir);
			}else {
				cacheDir = null;
			}
		}
	}
	
	public File getFile(String url){
		
		if(cacheDir != null) {
			//Cached files are named by the hash code of the URL
			String filename=String.valueOf(url.hashCode());
			File f = new File(cacheDir, filename);
			return f;
		}else {
			return null;
		}
	}
	
	/**
	 * Overwrites f. On an I/O error the partly written file is deleted; the caller is not told.
	 */
	public void saveFile(File f,byte[] data){
		try(BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f))){
			bos.write(data);
			bos.flush();
		}catch(Exception ex){
			f.delete();
		}
	}
	
	public void clear(){
		if(cacheDir == null)
			return;
		// listFiles returns null when the folder is missing or unreadable.
		File[] files = cacheDir.listFiles();
		if(files == null)
			return;
		// Only direct children are deleted; a non-empty subfolder stays, since delete fails on it.
		for(File f:files)
			f.delete();
	}
	
	public boolean isCacheEnabled() {
		if(cacheDir != null) {
			return true;
		}
		
		return false;
	}

}
