package com.torvalor.util.listener;

import com.torvalor.util.FileDownloader;

/**
 * Progress of a FileDownloader: onBegin with the content length (-1 if unknown), onDownload with the
 * bytes read so far, onEnd when done, onError with a FileDownloader.ERROR_* code.
 */
public interface OnDownloadListener {
	public abstract void onBegin(int contentLength);
	public abstract void onDownload(int downloadedBytes);
	public abstract void onEnd(FileDownloader downloader);
	public abstract void onError(int code, String message);
}
