/*
 * Callbacks for download progress, completion with the MD5, failure, and a permission grant.
 */
package com.gardetor.obbfile;

public interface ObbFileListener {
	void ObbFileDownloadCompleteListener(String md5);
	void ObbFileDownloadProgressListener(int index);
	void ObbFileDownloadFailListener();
	void ObbFileDownloadMAppPermissionAllGrantListener();
}
