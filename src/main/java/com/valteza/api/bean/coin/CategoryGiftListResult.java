/*
 * Paged list of gift categories. Each Data entry carries an id, a name, a parent id, an int leaf
 * flag and a photo URL.
 */
package com.valteza.api.bean.coin;

import com.valteza.api.bean.ListResult2;

public class CategoryGiftListResult extends ListResult2<CategoryGiftListResult.Data> {
    public static class Data {
        public int id;
        public String name;
        public int parentId;
        public int isLeaf;
    	public String photoUrl;
    }
    
}
