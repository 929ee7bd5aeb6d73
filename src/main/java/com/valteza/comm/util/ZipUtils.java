/*
 * Extracts every entry of a zip archive into a destination directory. The public method opens the
 * archive and resolves each entry's canonical target. It skips any target outside the canonical
 * destination and creates directories for directory entries. File entries go to the private
 * stream-copy helper, which reuses one shared buffer. Per-entry failures are logged and skipped,
 * so the result only tells whether the archive could be opened and walked.
 */
package com.valteza.comm.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解压工具类
 * 
 */
public class ZipUtils {

	private static Logger logger = LoggerFactory.getLogger(ZipUtils.class.getName());

	/**
	 * 解压zip包
	 * 
	 * @param zipPath
	 *            zip的地址
	 * @param destPath
	 *            解压到的地址
	 * @return true代表解压成功
	 */
	public static boolean unzipFile(String zipPath, String destPath) {
		boolean result = false;
		File dir = new File(destPath);
		// Extraction goes ahead unless destPath names an existing regular file: a missing path and
		// an existing directory both pass.
		if (!dir.exists() || !dir.isFile()) {
			logger.debug(zipPath + "压缩包开始解压！------>");

			try (ZipFile zipFile = new ZipFile(zipPath)) {
				String basePath = new File(FileUtils.getRealFilePath(destPath + File.separator)).getCanonicalPath();
				// The trailing separator keeps sibling paths out. With base /data/out, the target
				// /data/out2/a lacks the /data/out/ prefix and is skipped.
				String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				// One 4 KB buffer serves every entry; entries are copied one after another, never
				// at the same time.
				byte[] buffer = new byte[1024 * 4];
				Enumeration<?> entrys = zipFile.entries();
				while (entrys.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entrys.nextElement();
					String str = "";
					str += "entry.getName() = " + entry.getName() + ";/n类型 = " + (entry.isDirectory() ? "文件夹" : "文件") + ";/n";

					File target = new File(FileUtils.getRealFilePath(destPath + File.separator + entry.getName()));
					String targetPath = target.getCanonicalPath();
					// Both sides are canonical, so an entry named ../x resolves above the base and
					// is skipped instead of written.
					if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
						str += targetPath + " 不在解压目录内，已跳过;/n";
						logger.debug(str);
						continue;
					}
					if (entry.isDirectory()) {
						if (!target.exists()) {
							if (target.mkdirs()) {
								str += target.getCanonicalPath() + " 创建成功;/n";
							} else {
								str += target.getCanonicalPath() + " 创建失败;/n";
							}
						} else {
							str += target.getCanonicalPath() + " 已存在且是个" + (target.isDirectory() ? "文件夹" : "文件") + ";/n";
						}
					} else {
						if (target.exists()) {
							str += target.getCanonicalPath() + " 已存在且是个" + (target.isDirectory() ? "文件夹" : "文件") + ";/n";
						}
						try {
							if (unzipFile(zipFile.getInputStream(entry), target, buffer)) {
								str += "成功解压到 " + target.getCanonicalPath() + ";/n";
							}
						} catch (IOException e) {
							str += "解压缩失败！;/n";
							e.printStackTrace();
						}
					}
					logger.debug(str);
				}
			} catch (IOException e) {
				logger.debug(zipPath + "压缩包解压失败！------>");
				e.printStackTrace();
				return result;
			}
			logger.debug(zipPath + "压缩包解压成功！------>");
			result = true;
		}

		return result;
	}

	/**
	 * Copies one entry stream into target and returns true only after all bytes were written. An
	 * existing directory at target aborts the copy, while an existing file is replaced. A copy
	 * error deletes the partial file, and both streams are closed before returning.
	 */
	private static boolean unzipFile(InputStream inputStream, File target, byte[] buffer) {
		boolean result = false;
		if (target.exists()) {
			if (target.isDirectory()) {
				// 如果已经存在该目录就不解压了
				return result;
			} else {
				target.delete();
			}
		}
		// 父目录是文件或创建失败则不解压
		if (target.getParentFile().exists() ? (target.getParentFile().isFile() ? true : false) : !target
				.getParentFile().mkdirs()) {
			return result;
		}

		try {
			if (target.createNewFile()) {
			} else {
				return result;
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return result;
		}
		OutputStream out = null;
		InputStream in = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(target));
			in = new BufferedInputStream(inputStream);
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			result = true;
		} catch (IOException e1) {
			e1.printStackTrace();
			target.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return result;
	}
}
