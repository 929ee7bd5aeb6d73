package org.synebex.advert;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

public class FileUtils {

	/** lower-case hex MD5 of the file's content */
	public static String getFileMD5String(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return DigestUtils.md5Hex(in);
		}
	}
}
