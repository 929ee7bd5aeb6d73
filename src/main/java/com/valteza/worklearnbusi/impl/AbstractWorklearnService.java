/*
 * Exposes the worklearn API to the app for the signed-in user. A factory returns the nested
 * service, which supplies the user id from the inherited user service and passes each call on to
 * the AbstractWorklearnApi singleton. Certificate downloads are handed to a sync-task helper,
 * obtained from the Context as the "synctask_service" system service. Each task's id is a
 * JSON-encoded TaskInfo, which getSyncTaskInfo later decodes to find the task again.
 * getResParamBean rebuilds the download parameters from a stored task by reflection.
 */
package com.valteza.worklearnbusi.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.service.bean.user.SystemParameter;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.service.synctask.paramBean.TaskInfo;
import com.valteza.worklearnbusi.WorklearnService;
import com.valteza.worklearnbusi.bean.ApplicationCertifiListResult;
import com.valteza.worklearnbusi.bean.ClassHoursListResult;
import com.valteza.worklearnbusi.bean.EnterpriseData;
import com.valteza.worklearnbusi.bean.SeeCertificateResultBean;
import com.valteza.worklearnbusi.bean.UploadPhotoResult;

import java.util.List;

public abstract class AbstractWorklearnService extends AbstractUserService._UserService implements WorklearnService{
    public AbstractWorklearnService(Context context) {
        super(context);
    }

    /**
     * 创建UserService实例的方法,供子类创建xUserService使用
     */
    public static AbstractWorklearnService newInstance(Context _context){
        return newInstance_2(_context);
    }

    /**
     * 创建UserService实例的方法
     */
    public static AbstractWorklearnService newInstance_2(Context _context){
        return new _WorklearnService(_context);
    }

    static class _WorklearnService extends AbstractWorklearnService{
        public _WorklearnService(Context context) {
            super(context);
            // If the Context returns null for this name, downloads are skipped, and
            // getSyncTaskInfo returns an empty SyncTaskInfo.
            syncTaskHelper = (SyncTaskHelper) context
                    .getSystemService("synctask_service");
        }
        SyncTaskHelper syncTaskHelper;
        @Override
        public ApplicationCertifiListResult getCategoryStringDiploma(
                int parentId, String type) {
            return AbstractWorklearnApi.getInstance().getCategoryStringDiploma(this.getUserId(), parentId, type);
        }

        @Override
        public SeeCertificateResultBean applicationCertificate(int courseId,
                String name, int sex, String cardId, int photoId) {
            return AbstractWorklearnApi.getInstance().applicationCertificate(this.getUserId(), courseId, name, sex, cardId, photoId);
        }

        @Override
        public SeeCertificateResultBean seeCertificate(int courseId) {
            return AbstractWorklearnApi.getInstance().seeCertificate(this.getUserId(), courseId);
        }

        @Override
        public UploadPhotoResult uploadPhoto(String imageFileStream) {
            return AbstractWorklearnApi.getInstance().uploadPhoto(this.getUserId(), imageFileStream);
        }

        @Override
        public ClassHoursListResult getClassHours() {
            UserBean user = this.getCurrentUser();
            // Without a current user, null is returned and no request is made; userName is sent as
            // the acct field.
            return user != null?AbstractWorklearnApi.getInstance().getClassHours(user.userName, user.userId):null;
        }

        @Override
        public EnterpriseData getEnterpriseData() {
            return AbstractWorklearnApi.getInstance().getEnterpriseData(this.getUserId());
        }

        @Override
        public void downloadCertificate(int id, String url, String destFile,
                String name) {
            if (syncTaskHelper != null) {
                SyncTaskInfo syncTaskInfo = new SyncTaskInfo();
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.id = id;
                // The caller's id, TYPE_UNKNOW and the current user id make up the key that
                // getSyncTaskInfo matches. For example, id 12 for user 5 is stored as the JSON of
                // those three fields in syncTaskInfo.id.
                taskInfo.taskType = TaskInfo.TYPE_UNKNOW;
                taskInfo.userId = getUserId();
                syncTaskInfo.id = new Gson().toJson(taskInfo);
                syncTaskInfo.name = name;
                syncTaskInfo.state = SyncTask.State.INVALID.getValue();
                // The url and the destination path travel with the task in this bean;
                // getResParamBean restores them later from the task's className and param.
                CertificateDownloadParamBean paramBean = new CertificateDownloadParamBean(
                        url, destFile);
                syncTaskInfo.setParamBean(paramBean);
                syncTaskHelper.startTask(syncTaskInfo);
            }
        }

        @Override
        public SyncTaskInfo getSyncTaskInfo(int id) {
            if (syncTaskHelper != null) {
                // The result is never null: a fresh empty SyncTaskInfo is returned when nothing
                // matches, and when several tasks match, the last one in the list wins.
                SyncTaskInfo syncTaskinfo = new SyncTaskInfo();
                List<SyncTaskInfo> syncTaskInfos = syncTaskHelper
                        .getAllSyncTaskInfo();
                Gson gson = new Gson();

                for (SyncTaskInfo syncTaskinfoTmp : syncTaskInfos) {
                    // Every stored task id is parsed as TaskInfo JSON, and tasks belonging to
                    // another user or of another type are skipped.
                    TaskInfo taskInfo = gson.fromJson(syncTaskinfoTmp.id,
                            TaskInfo.class);
                    if (taskInfo.userId == getUserId()
                            && taskInfo.taskType == TaskInfo.TYPE_UNKNOW
                            && id == taskInfo.id) {
                        syncTaskinfo = syncTaskinfoTmp;
                    }
                }
                return syncTaskinfo;
            } else {
                SyncTaskInfo syncTaskinfo = new SyncTaskInfo();
                return syncTaskinfo;
            }
        }

        @Override
        public CertificateDownloadParamBean getResParamBean(
                SyncTaskInfo syncTaskInfo) {
            try {
                // className must name a class with a no-argument constructor. The new instance
                // only serves to call parse on the stored param string, and any reflection failure
                // is printed and yields null.
                Class<?> paramBeanClass = Class.forName(syncTaskInfo.className);
                CertificateDownloadParamBean paramBean = (CertificateDownloadParamBean) paramBeanClass
                        .newInstance();
                return (CertificateDownloadParamBean) paramBean.parse(syncTaskInfo.param);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        public long getClassHoursLearnDuration(){
            // A default of 30 is used when no "learnDuration" parameter exists or its value does
            // not parse as a long; the first entry with that code ends the search, even if its
            // value fails to parse.
            final long DEFAULT_VALUE = 30;
            List<SystemParameter> finalParams  = getSystemParameter();
            long result = DEFAULT_VALUE;
            for(SystemParameter systemParameter:finalParams){
                if("learnDuration".equals(systemParameter.code)){
                    try {
                        result = Long.parseLong(systemParameter.value);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            return result;
        }
    }
}
