/*
 * Extends the encrypted download with a resource id, type, user id and a destination template. Its
 * task first records the download with the resource API once, and keeps the recorded flag in the
 * params through paramChange. It then fills in a missing URL from getDownloadPath. It also fills
 * in a missing destination by putting resource data into the template, and it fetches a cover
 * image to sit next to that destination. Only then does it run the parent's download-and-encrypt
 * steps.
 */
package com.valteza.service.synctask.paramBean;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.resource.DownloadPathResult;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.api.impl.AbstractResourceApi;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;

import java.io.File;

/**
 * @ClassName: ResourceDownloadParamBean
 * @Description: 需要资源id和userId的资源下载
 * 
 */
public class ResourceDownloadParamBean extends EncryptionDownloadParamBean {
	private static String RESID = "resId";
	private static String TYPE = "type";
	private static String USERID = "userId";
	private static String RECORDDOWN = "recordDown";
	private static String DESTPATH2 = "destPath2";

	public ResourceDownloadParamBean() {
	}

	public ResourceDownloadParamBean(int resId, int type, String destPath,
			int userId) {
		// Starts url and destPath empty, so ensureUrl looks both up on the first run.
		super("", "");
		setResId(resId);
		setType(type);
		setUserId(userId);
		setDestPath2(destPath);
	}

	public void setResId(int resId) {
		param.put(RESID, String.valueOf(resId));
	}

	public int getResId() {
		String resId = param.get(RESID);
		// Returns -1 when the value is missing or empty. Integer.valueOf throws
		// NumberFormatException for non-numeric text.
		return resId != null && !"".equals(resId) ? Integer.valueOf(resId)
				: -1;
	}

	public void setType(int type) {
		param.put(TYPE, String.valueOf(type));
	}

	public int getType() {
		String type = param.get(TYPE);
		// Defaults to 1 when missing or empty.
		return type != null && !"".equals(type) ? Integer.valueOf(type) : 1;
	}

	public void setUserId(int userId) {
		param.put(USERID, String.valueOf(userId));
	}

	public int getUserId() {
		String userId = param.get(USERID);
		return userId != null && !"".equals(userId) ? Integer.valueOf(userId)
				: -1;
	}

	/**
	 * 设置下载目录 自动带入{userId},{categoryId},{categoryName},{resName}
	 * 
	 * @param destPath
	 */
	public void setDestPath2(String destPath) {
		param.put(DESTPATH2, destPath);
	}

	/**
	 * 将名称转换为单个文件名（不含路径分隔符）
	 * 
	 * @param name
	 * @return
	 */
	private static String toFileName(Object name) {
		// For example, "a/b\c" becomes "a_b_c", and "." or ".." become "_" or "__", so a name
		// cannot point at the current or parent directory.
		String fileName = String.valueOf(name).replace('/', '_').replace('\\', '_');
		if (".".equals(fileName) || "..".equals(fileName)) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}

	/**
	 * 获取下载目录
	 * 
	 * @return
	 */
	public String getDestPath2() {
		return param.get(DESTPATH2);
	}

	/**
	 * 设置是否已记录下载
	 * 
	 * @param recordDown
	 */
	private void setRecordDown(boolean recordDown) {
		param.put(RECORDDOWN, String.valueOf(recordDown));
	}

	/**
	 * 获取是否已记录下载
	 * 
	 * @return
	 */
	private boolean getRecordDown() {
		String recordDown = param.get(RECORDDOWN);
		// Defaults to false when missing or empty.
		return recordDown != null && !"".equals(recordDown) ? Boolean
				.parseBoolean(recordDown) : false;
	}

	@Override
	public SyncTask<?> getSyncTask() {
		return new SimpleSyncTask<Boolean>(new MySimpleCallable());
	}

	// 具体的下载功能
	class MySimpleCallable extends EncryptionDownloadParamBean.MySimpleCallable {

		/**
		 * 确定URL和destPath是否有值
		 */
		private void ensureUrl() {
			String url = getURL();
			// Looked up only while empty. Once setURL has stored it, later runs reuse it.
			if (url == null || "".equals(url)) {// 没有下载地址,获取下载地址
				DownloadPathResult downloadPathResult = AbstractResourceApi
						.getInstance()
						.getDownloadPath(getResId(),
								getUserId());
				if (downloadPathResult == null) {
					throw new IllegalArgumentException("网络异常获取不到资源下载地址");
				} else {
					if (downloadPathResult.resultCode != 0) {
						throw new IllegalArgumentException("服务器异常获取不到资源下载地址");
					}
				}
				setURL(downloadPathResult.url);
			}
			if (getDestPath() == null || "".equals(getDestPath())) {
				// 获取资源相关分类和名称，设置下载目录
				ResourceResult resourceResult = AbstractResourceApi
						.getInstance()
						.getResource(getUserId(),
								getResId(), getType());
				if (resourceResult == null) {
					throw new IllegalArgumentException("网络异常获取不到资源信息");
				} else {
					if (resourceResult.resultCode != 0) {
						throw new IllegalArgumentException("服务器异常获取不到资源信息");
					}
				}
				// A resource without eduData gets category id 0 and the name "无分类".
				int categoryId = resourceResult.data.eduData == null ? 0
						: resourceResult.data.eduData.id;
				String categoryName = resourceResult.data.eduData == null ? "无分类"
						: resourceResult.data.eduData.name;
				String resName = resourceResult.data.name;
				// The ids go through replaceAll, and the names go through plain replace, so "$" or
				// "\" in a name is copied literally. Example:
				// "/sd/{userId}/{categoryName}/{resName}.pdf" with user 7, category "Math" and
				// name "Intro" becomes "/sd/7/Math/Intro.pdf".
				setDestPath(getDestPath2()
						.replaceAll("\\{userId\\}", getUserId() + "")
						.replaceAll("\\{categoryId\\}", categoryId + "")
						.replace("{categoryName}", toFileName(categoryName))
						.replace("{resName}", toFileName(resName)));

				// Downloads the image synchronously as "<resName>.jpg" in the destination's parent
				// folder. Its result does not affect the task.
				SimpleDownloader simpleDownloader = new SimpleDownloader(
						resourceResult.data.imgUrl,
						new File(new File(getDestPath()).getParentFile(),
								toFileName(resName) + ".jpg").getPath());
				simpleDownloader.download();
			}
			// Passes on the current params through paramChange on every run, including any URL or
			// destPath just filled in.
			paramChange(ResourceDownloadParamBean.this);
		}

		@Override
		public Boolean call() throws Exception {

			/**
			 * 记录下载
			 */
			if (!getRecordDown()) {
				// Recording happens before the download, so it counts even if the download later
				// fails. A null or non-zero result leaves the flag false, so it is tried again on
				// the next run.
				Result resultRecordDown = AbstractResourceApi.getInstance()
						.recordDown(getResId(),
								getUserId());
				if (resultRecordDown != null
						&& resultRecordDown.resultCode == 0) {
					setRecordDown(true);
					paramChange(ResourceDownloadParamBean.this);
				}
			}
			/**
			 * 确定URL和destPath是否有值
			 */
			ensureUrl();

			// Exceptions thrown by ensureUrl leave call() before the parent's download starts.
			return super.call();
		}

	}

	@Override
	public ResourceDownloadParamBean parse(String params) {
		// Narrows the return type with a cast, which throws ClassCastException if super.parse
		// returns a different ParamBean type.
		return (ResourceDownloadParamBean) super.parse(params);
	}
}
