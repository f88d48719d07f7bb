/*
 * Builds and shows modal dialogs titled with the app name. The connectivity dialog carries an
 * alert icon and one OK button that only dismisses it. The update dialog's yes button starts a
 * view intent for the address held in Constants, and its no button only dismisses it.
 */
package zendalix.live.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import zendalix.live.R;

/**
 * The app's dialogs. Each is shown on the activity passed in.
 */
public class Alert
{
	public void showConnectivityAlert(Context context, String message)
	{
		new AlertDialog.Builder(context)
			.setTitle(R.string.app_name)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * The positive button opens the app's download page, Constants.hlAppDownload.
	 */
	public void showUpdateAlert(final Context context, String message)
	{
		new AlertDialog.Builder(context)
			.setTitle(R.string.app_name)
			.setMessage(message)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The intent is started from the context captured when the dialog was built,
					// so that context must still be able to start activities when yes is pressed.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.hlAppDownload)));
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
}
