package org.synebex.advert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextFileCache extends FileCache<String, File> {
    private int maxKeyLength = 40;

    private int maxEntries = 1000;

    private long expireSeconds = 2592000; // 30 days

    private int bufferSize = 1024;

    /**
     * 缓存文件夹
     *
     * @param dir 文件夹
     */
    public TextFileCache(final File dir) {
        super(dir);
    }

    @Override
    protected File readValue(final String key, final InputStream in) {
        return this.fileFor(key);
    }

    @Override
    protected void writeValue(final String key, final File file, final OutputStream out) {

        try {
            FileInputStream is = new FileInputStream(file);
            copyStream(is, out);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
