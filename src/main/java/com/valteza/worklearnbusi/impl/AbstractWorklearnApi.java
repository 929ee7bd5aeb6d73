/*
 * Builds the worklearn HTTP client as a lazily created singleton whose nested implementation turns
 * each API call into a request against a relative action path, resolved by getFullUrl, and returns
 * the parsed result bean. Most calls go through HttpHelper's builder chain (build, addVariable,
 * get with the result class). Photo upload instead posts a multipart form with Apache HttpClient
 * and parses the reply with Gson. Some results are post-processed so that dataCount and pageCount
 * match the list actually returned. Callers should go through getInstance, because the constructor
 * itself is what registers the instance.
 */
package com.valteza.worklearnbusi.impl;

import com.google.gson.Gson;
import com.valteza.api.impl.AbstractApi;
import com.valteza.comm.net.HttpHelper;
import com.valteza.worklearnbusi.WorklearnApi;
import com.valteza.worklearnbusi.bean.ApplicationCertifiListResult;
import com.valteza.worklearnbusi.bean.ClassHoursListResult;
import com.valteza.worklearnbusi.bean.EnterpriseData;
import com.valteza.worklearnbusi.bean.SeeCertificateResultBean;
import com.valteza.worklearnbusi.bean.UploadPhotoResult;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONStringer;

public abstract class AbstractWorklearnApi extends AbstractApi implements WorklearnApi{
    private static AbstractWorklearnApi clientApi = null;
    /**
     * Every construction of any subclass overwrites the shared instance, so getInstance returns
     * the most recently built one.
     */
    protected AbstractWorklearnApi(){
        clientApi = this;
    }

    /**
     * The result of new is discarded on purpose: the constructor has already stored the object in
     * clientApi, which is then returned.
     */
    public static AbstractWorklearnApi getInstance(){
        if(null == clientApi){
            new _WorklearnApi();
        }
        return clientApi;
    }
    static class _WorklearnApi extends AbstractWorklearnApi{
        /**
         * This key names the user-id query variable in getCategoryStringDiploma and the multipart
         * part in uploadPhoto.
         */
        public final String URL_USERID = "authUserData.id";
        public final String URL_PARENTID = "parentId";
        public final static String URL_GETENTERPRISEDATA = "/mlearning/RsSrvAction!enterpriseLearnStat.action";
        public final static String URL_GETENTERPRISEDATA_USERID = "authUserData.id";

        public final String URL_GETCATEGORYDIOLOMA = "/mlearning/RsSrvAction!getCategoryStringDiploma.action";
        public final String URL_GETCATEGORYDIOLOMA_TYPE = "queryInfo.sourceType";

        public final String URL_APPLICATIONCERTIFICATE = "/mlearning/RsSrvAction!applyDiploma.action";
        public final String URL_APPLICATIONCERTIFICATE_USERID = "diplomaUserApplyManageData.createBy.id";
        public final String URL_APPLICATIONCERTIFICATE_COURSEID = "diplomaUserApplyManageData.eduCurriculaId";
        public final String URL_APPLICATIONCERTIFICATE_NAME = "diplomaUserApplyManageData.name";
        public final String URL_APPLICATIONCERTIFICATE_SEX = "diplomaUserApplyManageData.sex";
        public final String URL_APPLICATIONCERTIFICATE_CARDID = "diplomaUserApplyManageData.idCardNo";
        public final String URL_APPLICATIONCERTIFICATE_PHOTOID = "diplomaUserApplyManageData.photo";
        
        public final String URL_SEECERTIFICATE = "/mlearning/RsSrvAction!viweDiploma.action";
        public final String URL_SEECERTIFICATE_USERID = "diplomaUserApplyManageData.createBy.id";
        public final String URL_SEECERTIFICATE_COURSEID = "diplomaUserApplyManageData.eduCurriculaId";

        public final String URL_UPLOADPHOTO = "/mlearning/RsSrvAction!uploadDiplomaPic.action";
        public final String URL_UPLOADPHOTO_IMAGE = "image";

        public final static String URL_GETCLASSHOURS = "/mlearning/RsSrvAction!queryClassHourByUserByMobile.action";
        public final static String URL_GETCLASSHOURS_JSONSTR = "jsonStr";
        
        static final Map<String, String> EMPTY_MAP = new HashMap<String, String>(0);
        
