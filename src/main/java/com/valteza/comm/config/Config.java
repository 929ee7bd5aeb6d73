package com.valteza.comm.config;

/**
 * 配置管理类
 */
public abstract class Config {
    protected static Config config = null;

    /**
     * Each construction replaces the shared instance, so the last subclass built wins.
     */
    protected Config(){
        config = this;
    }

    /**
     * Returns null until a subclass has been constructed.
     */
    public static Config getInstance(){
        return config;
    }

    /**
     * 获取数据库保存目录
     * @return
     */
    public abstract String getDatabaseDir();

    /**
     * 获取字符串资源
     * @param id 资源id
     * @return 字符串
     */
    public abstract String getString(int id);
}
