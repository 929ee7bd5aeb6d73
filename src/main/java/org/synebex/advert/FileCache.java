package org.synebex.advert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class FileCache<K, V> {

    final String prefix;
    final String suffix;
    protected final File dir;
    protected final CacheFileFilter fileFilter = new CacheFileFilter(this);
    private MessageDigest digest;

    public FileCache(final File dir) {
        this(dir, null, null);
    }

    public FileCache(final File dir, final String prefix, final String suffix) {
        this.dir = dir;
        this.prefix = prefix;
        this.suffix = suffix;
        try {
            this.digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            try {
                this.digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException ex) {
                RuntimeException runtimeException = new RuntimeException("No available hashing algorithm");
                runtimeException.initCause(ex);
                throw runtimeException;
            }
        }
    }


    protected abstract V readValue(K key, InputStream in);

    public void writeFile(K key, V value) throws IOException, FileNotFoundException {
        File file = this.fileFor(key);
        FileOutputStream out = new FileOutputStream(file);
        writeValue(key, value, out);
        out.close();
    }

    protected abstract void writeValue(K key, V value, OutputStream out);

    public File fileFor(final K key) {
        return new File(this.dir, new StringBuilder(String.valueOf(this.prefix != null ? this.prefix : "")).append(this.hashKey(key))
                .append(this.suffix != null ? this.suffix : "").toString());
    }

    public String hashKey(final K key) {
        byte[] hash;
        synchronized (this.digest) {
            this.digest.update(key.toString().getBytes());
            hash = this.digest.digest();
        }
        String hex = new BigInteger(1, hash).toString(16);
        return hex.length() % 2 != 0 ? "0" + hex : hex;
    }

    public V get(final K key) throws IOException {
        File file = fileFor(key);

        V value = null;
        if (file.exists()) {
            InputStream in = new FileInputStream(file);

            value = this.readValue(key, in);
            in.close();
        }
        return value;
    }

    public File getDirectory() {
        return this.dir;
    }

    public static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        byte[] bytes = new byte[81960];
        int count = in.read(bytes, 0, 81960);
        while (count > 0) {
            out.write(bytes, 0, count);
            count = in.read(bytes, 0, 81960);
        }
    }

}
