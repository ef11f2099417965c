/*
 * Handles push-service and boot broadcasts: onReceive logs every extra through printBundle, then
 * dispatches on the action string, routing both notification arrivals and boot to
 * receivingNotification. That method refreshes the launcher badge on one manufacturer, using nm,
 * which onReceive fetches lazily and keeps for this receiver instance. isProessRunning is a
 * standalone static helper.
 */
package com.valvivel.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// A broadcast without extras gets an empty Bundle, so later reads need no null check and
		// missing keys read as null.
		Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		Log.e(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// Comparing with the literal first lets a null action fall through to the last branch
		// instead of throwing.
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			Log.e(TAG, "JPush用户注册成功");
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.e(TAG, "接受到推送下来的自定义消息");
            processCustomMessage(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.e(TAG, "接受到推送下来的通知");
			receivingNotification(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.e(TAG, "用户点击打开了通知");
			openNotification(context, bundle);
		} else if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			Log.e(TAG, "全局消息");
			receivingNotification(context, bundle);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// These two extras are read with their typed getters; every other non-JSON key is read
			// as a string.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty JSON extra is logged and skipped; otherwise each field becomes one
				// line, and a parse error drops only this extra.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {

	}

	//接收到的通知
	private void receivingNotification(Context context, Bundle bundle){
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		Log.d(TAG, " title : " + title);
		String message = bundle.getString("cn.jpush.android.ALERT");
		Log.d(TAG, "message : " + message);
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		Log.d(TAG, "extras : " + extras);
		
		// Stays 0 below API 23, where getActiveNotifications is unavailable, so the badge is
		// cleared there.
		int badge = 0;
        if (Build.MANUFACTURER.equals("Xiaomi")) {//设置角标上显示的数字
          	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			  // Counts this app's notifications still shown, so three on screen give a badge of 3.
			  badge = nm.getActiveNotifications().length;
		    }
			setXiaoMiBadge(context, badge);

        }
    }
	
	//小米手机角标设置
    private void setXiaoMiBadge(Context context, int number){
        // Tries a vendor class by reflection first; if the class is missing or any step throws,
        // the broadcast below is sent instead.
        try {
            Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            // Zero becomes an empty string, clearing the badge rather than showing 0.
            field.set(miuiNotification, (number == 0) ? "" : String.valueOf(number));
        } catch (Exception e) {
            e.printStackTrace();
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
			localIntent.putExtra("android.intent.extra.update_application_component_name",
                    context.getPackageName() + "/." + "MainActivity");
            localIntent.putExtra("android.intent.extra.update_application_message_text",
                    (number == 0) ? "" : String.valueOf(number));
            context.sendBroadcast(localIntent);
        }
    }

	
	//当前面板点击通知
	private void openNotification(Context context, Bundle bundle){
		String extras = bundle.getString("cn.jpush.android.EXTRA");
	}

    //判断指定进程是否运行
    public static boolean isProessRunning(Context context,String proessName){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        // Returns true on the first listed process whose name equals proessName exactly, else
        // false.
        for(ActivityManager.RunningAppProcessInfo info:lists){
            if(info.processName.equals(proessName)){
                return true;
            }
        }
        return false;
    }
}