        @Override
        public ApplicationCertifiListResult getCategoryStringDiploma(final int userId, int parentId, String type) {
            ApplicationCertifiListResult _result = (ApplicationCertifiListResult)HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETCATEGORYDIOLOMA))
                    .addVariable(URL_USERID, userId)
                    .addVariable(URL_PARENTID, parentId)
                    .addVariable(URL_GETCATEGORYDIOLOMA_TYPE, type)
                    .get(ApplicationCertifiListResult.class);
            // A null result, a null list or an empty list is returned untouched, so the server's
            // own counts are kept in those cases.
            if(_result == null || _result.data==null || _result.data.size() <= 0){
                return _result;
            }
            // Entries with applyDiploma false are dropped through the iterator's remove, which
            // avoids a ConcurrentModificationException while walking the list.
            Iterator<ApplicationCertifiListResult.Data> it = _result.data.iterator();
            while(it.hasNext()){
                ApplicationCertifiListResult.Data dt = it.next();
                if(dt.applyDiploma == false){
                    it.remove();
                }
            }
            // Counts are recomputed from the filtered list; for example, 5 entries returned with 2
            // applicable gives dataCount 2 and pageCount 2.
            _result.dataCount = _result.data.size();
            _result.pageCount = _result.dataCount;
            return _result;
        }

        @Override
        public SeeCertificateResultBean applicationCertificate(int userId,
                int courseId, String name, int sex, String cardId, int photoId) {
            // This is the only call here that turns off both of HttpHelper's cache options; the
            // other calls leave them at their defaults.
            SeeCertificateResultBean _result = (SeeCertificateResultBean)HttpHelper.getInstance()
                    .build(getFullUrl(URL_APPLICATIONCERTIFICATE))
                    .addVariable(URL_APPLICATIONCERTIFICATE_USERID, userId)
                    .addVariable(URL_APPLICATIONCERTIFICATE_COURSEID, courseId)
                    .addVariable(URL_APPLICATIONCERTIFICATE_NAME, name)
                    .addVariable(URL_APPLICATIONCERTIFICATE_SEX, sex)
                    .addVariable(URL_APPLICATIONCERTIFICATE_CARDID, cardId)
                    .addVariable(URL_APPLICATIONCERTIFICATE_PHOTOID, photoId)
                    .cache(false)
                    .UseCache(false)
                    .get(SeeCertificateResultBean.class);
            return _result;
        }

        @Override
        public SeeCertificateResultBean seeCertificate(int userId, int courseId) {
            SeeCertificateResultBean _result = (SeeCertificateResultBean)HttpHelper.getInstance()
                    .build(getFullUrl(URL_SEECERTIFICATE))
                    .addVariable(URL_SEECERTIFICATE_USERID, userId)
                    .addVariable(URL_SEECERTIFICATE_COURSEID, courseId)
                    .get(SeeCertificateResultBean.class);
            return _result;
        }

        @Override
        public UploadPhotoResult uploadPhoto(int userId, String image) {
            // The result stays null on a non-200 status or on any caught exception, so callers
            // cannot tell these cases apart.
            UploadPhotoResult _result = null;
            HttpClient httpclient = new DefaultHttpClient();
            MultipartEntity reqEntity = new MultipartEntity();  
            try {
                StringBody userIdBody = new StringBody(String.valueOf(userId));  
                reqEntity.addPart(URL_USERID, userIdBody);  
                
                // image is a local file path, not file content; the part name "image" is the same
                // text as URL_UPLOADPHOTO_IMAGE.
                FileBody imageFile = new FileBody(new File(image));  
                reqEntity.addPart("image", imageFile);  
                
                HttpPost httpPost = new HttpPost(getFullUrl(URL_UPLOADPHOTO));
                httpPost.setEntity(reqEntity);  
                HttpResponse response = httpclient.execute(httpPost);  
                HttpEntity resEntity = response.getEntity();
                // Only a 200 reply is parsed. With any other status the body is not read, and the
                // method returns null.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    Gson gson = new Gson();
                    _result = gson.fromJson(EntityUtils.toString(resEntity), UploadPhotoResult.class);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return _result;
        }

        @Override
        public ClassHoursListResult getClassHours(String name, int userId) {
            // The empty string marks that building the JSON failed. For name "amy" and userId 7,
            // the value sent is {"acct":"amy","userId":7}.
            String jsonStr = "";
            try {
                JSONStringer js = new JSONStringer();
                js.object();
                js.key("acct").value(name);
                js.key("userId").value(userId);
                js.endObject();
                jsonStr = js.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // If the JSON could not be built, null is returned and no request is sent.
            if("".equals(jsonStr)){
                return null;
            }
            
            ClassHoursListResult _result = (ClassHoursListResult)HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETCLASSHOURS))
                    .addVariable(URL_GETCLASSHOURS_JSONSTR, jsonStr)
                    .get(ClassHoursListResult.class);
            return _result;
        }

        @Override
        public EnterpriseData getEnterpriseData(int userId) {
            EnterpriseData _result = (EnterpriseData)HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETENTERPRISEDATA))
                    .addVariable(URL_GETENTERPRISEDATA_USERID, userId)
                    .get(EnterpriseData.class);
            // pageCount is set to the list size, or to 0 when data is null, and dataCount copies
            // it; no entries are filtered here.
            if(_result != null){
                _result.pageCount = _result.data==null?0:_result.data.size();
                _result.dataCount = _result.pageCount;
            }
            return _result;
        }
    }
}
