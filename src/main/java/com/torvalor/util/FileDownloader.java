/*
 * Downloads one URL on its own thread into a named file under external storage, optionally unpacks
 * it there as a zip, and reports to an optional listener through onBegin, onDownload, onEnd and
 * onError. Set the listener before start(), since only the download thread reads it, and every
 * callback runs on that thread. cancelDownload may be called from any thread. putSerializable and
 * getSerializable keep caller data in a Bundle that travels with the downloader, for example into
 * onEnd.
 */
package com.torvalor.util;

import android.os.Bundle;
import android.os.Environment;

import com.torvalor.util.listener.OnDownloadListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends Thread {
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_SDCARD_READONLY = 1;
	public static final int ERROR_SDCARD_NOT_AVAILABLE = 2;
	private OnDownloadListener onDownloadListener = null;
	private String urlTarget, destDir, fileName;
	/**
	 * Volatile so the download thread sees a cancel set from another thread.
	 */
	private volatile boolean cancel;
	private boolean isZip;
	private Bundle data;

	public FileDownloader(String urlTarget, String destDir, String fileName) {
		this(urlTarget, destDir, fileName, false);
	}

	public FileDownloader(String urlTarget, String destDir, String fileName,
			boolean isZip) {
		this.urlTarget = urlTarget;
		this.destDir = destDir;
		this.fileName = fileName;
		this.isZip = isZip;
		this.cancel = false;
	}

	public void cancelDownload() {
		cancel = true;
	}

	public Serializable getSerializable(String key) {
		return data == null ? null : data.getSerializable(key);
	}

	/**
	 * The Bundle is created on the first put; getSerializable returns null until then.
	 */
	public void putSerializable(String key, Serializable obj) {
		if (data == null)
			data = new Bundle();
		data.putSerializable(key, obj);
	}

	@Override
	public void run() {
		try {
			String sDStateString = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sDStateString)) {

				URL url = new URL(urlTarget);
				URLConnection conexion = url.openConnection();
				// This may be -1 when the server sends no length, and the value goes to onBegin
				// unchanged.
				int lengthOfFile = conexion.getContentLength();
				if (onDownloadListener != null)
					this.onDownloadListener.onBegin(lengthOfFile);

				File sdCardRoot = Environment.getExternalStorageDirectory();
				// destDir is appended to the storage root as plain text, so it needs its own
				// leading slash, e.g. "/app" gives root + "/app".
				File dir = new File(sdCardRoot.getAbsolutePath() + destDir);
				File file = new File(dir.getAbsolutePath() + "/" + fileName);
				InputStream input = null;
				FileOutputStream fileOutput = null;
				BufferedOutputStream bufferOutput = null;
				// set only when the transfer ran to the end without an exception
				boolean completed = false;
				try {
					input = conexion.getInputStream();

					if (!dir.exists()) {
						dir.mkdirs();
					}
					if (!file.exists()) {
						file.createNewFile();
					} else {
						file.delete();
						file.createNewFile();
					}
					fileOutput = new FileOutputStream(file);
					bufferOutput = new BufferedOutputStream(fileOutput);
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					int total = 0;

					/** download the file part by part and write to sdcard */
					while ((bufferLength = input.read(buffer)) > 0) {
						// total is the running byte count passed to onDownload; chunks of 1024 and
						// then 512 bytes report 1024 and then 1536.
						total += bufferLength;
						// A cancel is seen once per chunk read. The loop stops without writing
						// that chunk, and completed stays false afterwards.
						if (cancel)
							break;
						bufferOutput.write(buffer, 0, bufferLength);
						if (onDownloadListener != null) {
							this.onDownloadListener.onDownload(total);
						}
					}
					// This is true only when the loop ended at end of stream; after a cancel the
					// last read was positive, so it stays false.
					completed = bufferLength <= 0;
				} catch (Exception e) {
					e.printStackTrace();
					if (onDownloadListener != null)
						this.onDownloadListener.onError(ERROR_UNKNOWN, e
								.toString());
				} finally {
					// Each close is tried on its own so that a failing or never-opened stream does
					// not skip the others.
					try {
						bufferOutput.close();
					} catch (Exception e) {
					}
					try {
						fileOutput.close();
					} catch (Exception e) {
					}
					try {
						input.close();
					} catch (Exception e) {
					}
				}
				// Only a fully downloaded archive is unpacked, into the same directory, and then
				// deleted. If unpacking throws, the outer catch reports ERROR_UNKNOWN and onEnd is
				// not reached.
				if (completed && isZip) {
					ZipUtil.unzip(file, dir, false);
					file.delete();
				}

				// This is also reached after a cancel or a failed transfer, so a listener can get
				// onError followed by onEnd.
				if (onDownloadListener != null)
					this.onDownloadListener.onEnd(this);
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY
					.equals(sDStateString)) {
				if (onDownloadListener != null)
					this.onDownloadListener.onError(ERROR_SDCARD_READONLY, null);
			} else {
				if (onDownloadListener != null)
					this.onDownloadListener.onError(
							ERROR_SDCARD_NOT_AVAILABLE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (onDownloadListener != null)
				this.onDownloadListener.onError(ERROR_UNKNOWN, e.toString());
		}
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		onDownloadListener = listener;
	}
}
