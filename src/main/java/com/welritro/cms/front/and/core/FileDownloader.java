package com.welritro.cms.front.and.core;

import android.content.Context;

import java.io.File;

public class FileDownloader {

	/**
	 * True when a file of that name lies in the save path.
	 */
	public static boolean bFileExists(String name, Context context) {
		return new File(VCmsFileCache.getSavePath(context) + name).isFile();
	}
}
