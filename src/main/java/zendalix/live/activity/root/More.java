/*
 * Builds the More tab, with buttons that open the About and settings screens, share the app by
 * email, and link out to another app. Sharing takes two steps. The share button shows a popup that
 * onCreate inflated once, and only the popup's send button goes on to build the email intent. Each
 * handler first logs a tracking event under category "More". The two screen launches also set the
 * application-wide isBackKeyPressed flag to True before startActivity.
 */
package zendalix.live.activity.root;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.base.About;
import zendalix.live.activity.base.AppSettings;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.Constants;
import zendalix.live.utils.activity.RootActivityBase;
import zendalix.live.view.NavBar;

public class More extends RootActivityBase {
	/**
	 * Created once in onCreate and reused on every share tap, so it must not be shown before
	 * onCreate has run.
	 */
	private PopupWindow emailPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreform);

		NavBar navBar = (NavBar) findViewById(R.id.NavBar);
		navBar.setTitle("More");
		navBar.setIsBackButtonVisible(false);
		navBar.setIsRefreshButtonVisible(false);
		navBar.setSelectedItem(RootActivity.More);

		LayoutInflater layoutInflater = (LayoutInflater) More.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(
				R.layout.emailpopup, null, false);

		// The final true makes the popup focusable so it takes key input while open.
		emailPopup = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		Button sendEmailButton = (Button) emailPopup.getContentView()
				.findViewById(R.id.SendEmailButton);
		sendEmailButton.setOnClickListener(emailButtonClickListener);

		Button dontSendEmailButton = (Button) emailPopup.getContentView()
				.findViewById(R.id.DontSendEmailButton);
		dontSendEmailButton.setOnClickListener(cancelButtonClickListener);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The View parameter gives the form that a layout onClick attribute needs. The flag is set
	 * before startActivity, so it is already in place when the new screen starts.
	 */
	public void onAboutButtonClick(View view) {
		PTLApplication.getPTLApplication(getApplicationContext())
				.nielsenTracking
				.trackWithCategoryAndLocation("More", "About");
		Intent launchActivity = new Intent(this, About.class);
		PTLApplication
				.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
		startActivity(launchActivity);

		// Override the default slide animation with slide_in_right and
		// slide_out_left
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void onShareThisAppButtonClick(View view) {
		PTLApplication.getPTLApplication(getApplicationContext())
				.nielsenTracking
				.trackWithCategoryAndLocation("More", "Share");
		// The popup is anchored at the bottom of the MoreViewRoot view with zero x and y offset.
		emailPopup.showAtLocation((View) findViewById(R.id.MoreViewRoot), Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Field initializers run during construction, before onCreate, so both listeners exist when
	 * onCreate attaches them, and they read emailPopup only when clicked.
	 */
	private OnClickListener emailButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			emailPopup.dismiss();
			sendEmail();
		}
	};
	private OnClickListener cancelButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			emailPopup.dismiss();
		}
	};

	/**
	 * The format string has five parts: the share message, a blank line, the device label and the
	 * Constants download link, a blank line, then the computer label and the web link.
	 */
	public void sendEmail() {
		String shareThisAppMessage = getResources().getString(
				R.string.share_this_app_message);
		String hlDownload = "On your Android device:";
		String gcDownload = "On your computer:";

		String mailBody = String
				.format("%s\n\n%s\n%s\n\n%s\n%s",
						shareThisAppMessage,
						hlDownload,
						Constants.hlAppDownload,
						gcDownload,
						"http://www.tennisapp.example/Fans/Mobile.aspx");

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				"ATP/WTA Live Scoring App For Android");
		emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
		// The message/rfc822 type narrows the targets to apps that handle email.
		emailIntent.setType("message/rfc822");

		// The chooser shows the picker every time instead of reusing a default app.
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	public void onSettingsButtonClick(View view) {
		PTLApplication.getPTLApplication(getApplicationContext())
				.nielsenTracking
				.trackWithCategoryAndLocation("More", "Settings");
		Intent launchActivity = new Intent(this, AppSettings.class);
		PTLApplication
				.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
		startActivity(launchActivity);

		// Override the default slide animation with slide_in_right and
		// slide_out_left
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Tries three routes in order and stops at the first that succeeds. It calls runMobileApp with
	 * the package name, then navigateToAppStore with the store URI. If both return false, it sends
	 * a plain ACTION_VIEW on that same URI so any web-link handler can open it.
	 */
	public void onLiveStreamingAppButtonClick(View view) {
		PTLApplication.getPTLApplication(getApplicationContext())
				.nielsenTracking
				.trackWithCategoryAndLocation("More", "TennisTV");
		
		String packageName = "com.deltatre.atp.tennis.android";
		String appStoreURI = "https://play.google.com/store/apps/details?id=" + packageName;
		boolean appLaunched = runMobileApp(packageName);
		boolean goToAppStore = false;
		if (!appLaunched) {
			goToAppStore = navigateToAppStore(appStoreURI);
			if (!goToAppStore) {
				String sURL = appStoreURI;
				Intent launchActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
				startActivity(launchActivity);
			}
		}
	}
}
