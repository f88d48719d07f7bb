/*
 * Restarts the app when an activity, its application context and a package manager are available.
 * In that case it starts the package's launch intent with CLEAR_TOP. It then ends the process with
 * System.exit(0), whether or not a relaunch was started.
 */
package zendalix.live.utils.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppCrasher {
	/******************
	 * WARNING!!!
	 * Relaunches the app and then terminates the current process.
	 ******************/
	public static void RestartApplication(Activity activity){
		Context context = null;
		PackageManager pm = null;
		if(activity != null)
		{
			context = activity.getApplicationContext();
		}
		
		if(context != null)
		{
			pm = context.getPackageManager();
		}
	
		if(pm != null)
		{
			Intent launchIntent = pm.getLaunchIntentForPackage( context.getPackageName() );  
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(launchIntent);
		}

		System.exit(0);
	}
}
