/*
 * Serves resource browsing, downloading, collecting and commenting by forwarding calls to the
 * shared AbstractResourceApi. Most calls add the current user id, and non-positive page sizes or
 * counts are replaced with defaults. getResource goes further, merging a download URL and the
 * user's collected flag from two extra API calls into one result. Downloads are handed to a
 * SyncTaskHelper taken from the Context's system services. Each task's id is the JSON of a
 * TaskInfo, which the task-listing methods parse back to filter by user and type.
 */
package com.valteza.service.impl;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.api.bean.resource.CommentResult;
import com.valteza.api.bean.resource.CoursewareCommentResult;
import com.valteza.api.bean.resource.CoursewareWatchHistoryResult;
import com.valteza.api.bean.resource.DownRecordListResult;
import com.valteza.api.bean.resource.DownloadPathListResult;
import com.valteza.api.bean.resource.DownloadPathResult;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.api.impl.AbstractResourceApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.service.ResourceService;
import com.valteza.service.synctask.paramBean.ResourceDownloadParamBean;
import com.valteza.service.synctask.paramBean.TaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractResourceService extends AbstractUserService._UserService implements ResourceService {

	public static AbstractResourceService newInstance(Context context) {
		return createInstance(context);
	}

	public static AbstractResourceService newInstance_2(Context context) {
		return createInstance(context);
	}

	public AbstractResourceService(Context context) {
		super(context);
	}

	public static AbstractResourceService createInstance(Context context) {
		return new _ResourceService(context);
	}

	static class _ResourceService extends AbstractResourceService {

		public _ResourceService(Context context) {
			super(context);
		}

		SyncTaskHelper syncTaskHelper;
		{
			syncTaskHelper = (SyncTaskHelper) getContext().getSystemService("synctask_service");
		}

		/**
		 * Fixed platform code sent with getCategorys and search; the hot-list calls pass the
		 * literal 1 directly instead.
		 */
		protected int getPlatform() {
			return 1;
		}

		@Override
		public CategoryListResult getCategorys(int subId, int type) {
			return AbstractResourceApi.getInstance().getCategorys(getUserId(), subId, type, getPlatform());
		}

		@Override
		public ResourceListResult getResources(int categoryId, int sortType, int page, int pageSize) {

			// Non-positive page sizes fall back to DEFAULT_PAGESIZE, e.g. getResources(5, 0, 1, 0)
			// requests page 1 with 10 items; the same rule repeats in every paged method below.
			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().getResources(getUserId(), categoryId, sortType, page, pageSize);
		}

		@Override
		public ResourceResult getResource(int resourceId, int type) {
			ResourceResult result = AbstractResourceApi.getInstance().getResource(getUserId(), resourceId, type);

			if (result != null && result.resultCode == 0) {
				// A null or failed result is returned untouched. With user id -1 or no access
				// right the result also comes back as is, so url and collect keep whatever
				// getResource returned.
				if (getUserId() == -1 || !result.accessRight) {
					return result;
				}
				// 获取课件下载路径

				DownloadPathResult downloadPath = AbstractResourceApi.getInstance().getDownloadPath(resourceId,
						getUserId());
				// A failed path lookup leaves url unset but does not fail the whole call.
				if (downloadPath != null && downloadPath.resultCode == 0 && result.data != null) {
					result.data.url = downloadPath.url;
				}
				// 获取收藏信息
				ResourceListResult collectedResult = AbstractResourceApi.getInstance().getCollects(getUserId(), type,
						1, Integer.MAX_VALUE);

				// Collected state is found by fetching page 1 of all the user's collects of this
				// type with page size Integer.MAX_VALUE and scanning for resourceId; the first
				// match sets collect and stops the scan.
				if (collectedResult != null && collectedResult.resultCode == 0 && collectedResult.data != null) {
					for (ResourceItemBean resourceItemBean : collectedResult.data) {
						if (resourceItemBean.id == resourceId) {
							if (result.data != null) {
								result.data.collect = true;
							}
							break;
						}
					}
				}

			}

			return result;
		}

		@Override
		public ResourceListResult getChoiceResources(int sortType, int page, int pageSize) {

			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().getChoiceResources(getUserId(), sortType, page, pageSize);
		}

		@Override
		public ResourceListResult getSortResources(int sortType, int page, int pageSize) {

			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().getSortResources(getUserId(), sortType, page, pageSize);
		}

		@Override
		public CategoryListResult getHotCategorys(int sortType, int count) {

			// A non-positive count falls back to DEFAULT_COUNT (9).
			if (count <= 0) {
				count = _ResourceService.DEFAULT_COUNT;
			}

			return AbstractResourceApi.getInstance().getHotCategorys(sortType, count, 1);
		}

		@Override
		public ResourceListResult getHotResources(int sortType, int count) {

			if (count <= 0) {
				count = _ResourceService.DEFAULT_COUNT;
			}

			return AbstractResourceApi.getInstance().getHotResources(sortType, count, 1);
		}

		@Override
		public ResourceListResult search(String keyword, int sortType, int page, int pageSize) {

			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().search(getUserId(), keyword, sortType, page, pageSize,
					getPlatform());
		}

		@Override
		public DownloadPathResult getDownloadPath(int resourceId) {
			return AbstractResourceApi.getInstance().getDownloadPath(resourceId, getUserId());
		}

		@Override
		public DownloadPathListResult getDownloadPaths(int categoryId) {
			return AbstractResourceApi.getInstance().getDownloadPaths(categoryId, getUserId());
		}

		@Override
		public void download(int resourceId, int resourceType, String destPath, String taskName) {
			// Only types 1 and 2 record a user operation; any other type skips the log but still
			// starts a download.
			if (1 == resourceType) {
				saveUserOperate("COURSEWARE_DOWNLOAD", taskName);
			} else if (2 == resourceType) {
				saveUserOperate("BOOKS_DOWNLOAD", taskName);
			}
			if (null != syncTaskHelper) {
				SyncTaskInfo taskInfo = new SyncTaskInfo();

				TaskInfo info = new TaskInfo();
				info.id = resourceId;
				// Type 1 maps to a courseware task and every other value to a book task.
				info.taskType = resourceType == 1 ? TaskInfo.TYPE_COURSEWARE : TaskInfo.TYPE_BOOK;
				info.userId = getUserId();

				// The task id is the JSON of TaskInfo (resource id, task type, user id).
				// getSyncTaskInfo and getSyncTaskInfoByType parse it back to filter tasks, so this
				// format must stay in step with them.
				taskInfo.id = new Gson().toJson(info);
				taskInfo.name = taskName;
				taskInfo.state = SyncTask.State.INVALID.getValue();

				ResourceDownloadParamBean bean = new ResourceDownloadParamBean(resourceId, resourceType, destPath,
						getUserId());

				taskInfo.setParamBean(bean);
				syncTaskHelper.startTask(taskInfo);
			}

		}

		@Override
		public SparseArray<SyncTaskInfo> getSyncTaskInfo(int... resIds) {

			if (null != syncTaskHelper) {
				// Sorts the caller's array in place, as Arrays.binarySearch requires; a varargs
				// call gets a fresh array, but a passed-in array is reordered.
				Arrays.sort(resIds);
				SparseArray<SyncTaskInfo> infos = new SparseArray<SyncTaskInfo>();
				List<SyncTaskInfo> allSyncTaskInfo = syncTaskHelper.getAllSyncTaskInfo();

				Gson gson = new Gson();
				for (SyncTaskInfo info : allSyncTaskInfo) {
					TaskInfo taskInfo = gson.fromJson(info.id, TaskInfo.class);
					// Keeps only the current user's courseware and book tasks whose resource id
					// was asked for; if two such tasks share a resource id, the later one in the
					// helper's list replaces the earlier in the SparseArray.
					if (taskInfo.userId == getUserId()
							&& (taskInfo.taskType == TaskInfo.TYPE_COURSEWARE || taskInfo.taskType == TaskInfo.TYPE_BOOK)) {
						int resId = taskInfo.id;
						if (Arrays.binarySearch(resIds, resId) >= 0) {
							infos.put(resId, info);
						}
					}
				}

				return infos;
			}

			// Without the helper an empty map is returned instead of null.
			return new SparseArray<SyncTaskInfo>();
		}

		@Override
		public List<SyncTaskInfo> getSyncTaskInfoByType(int resourceType) {

			if (null != syncTaskHelper) {
				List<SyncTaskInfo> infos = new ArrayList<SyncTaskInfo>();
				List<SyncTaskInfo> allSyncTaskInfo = syncTaskHelper.getAllSyncTaskInfo();

				Gson gson = new Gson();
				for (SyncTaskInfo info : allSyncTaskInfo) {
					TaskInfo taskInfo = gson.fromJson(info.id, TaskInfo.class);
					// resourceType is matched against the task type stored in the TaskInfo JSON,
					// i.e. the TaskInfo.TYPE_* value download chose, not against download's
					// resourceType argument.
					if (taskInfo.userId == getUserId() && taskInfo.taskType == resourceType) {
						infos.add(info);
					}
				}

				return infos;
			}

			return new ArrayList<SyncTaskInfo>();
		}

		@Override
		public ResourceDownloadParamBean getResParamBean(SyncTaskInfo info) {
			try {
				// Rebuilds the parameter bean by reflection from the stored class name through its
				// no-argument constructor, then lets parse fill it from info.param. Any of the
				// caught reflection errors is printed and yields null.
				Class<?> forName = Class.forName(info.className);
				return ((ResourceDownloadParamBean) forName.newInstance()).parse(info.param);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Fragment.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public Result recordDown(int resourceId) {

			return AbstractResourceApi.getInstance().recordDown(resourceId, getUserId());
		}

		@Override
		public DownRecordListResult getDownRecord(int resourceType, int page, int pageSize) {

			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().getDownRecord(getUserId(), resourceType, page, pageSize);
		}

		@Override
		public Result collect(int resourceId) {
			return AbstractResourceApi.getInstance().collect(resourceId, getUserId());
		}

		@Override
		public Result cancelCollect(int resourceId) {
			return AbstractResourceApi.getInstance().cancelCollect(resourceId, getUserId());
		}

		@Override
		public ResourceListResult getCollects(int resourceType, int page, int pageSize) {

			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().getCollects(getUserId(), resourceType, page, pageSize);
		}

		@Override
		public CommentResult comment(int resId, String content, int totalPoint) {

			return AbstractResourceApi.getInstance().comment(resId, getUserId(), content, totalPoint);
		}

		@Override
		public CommentResult anonymousComment(int resId, String content, int totalPoint) {
			return AbstractResourceApi.getInstance().anonymousComment(resId, content, totalPoint);
		}

		@Override
		public CommentListResult getComments(int resId, int page, int pageSize) {

			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().getComments(resId, page, pageSize);

		}

		@Override
		public CoursewareWatchHistoryResult getWatchHistory(int resId, int page, int pageSize) {
			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().getWatchHistory(resId, page, pageSize);
		}

		/**
		 * Fallbacks for a non-positive count (hot lists) and pageSize (paged lists).
		 */
		static final int DEFAULT_COUNT = 9;
		static final int DEFAULT_PAGESIZE = 10;

		@Override
		public CoursewareCommentResult getCoursewareCommentResult(int page, int pageSize) {
			if (pageSize <= 0) {
				pageSize = DEFAULT_PAGESIZE;
			}

			return AbstractResourceApi.getInstance().getCoursewareCommentResult(getUserId(), page, pageSize);
		}
	}
}
