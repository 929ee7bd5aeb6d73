/*
 * Declares app-level work operations: the same queries as WorklearnApi but without user or teacher
 * id parameters, plus building sync task information for a book, turning a task into certificate
 * download parameters, downloading a certificate file, and reading the learning duration.
 */
package com.valteza.worklearnbusi;

import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.worklearnbusi.bean.ApplicationCertifiListResult;
import com.valteza.worklearnbusi.bean.ClassHoursListResult;
import com.valteza.worklearnbusi.bean.EnterpriseData;
import com.valteza.worklearnbusi.bean.SeeCertificateResultBean;
import com.valteza.worklearnbusi.bean.UploadPhotoResult;
import com.valteza.worklearnbusi.impl.CertificateDownloadParamBean;

public interface WorklearnService {

	ClassHoursListResult getClassHours();

	ApplicationCertifiListResult getCategoryStringDiploma(int level, String value);

	SeeCertificateResultBean seeCertificate(int bookId);

	SeeCertificateResultBean applicationCertificate(int bookId, String name,
			int stateid, String tel, int flag);

	EnterpriseData getEnterpriseData();

	UploadPhotoResult uploadPhoto(String fileName);

	CertificateDownloadParamBean getResParamBean(SyncTaskInfo taskinfo);
	
	SyncTaskInfo getSyncTaskInfo(int bookId);
	
	/**
	 * File size is passed as a string alongside the target path and name.
	 */
	void downloadCertificate(int tag, String filePath, String fileName, String fileSize);
	
	long getClassHoursLearnDuration();
	
}
