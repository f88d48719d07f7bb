package zendalix.live.utils.debug;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import zendalix.live.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Builds a text report of the exception and its direct cause, appends it to a file, then hands the
 * crash to the previous handler.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
 
	private Thread.UncaughtExceptionHandler defaultUEH;
	private Context context = null;
	
	public TopExceptionHandler(Context context) {
		this.context = context;
		// Captures whatever handler is the default at construction, so this must be built before
		// being installed as the default.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		final StackTraceElement[] stack = e.getStackTrace();
		String errorReport = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()) + "\n\n";
		errorReport += e.toString() + "\n\n";
		errorReport += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < stack.length; i++) {
			errorReport += "    " + stack[i].toString() + "\n";
		}
		errorReport += "-------------------------------\n\n";
		
		// Only one level of cause is written. The section headers appear even when there is no
		// cause.
		errorReport += "--------- Cause ---------\n\n";
		Throwable cause = e.getCause();
		if(cause != null) {
			errorReport += cause.toString() + "\n\n";
			final StackTraceElement[] causeStack = cause.getStackTrace();
			for (int i = 0; i < causeStack.length; i++) {
				errorReport += "    " + causeStack[i].toString() + "\n";
			}
		}
		errorReport += "-------------------------------\n\n";
		

		// append the report to a file in the external files directory
		try {
			boolean writable = false;
			boolean readable = false;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
			    // We can read and write the media
			    writable = true;
			    readable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			    // We can only read the media
			    writable = false;
			    readable = true;
			} else {
			    // Something else is wrong. It may be one of many other states, but all we need
			    //  to know is we can neither read nor write
			    writable = false;
			    readable = false;
			}
			
			if (writable || readable) {
				 File dir = context.getExternalFilesDir(null);
				 Logger.CheckDirectory(dir.getAbsolutePath());
	
				 File reportFile = new File(dir, Constants.kCrashLogFile);
				 // Append mode, so reports from successive crashes accumulate in one file.
				 FileOutputStream os = new FileOutputStream(reportFile, true);
				 os.write(errorReport.getBytes());
				 os.flush();
				 os.close();
			}
			 
		} catch (IOException ioe) {
		}
		// Delegation still runs when writing fails with an IOException, so the normal crash
		// handling continues.
		defaultUEH.uncaughtException(t, e);
	}
 
}
