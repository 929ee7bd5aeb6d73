/*
 * Implements app search by serializing the query bean to JSON and posting it through AppUrlClient.
 * GroupSearchCallBack or SearchCallBack turns the reply into an AppQueryModel for the caller. Each
 * call makes its own JsonParser, which the request and its callback share.
 */
package org.synebex.advert;

import android.content.Context;

import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Bean.AppSearchBean;
import com.zenlavia.CloudService.SearchApp.AppSearch;
import com.zenlavia.CloudService.SearchApp.AppSearchCallBack;

/**
 * App search impl
 *
 */
public class AppSearcher implements	AppSearch {

	/**
	 * Read by the callbacks to switch protocol after a status-0 failure.
	 */
	Context context = null;
   public AppSearcher(Context _context)
   {
	   context = _context;
   }
   
    /**
     * search by group
     */
	@Override
	public void search(AppGroupBean groupBean, AppSearchCallBack callback) {
	 
		JsonParser instance = new JsonParser();
		
		String jsonData = instance.toJson(groupBean);
		
		AppUrlClient.queryAppByGroupAppId(context, jsonData, false, new GroupSearchCallBack(this,instance, callback));
	}
	
	/**
	 * search
	 */
	@Override
	public void search(AppSearchBean queryBean, AppSearchCallBack callback) {
		
		JsonParser instance = new JsonParser();
		
		String jsonData = instance.toJson(queryBean);
		
		// Same flow as the group search, but by app id and with SearchCallBack.
		AppUrlClient.queryAppByAppId( context, jsonData, false, new SearchCallBack(this,instance, callback));
		
	}

}
