/*
 * Logs the key, then stores the string as UTF-8 bytes in the app-wide WebCacheManager under that
 * key.
 */
package com.obvizo.mygoodbarber.common.utils;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.UnsupportedEncodingException;

public class CacheUtils
{
    public static void cacheJsAsset(String cacheKey, String value)
	{
    	GBLog.d("CacheUtils", "caching:" + cacheKey);
		WebCacheManager cacheManager = WebCacheManager.getInstance(GBApplication.getAppContext());
		// UTF-8 is a charset every Java platform must support, so the empty catch only satisfies
		// the checked exception.
		try
		{
			cacheManager.storeToCache(cacheKey, value.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}
}
