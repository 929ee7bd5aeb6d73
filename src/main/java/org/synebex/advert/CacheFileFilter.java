package org.synebex.advert;

import java.io.File;
import java.io.FileFilter;

/**
 * 缓存文件过滤器
 */
class CacheFileFilter implements FileFilter {
    final FileCache cache;

    CacheFileFilter(FileCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(File pathname) {
        String name = pathname.getName();

        return (this.cache.prefix == null || name.startsWith(this.cache.prefix)) && (this.cache.suffix == null || name.endsWith(this.cache.suffix));
    }
}
