/*
 * Encrypts and decrypts a file with AES under a key derived from a string, either as a whole or in
 * parts. With a part array, the file's length is split into equal block-aligned segments. Segments
 * marked 1 are gathered, encrypted together and placed at the head of the output, while the others
 * follow unchanged in their original order, then the remainder. decrypt reverses that layout when
 * given the same key and part array. Both methods report through the progress hook and delete the
 * output on failure.
 */
package com.valteza.comm.util;

import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionTool2 {
	/**
	 * Does nothing here; a subclass can override it to receive the expected total output size and
	 * the bytes counted so far after each write.
	 */
	public void progress(long max, long position) {
	}

	/**
	 * Returns true only when the whole output was written. Invalid arguments return false before
	 * any stream opens, while I/O or crypto errors are printed and cause out to be deleted.
	 */
	public boolean encrypt(File in, File out, String key, int[] part) {
		boolean succee = true;
		if (!in.exists() || !in.isFile()) {
			succee = false;
		}
		// An existing directory at out is rejected; anything else is replaced by a fresh empty
		// file, with its parent directories created.
		if (!out.exists() || !out.isDirectory()) {
			try {
				out.delete();
				out.getParentFile().mkdirs();
				out.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				succee = false;
			}
		} else {
			succee = false;
		}
		// Only entries equal to 1 count as selected. If every entry is selected the whole file is
		// encrypted, and if none is the call fails: {1,1} encrypts everything, while {0,2} returns
		// false.
		if (part != null) {
			int size = 0;
			for (int img : part) {
				if (img == 1) {
					size++;
				}
			}
			if (part.length == size) {
				part = null;
			}
			if (size == 0) {
				succee = false;
			}
		}
		if (!succee) {
			return false;
		}

		FileOutputStream outputStream = null;
		FileInputStream inputStream = null;
		CipherInputStream cipherInputStream = null;
		File tempSource = null;

		succee = false;

		try {
			SecretKeySpec secretKey = setSecretKey(key);
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			inputStream = new FileInputStream(in);
			outputStream = new FileOutputStream(out);
            long position = 0;
			// A file shorter than 16 bytes per part would give zero-length segments, so it is
			// encrypted whole, for example 40 bytes with three parts.
			if (part == null || in.length() < 16 * part.length) {
				//全部内容
				long maxLength = in.length() / 16 * 16 + 16;
				cipherInputStream = new CipherInputStream(inputStream, cipher);
				byte[] buff = new byte[1024 * 4];
				int readLen;
				while ((readLen = cipherInputStream.read(buff)) > 0) {
					outputStream.write(buff, 0, readLen);
					position += readLen;
					progress(maxLength, position);
				}
				cipherInputStream.close();
			} else {
				//分段
				long maxLength = in.length() + 16;
				tempSource = File.createTempFile("" + SystemClock.elapsedRealtime(), ".temp");
				byte[] buff = new byte[1024 * 4];
				FileOutputStream tempOutputStream = new FileOutputStream(tempSource);
				int fnCount = part.length;
				long fnLength = in.length() / 16;
				// The segment length is a whole number of 16-byte blocks. For 1000 bytes and three
				// parts, 1000/16=62, 62/3=20 and 20*16=320, which leaves bytes 960 to 999 as a
				// tail that is never encrypted.
				fnLength = fnLength / fnCount * 16;
				// The first pass copies the selected segments into the temp file and skips the
				// others.
				for (int i = 0; i < fnCount; i++) {
					long readLength = fnLength;
					if (part[i] == 1) {
						while (buff.length < readLength) {
							inputStream.read(buff);
							tempOutputStream.write(buff);
							readLength -= buff.length;
						}
						inputStream.read(buff, 0, (int) readLength);
						tempOutputStream.write(buff, 0, (int) readLength);
					} else {
						inputStream.skip(readLength);
					}
				}
				tempOutputStream.close();

				// The selected segments are encrypted as one stream, so with {1,0,1} above, 640
				// bytes become 656 at the start of out.
				cipherInputStream = new CipherInputStream(new FileInputStream(tempSource), cipher);
				int readLen;
				while ((readLen = cipherInputStream.read(buff)) > 0) {
					outputStream.write(buff, 0, readLen);
					position += readLen;
					progress(maxLength, position);
				}
				cipherInputStream.close();
				// The first pass consumed the input, so it is reopened to copy the plain segments.
				inputStream.close();
				inputStream = new FileInputStream(in);
				//尾部内容
				for (int i = 0; i < fnCount; i++) {
					long readLength = fnLength;
					// The second pass skips the selected segments and copies the unselected ones
					// unchanged, in their original order.
					if (part[i] == 1) {
						inputStream.skip(readLength);
					} else {
						while (buff.length < readLength) {
							inputStream.read(buff);
							outputStream.write(buff);
							position += buff.length;
							progress(maxLength, position);
							readLength -= buff.length;
						}
						inputStream.read(buff, 0, (int) readLength);
						outputStream.write(buff, 0, (int) readLength);
						position += readLength;
						progress(maxLength, position);
					}
				}
				// Whatever follows the last segment, 40 bytes in the example, is appended
				// unencrypted; 656+320+40 equals maxLength, 1016.
				while ((readLen = inputStream.read(buff)) > 0) {
					outputStream.write(buff, 0, readLen);
					position += readLen;
					progress(maxLength, position);
				}
			}
			// Streams are nulled after closing so the finally block only closes what an exception
			// left open.
			inputStream.close();
			inputStream = null;
			outputStream.close();
			outputStream = null;
			succee = true;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cipherInputStream != null) {
				try {
					cipherInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (tempSource != null) {
				tempSource.delete();
			}
			// A failed run removes the partial output.
			if (!succee) {
				out.delete();
			}
		}
		return succee;
	}

	/**
	 * Derives a 128-bit AES key by seeding a SHA1PRNG generator from the "Crypto" provider with
	 * the string's default-charset bytes and drawing the key from it. Both directions call this,
	 * so a file decrypts only if the same string yields the same key.
	 */
	protected static SecretKeySpec setSecretKey(String myKey) throws NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(myKey.getBytes());
		kgen.init(128, sr);
		SecretKey secretKey = kgen.generateKey();
		byte[] enCodeFormat = secretKey.getEncoded();
		SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
		return key;
	}

	/**
	 * Needs the same key and part array that encrypt used, since segment size and order are
	 * recomputed from them.
	 */
	public boolean decrypt(File in, File out, String key, int[] part) {
		boolean succee = true;
		if (!in.exists() || !in.isFile()) {
			succee = false;
		}
		if (!out.exists() || !out.isDirectory()) {
			try {
				out.delete();
				out.getParentFile().mkdirs();
				out.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				succee = false;
			}
		} else {
			succee = false;
		}
		if (part != null) {
			int size = 0;
			for (int img : part) {
				if (img == 1) {
					size++;
				}
			}
			if (part.length == size) {
				part = null;
			}
			if (size == 0) {
				succee = false;
			}
		}
		if (!succee) {
			return false;
		}
		FileOutputStream outputStream = null;
		CipherInputStream cipherInputStream = null;
		FileInputStream inputStream = null;
		File tempSource = null;
		File tempSourceStep = null;
		succee = false;
		try {
			SecretKeySpec secretKey = setSecretKey(key);
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			inputStream = new FileInputStream(in);
			outputStream = new FileOutputStream(out);
			long position = 0;
			// This is encrypt's threshold plus the padding block. An input under 16 bytes per part
			// encrypts whole to at most 16*parts bytes, below this limit, while a segmented output
			// is at least 16*parts+16 bytes, so both methods choose the same mode.
			if (part == null || in.length() < 16 * part.length + 16) {
				//全部内容
				long maxLength = in.length();
				cipherInputStream = new CipherInputStream(inputStream, cipher);
				byte[] buff = new byte[1024 * 4];
				int readLen;
				while ((readLen = cipherInputStream.read(buff)) > 0) {
					outputStream.write(buff, 0, readLen);
					position += readLen;
					progress(maxLength, position);
				}
				cipherInputStream.close();
			} else {
				//分段
				long maxLength = in.length() - 16;
				tempSource = File.createTempFile("1_" + SystemClock.elapsedRealtime(), ".temp");
				tempSourceStep = File.createTempFile("2_" + SystemClock.elapsedRealtime(), ".temp");
				byte[] buff = new byte[1024 * 4];
				FileOutputStream tempOutputStream = new FileOutputStream(tempSource);
				int fnCount = part.length;
				// Dropping the padding block recovers the plain length, so fnLength matches
				// encrypt's: 1016 bytes gives 1000, then 320 per part for three parts.
				long fnLength = in.length() - 16;
				fnLength = fnLength / 16 / fnCount * 16;
				// Sum of the selected segment lengths, which is the plain size of the encrypted
				// head.
				long tempReadLength = 0;
				for (int i = 0; i < fnCount; i++) {
					if (part[i] == 1) {
						tempReadLength += fnLength;
					}
				}
				// the encrypted parts sit at the start of the file, padded by one extra block
				long readLength = tempReadLength + 16;

				// Copies the head ciphertext, 656 bytes in the example, into the first temp file
				// and leaves the input stream just after it.
				while (buff.length < readLength) {
					inputStream.read(buff);
					tempOutputStream.write(buff);
					readLength -= buff.length;
				}
				inputStream.read(buff, 0, (int) readLength);
				tempOutputStream.write(buff, 0, (int) readLength);
				tempOutputStream.close();
				tempOutputStream = new FileOutputStream(tempSourceStep);
				// The head is decrypted into the second temp file so its segments can be read back
				// one by one.
				cipherInputStream = new CipherInputStream(new FileInputStream(tempSource), cipher);
				int readLen;
				while ((readLen = cipherInputStream.read(buff)) > 0) {
					tempOutputStream.write(buff, 0, readLen);
					position += readLen;
					progress(maxLength, position);
				}
				tempOutputStream.close();
				cipherInputStream.close();
				cipherInputStream = null;

				// Rebuilds the original order: each selected segment is taken next from the
				// decrypted head, and each unselected one next from the plain body of the input.
				FileInputStream tempInputStream = new FileInputStream(tempSourceStep);
				for (int i = 0; i < fnCount; i++) {
					readLength = fnLength;
					if (part[i] == 1) {
						while (buff.length < readLength) {
							tempInputStream.read(buff);
							outputStream.write(buff);
							readLength -= buff.length;
						}
						tempInputStream.read(buff, 0, (int) readLength);
						outputStream.write(buff, 0, (int) readLength);
					} else {
						while (buff.length < readLength) {
							inputStream.read(buff);
							outputStream.write(buff);
							position += buff.length;
							progress(maxLength, position);
							readLength -= buff.length;
						}
						inputStream.read(buff, 0, (int) readLength);
						outputStream.write(buff, 0, (int) readLength);
						position += readLength;
						progress(maxLength, position);
					}
				}
				tempInputStream.close();
				// What remains of the input is the tail, which was never encrypted.
				while ((readLen = inputStream.read(buff)) > 0) {
					outputStream.write(buff, 0, readLen);
					position += readLen;
					progress(maxLength, position);
				}
			}
			inputStream.close();
			inputStream = null;
			outputStream.close();
			outputStream = null;
			succee = true;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cipherInputStream != null) {
				try {
					cipherInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (tempSource != null) {
				tempSource.delete();
			}
			// Both temp files are removed whether or not decryption succeeded.
			if (tempSourceStep != null) {
				tempSourceStep.delete();
			}
			if (!succee) {
				out.delete();
			}
		}
		return succee;
	}
}
