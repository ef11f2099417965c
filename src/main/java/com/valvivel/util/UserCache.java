/*
 * Keeps the user's login details as strings in the private "config" SharedPreferences file,
 * reached through one lazily created shared instance. Each typed getter reads one fixed key
 * through getShareByKey, and getLoginStatus classifies the stored username. The writers addShare,
 * removeShare and clearShare each open an editor and commit it synchronously, returning whether
 * the commit succeeded.
 */
package com.valvivel.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UserCache {

	private static UserCache userCache;
	
	/**
	 * Returns -1 when the username is empty or absent, 1 for the literal "guest", and 0 for any
	 * other name; for example, "alice" gives 0.
	 */
	public int getLoginStatus(Context context)
	{
		String username = getUserName(context);
		if(StringUtil.isEmpty(username))
		{
			// 没有登录记录
			return -1;
		}else if(username.equals("guest")){
			// 游客登录
			return 1;
		}else{
			return 0;
		}
	}
	
	public String getTel(Context context)
	{
		return getShareByKey(context, "tel");
	}
	
	public String getUserName(Context context)
	{
		return getShareByKey(context, "username");
	}
	public String getDesPass(Context context)
	{
		return getShareByKey(context, "des_password");
	}
	public String getVerifyCode(Context context)
	{
		return getShareByKey(context, "verifyCode");
	}
	
	public String getPassWord(Context context)
	{
		return getShareByKey(context, "password");
	}
	
	public String getName(Context context)
	{
		return getShareByKey(context, "name");
	}
	
	public String getImgId(Context context)
	{
		return getShareByKey(context, "imgid");
	}
	
	public String getRegistTime(Context context)
	{
		return getShareByKey(context, "registTime");
	}
	
	/**
	 * Synchronized so that two threads calling this on first use cannot each create their own
	 * instance.
	 */
	public static synchronized UserCache getUserCache()
	{
		if(userCache == null)
			userCache = new UserCache();
		return userCache;
	}
	
	public boolean addShare(Context context,Map<String,String> vals)
	{
		
		Set<String> s = vals.keySet();
		// The given keys are removed and committed through a separate editor first; ret is
		// overwritten below, so only the second commit's outcome is returned.
		boolean ret = removeShare(context,s);
		SharedPreferences sp = context.getSharedPreferences("config",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (Entry<String, String> entry : vals.entrySet()) {
			String key = entry.getKey();
			String val = entry.getValue();
			editor.remove(key);  
			editor.putString(key, val);
			System.out.println("Key = " + entry.getKey());
        }
		ret = editor.commit();
		return ret;
	}
	
	// 删除指定的配置项
	public boolean removeShare(Context context,Set<String> keys)
	{			
		boolean ret = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("config",
		Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Iterator<String> iter = keys.iterator();
		while(iter.hasNext())
		{
			// An empty key set still commits, with no changes.
			editor.remove(iter.next());
		}
		ret = editor.commit();
		return ret;
	}
	
	// 获取属性
	public String getShareByKey(Context context,String key)
	{
		SharedPreferences sp = context.getSharedPreferences("config",Activity.MODE_PRIVATE);
		// The "" default makes a missing key look the same as a stored empty string to callers
		// such as getLoginStatus.
		return sp.getString(key,"");
	}
	
	public boolean clearShare(Context context)
	{
		boolean ret = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("config",
		Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Drops every key in "config", not only the user fields read above.
		editor.clear();
		ret = editor.commit();
		return ret;
	}
	
}
