package com.meldelix.MeldelixUnityActivity;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class MeldelixUnityUtils
{
	/**
	 * Looks the class up without initializing it, so its static initializers do not run.
	 */
	public static boolean isClass(Object activity, String name) {
		boolean found = true;
		try {
			Class.forName(name, false, activity.getClass().getClassLoader());
		}
		catch (ClassNotFoundException e) {
			found = false;
		}
		return found;
	}

	public static boolean isKindle()
	{
		return Build.MANUFACTURER.equals("Amazon");
	}

	// Invokes static void methods using paramaters 'Class:Method' where method takes zero arguments, 'Class:Method:Param' where the method takes the activity as a param.
	public static void invokeConfigs(Object obj, String[] list) {
		for (String config: list) {
			// "a.B:init" calls a.B.init(), and "a.B:init:android.app.Activity" calls
			// a.B.init(obj). An entry with no colon is skipped without logging.
			String[] parts = config.split(":");
			if (parts.length > 1) {
				try {
					Class<?> cls = Class.forName(parts[0], true, obj.getClass().getClassLoader() );
					Method method;
					if (parts.length > 2) {//method takes a class param of the name passed in
						Class<?> param = Class.forName(parts[2], false, obj.getClass().getClassLoader());
						method = cls.getDeclaredMethod(parts[1], param);
						// The method is invoked only when obj fits the declared parameter type;
						// otherwise the mismatch is logged and nothing is called.
						if(param.isAssignableFrom(obj.getClass())){
							method.invoke(null,obj);
						}else{
							Log.e(obj.getClass().getName(), "param "+param.getName()+" isn't assignable from "+obj.getClass().getName());
						}
					} else {
						method = cls.getDeclaredMethod(parts[1]);
						method.invoke(null);
					}
					Log.d(obj.getClass().getName(), cls.getName() + ":" + method.getName() );
				} catch (Exception e) {
					Log.e(obj.getClass().getName(), String.valueOf(e.getMessage()) );
					e.printStackTrace();
				}
			}
		}
	}
}
