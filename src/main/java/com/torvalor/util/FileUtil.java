/*
 * Static helpers copy, delete and create single files and directories, and an instance method
 * deletes the files in one directory whose names end with a given suffix, using the inner filter
 * class.
 */
package com.torvalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** 파일을 복사한다. */
	public static boolean copyfile(String srcPath, String destPath) {

		// Returns true once every byte is copied and overwrites the destination; it returns false
		// when either file cannot be opened or an I/O error occurs.
		try {
			File src = new File(srcPath);
			File dest = new File(destPath);
			try (InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(dest)) {

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)  {
					out.write(buf, 0, len);
			}

			in.close();
			out.close();
			}

			return true;
		}  catch (FileNotFoundException ex)  {
			System.out.println(ex.getMessage() + " in the specified directory.");
			return false;
		}  catch (IOException e)  {
			System.out.println(e.getMessage());      
		}
		return false;
	}

	/** 파일을 삭제한다. */
	public static boolean deletefile(String delFile) {
		File file = new File(delFile);
		return file.delete();
	}

	/** 디렉토리를 만든다. */
	public static boolean makeDir(String path) {
		File file = new File(path);
		// mkdir creates only the last path component, so it returns false when the parent is
		// missing or the directory already exists.
		return file.mkdir();
	}

	/** 확장자에 해당하는 화일들을 삭제한다. */
	public void deleteFiles(String dir, String ext) {
        // The suffix is matched on the bare name with no dot added, so "txt" also matches
        // "a.mytxt", and an empty suffix matches every file.
        FileExtFilter fileExtFilter = new FileExtFilter(ext);
        File fileObj = new File(dir);
        String files[] = fileObj.list(fileExtFilter);
        // list returns null when dir is not a readable directory, and that case ends here just as
        // an empty result does.
        if (files == null || files.length == 0) return;
		for (String fname : files) {
			String fpath = new StringBuffer(dir).append(File.separator).append(fname).toString();
            File file = new File(fpath);
            file.delete();
		}
	}

	/**
	 * This is an inner, non-static class, so creating one needs an enclosing FileUtil instance, as
	 * deleteFiles has.
	 */
	public class FileExtFilter implements FilenameFilter {
        private String ext;
        public FileExtFilter(String ext) {
               this.ext = ext;
        }
        @Override
        public boolean accept(File dir, String name) {
               return name.endsWith(ext);
        }
	}
}
