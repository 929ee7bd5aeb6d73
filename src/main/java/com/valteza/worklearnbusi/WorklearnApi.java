/*
 * Declares the server calls for class hours, certificate lists, certificate viewing and
 * application, enterprise statistics and photo upload, each taking its user, book or teacher id
 * explicitly and returning a typed result bean.
 */
package com.valteza.worklearnbusi;

import com.valteza.worklearnbusi.bean.ApplicationCertifiListResult;
import com.valteza.worklearnbusi.bean.ClassHoursListResult;
import com.valteza.worklearnbusi.bean.EnterpriseData;
import com.valteza.worklearnbusi.bean.SeeCertificateResultBean;
import com.valteza.worklearnbusi.bean.UploadPhotoResult;

/**
 * 工学项目父网站接口
 */
public interface WorklearnApi {

	ClassHoursListResult getClassHours(String uid, int bookId);

	ApplicationCertifiListResult getCategoryStringDiploma(int parentId, int bookId, String value);

	SeeCertificateResultBean seeCertificate(int bookId, int id);

	/**
	 * Takes the certificate id plus applicant name, phone and the stateid and flag codes, and
	 * returns the same bean type as seeCertificate.
	 */
	SeeCertificateResultBean applicationCertificate(int bookId, int id,
			String name, int stateid, String tel, int flag);

	EnterpriseData getEnterpriseData(int bookId);

	UploadPhotoResult uploadPhoto(int teacherId, String fileName);

}
