package com.torvalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	private static final int BUFFER_SIZE = 2048;

	/**
	* 압축파일에 쓰여있는 모든 엔트리들의 압축을 푼다.
	* @param zipFile 압축 파일
	* @param destDir 엔트리들을 압축 해제할 디렉토리
	* @param isLowerCase 엔트리 이름을 소문자로 바꿀지 여부
	* @throws IOException
	*/
	public static void unzip(File zipFile, File destDir, boolean isLowerCase) throws IOException {
		FileInputStream fis = null;
		ZipInputStream zis = null;
	  ZipEntry zipentry = null;
		String zipentryName = null;
		File entryDestination = null;
	  try {
	    fis = new FileInputStream(zipFile);
	    zis = new ZipInputStream(fis);
	    while ((zipentry = zis.getNextEntry()) != null) {
		  	zipentryName = zipentry.getName();
	    	if(isLowerCase) zipentryName = zipentryName.toLowerCase();
        // The check below compares against a trailing separator, so a sibling such as "destX" is
        // not taken as inside "dest".
        entryDestination = new  File(destDir,  zipentryName);
        // 대상 디렉토리 밖을 가리키는 엔트리는 거부한다.
        if (!entryDestination.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator))
        	throw new IOException("Entry is outside of the target dir: " + zipentryName);
        if (zipentry.isDirectory()) {
		  		FileUtil.makeDir(entryDestination.getAbsolutePath());
        } else {
        	// makeDir creates one level only, so deeper parents must already exist from earlier
        	// directory entries.
        	FileUtil.makeDir(entryDestination.getParent());
        	unzipEntry(zis, entryDestination);
        }
	    }
	  } finally {
	    if (zis != null) zis.close();
	    if (fis != null) fis.close();
	  }
	}

	/**
	* 압축파일에서 엔트리를 추출한다.
	* @param zipInputStream 엔트리 데이터를 포함하고있는 스트림
	* @param outputFile 엔트리 데이터를 기록할 파일
	* @throws IOException
	*/
	public static File unzipEntry(ZipInputStream zipInputStream, File outputFile) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputFile);
			int bytesRead;
			byte[] buffer = new byte[BUFFER_SIZE];
			while ((bytesRead = zipInputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
		} finally {
			if (fos != null)
				fos.close();
		}
		return outputFile;
	}
}
