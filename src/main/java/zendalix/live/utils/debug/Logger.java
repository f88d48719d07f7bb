package zendalix.live.utils.debug;

import android.os.Environment;
import android.util.Log;

import zendalix.live.enums.AppMode;
import zendalix.live.utils.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug output: logcat always, and the log file Constants.kLogFileName in debug mode.
 */
public class Logger
{
	private static final String TAG = "ZendaLixLive";

	/**
	 * Makes the folder, with its parents, when it does not exist yet.
	 */
	public static boolean CheckDirectory(String path)
	{
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void LogDebugInfo(String message)
	{
		Log.d(TAG, message);
		if (Constants.appMode != AppMode.Debug)
			return;
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null || !CheckDirectory(dir.getAbsolutePath()))
			return;
		try {
			FileWriter writer = new FileWriter(new File(dir, Constants.kLogFileName), true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + message + "\n");
			writer.close();
		}
		catch (IOException e) {
			Log.e(TAG, "Unable to write the log file", e);
		}
	}
}
