/*
 * List response that groups download records two levels deep: data holds Category entries, and
 * each Category lists its Resource entries.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class DownRecordListResult extends ListResult {

    public List<Category> data;

    public static class Category {

        public int id;

        public String name;

        public String imgUrl;

        /**
         * Holds the resources that belong to this category, so code that reads records has to walk
         * both levels.
         */
        public List<Resource> list;
    }

    public static class Resource {

        public int id;

        public String memo;

        /**
         * 相对路径
         */
        public String url;

        public String imgUrl;

        public long fileSize;

        public String fileName;

        public String author;
    }
}
