package com.torvavio.tw.bbvegasj.socketIO;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the external-storage folder that HttpHandler downloads into.
 */
public class FileUtils {

	private final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BBIN/iTalking/";

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/**
	 * Writes the stream to path + fileName; the written file, or null when writing failed.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = new File(path + fileName);
		OutputStream output = null;
		try {
			new File(path).mkdirs();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
