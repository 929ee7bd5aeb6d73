package com.valteza.comm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ".valteza"文件的加密解密（全部内容AES加密；文件头为IV，明文前加标识以识别错误的密钥）
 */
public class EncryptionTool {

	private static final byte[] MAGIC = "valteza1".getBytes();

	public void progress(long total, long complete) {
	}

	public boolean encrypt(String inPath, String outPath, String key) {
		return crypt(inPath, outPath, key, Cipher.ENCRYPT_MODE);
	}

	public boolean decrypt(String inPath, String outPath, String key) {
		return crypt(inPath, outPath, key, Cipher.DECRYPT_MODE);
	}

	private boolean crypt(String inPath, String outPath, String key, int mode) {
		File in = new File(inPath);
		File out = new File(outPath);
		if (!in.isFile()) {
			return false;
		}
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		boolean succee = false;
		try {
			inputStream = new FileInputStream(in);
			outputStream = new FileOutputStream(out);
			byte[] iv = new byte[16];
			if (mode == Cipher.ENCRYPT_MODE) {
				new SecureRandom().nextBytes(iv);
				outputStream.write(iv);
			} else if (inputStream.read(iv) != iv.length) {
				return false;
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
			byte[] buff = new byte[1024 * 4];
			if (mode == Cipher.ENCRYPT_MODE) {
				outputStream = new CipherOutputStream(outputStream, cipher);
				outputStream.write(MAGIC);
			} else {
				inputStream = new CipherInputStream(inputStream, cipher);
				int n = 0;
				for (int r; n < MAGIC.length && (r = inputStream.read(buff, n, MAGIC.length - n)) > 0; n += r) ;
				if (!Arrays.equals(MAGIC, Arrays.copyOf(buff, MAGIC.length))) {
					return false;
				}
			}
			long total = in.length();
			long position = 0;
			progress(total, 0);
			int readLen;
			while ((readLen = inputStream.read(buff)) > 0) {
				outputStream.write(buff, 0, readLen);
				position += readLen;
				progress(total, Math.min(position, total));
			}
			outputStream.close();
			progress(total, total);
			succee = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} finally {
			IO.close(inputStream);
			IO.close(outputStream);
			if (!succee) {
				out.delete();
			}
		}
		return succee;
	}
}
