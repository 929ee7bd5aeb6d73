/*
 * Defines the skin-switching contract: a subclass lists the available skins, selects one, and
 * supplies a Context for the selected skin. Constructing any subclass registers it as the instance
 * returned by Instance().
 */
package com.valteza.comm.skin;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * 换肤管理
 * 
 *
 */
public abstract class SkinManager {

	public static SkinManager Instance() {
		return instance;
	}
	
	/**
	 * Each construction overwrites the shared instance, so Instance() returns the most recently
	 * created manager, and null before any has been created.
	 */
	public SkinManager(){
		instance = this;
	}

	private static SkinManager instance;

	/**
	 * 获取换肤
	 * 
	 * @return
	 */
	public abstract List<SkinInfo> getSkins();

	/**
	 * 设置换肤
	 * 
	 * @param skin
	 * @return
	 */
	public abstract boolean setSkin(SkinInfo skin);

	/**
	 * 获取当前皮肤的Context
	 * 
	 * @return
	 */
	public abstract Context getSkinContext();

	public static class SkinInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * 皮肤名称（skin package of name）
		 */
		public String name;

		@Override
		public boolean equals(Object o) {
			boolean isEqual = false;
			if (o != null && o instanceof SkinInfo) {
				SkinInfo info = (SkinInfo) o;
				isEqual = this.name.equals(info.name);
			}
			return isEqual;
		}

	}

}
