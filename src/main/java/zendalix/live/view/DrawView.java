package zendalix.live.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zendalix.live.PDFVievwerActivity;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.classes.Tournament;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.utils.debug.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * View for displaying the tournament draw
 *
 */
public class DrawView extends LinearLayout implements AdapterView.OnItemClickListener {
	
	private Context context;
	
	private Tournament currentTournament;
	
	private String year;
	private String atpCode;
	private String wtaCode;
	private String tournamentName;
	private String tournamentType;
	private boolean isAtp;
	private boolean isWta;
	private boolean isChallenger;
	private String atpLogoCode;
	
	private String ATPPdfPostingsBaseUrl = "";	
	private String WTAPdfPostingsBaseUrl = "";
	
	private ListView drawsListView;
	private DrawsAdapter drawsAdapter;
	
	/**
	 * Class constructor
	 * 
	 * @param _context Context of the calling view
	 * @param _currentTournament The tournament object for which to display draw info
	 */
	public DrawView(Context _context, OnTouchListener _listener, Tournament _currentTournament) {		
		
		super(_context);
		
		context = _context;
		currentTournament = _currentTournament;
		
		year = currentTournament.getYear();
		atpCode = currentTournament.getATPCode();
		wtaCode = currentTournament.getWTACode();		

		// use the LayoutInflater from the Context to build layout
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater)_context.getSystemService(infService);
		
		// build view from XML
		layoutInflater.inflate(R.layout.drawview, this);
		
		drawsListView = findViewById(R.id.DrawListView);
		
		ArrayList<String> drawNames = currentTournament.getDrawPDFNames(PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants);
		if (drawNames != null) {
			
			drawsAdapter = new DrawsAdapter(_context, R.layout.drawitem, drawNames);
			drawsAdapter.setNotifyOnChange(false);
			drawsListView.setAdapter(drawsAdapter);

			drawsListView.setOnTouchListener(_listener);
			drawsListView.setOnItemClickListener(this);
		}
	}
	
	/**
	 * DrawView constructor prepared to be used in case there is no available Tournment for which to show draw(s)
	 * Instead, specific tournament parameters (such as year, type, etc.) are passed directly
	 * 
	 * @param _context Context of the calling view
	 * @param _listener
	 * @param _year
	 * @param _atpCode
	 * @param _wtaCode
	 * @param _tournamentName
	 * @param _tournamentType
	 * @param _isAtp
	 * @param _isWta
	 * @param _isChallenger
	 * @param _atpLogoCode
	 */
	public DrawView(Context _context, OnTouchListener _listener, String _year, String _atpCode, String _wtaCode, 
			String _tournamentName, String _tournamentType, boolean _isAtp, boolean _isWta, boolean _isChallenger, 
			String _atpLogoCode, String _AtpPdfPostings, String _WtaPdfPostings ) {		
		
		super(_context);
		
		context = _context;
		currentTournament = null;
		
		year = _year;
		atpCode = _atpCode;
		wtaCode = _wtaCode;
		tournamentName = _tournamentName;
		tournamentType = _tournamentType;
		isAtp = _isAtp;
		isWta = _isWta;
		isChallenger = _isChallenger;
		atpLogoCode = _atpLogoCode;
		ATPPdfPostingsBaseUrl = _AtpPdfPostings;
		WTAPdfPostingsBaseUrl = _WtaPdfPostings;
		
		// use the LayoutInflater from the Context to build layout
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater)_context.getSystemService(infService);
		
		// build view from XML
		layoutInflater.inflate(R.layout.drawview, this);
		
		drawsListView = findViewById(R.id.DrawListView);
		
		String drawsTitle = "";
		if (_atpCode != null && _atpCode.length() > 0) {
			if (_wtaCode != null && _wtaCode.length() > 0) {
				drawsTitle = "X";
			}
			else {
				drawsTitle = "M";
			}
		}
		else {
			if (_wtaCode != null && _wtaCode.length() > 0) {
				drawsTitle = "F";
			}
		}
		
		ArrayList<String> drawNames = PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getDrawsList(drawsTitle, getSubType());
		if (drawNames != null) {
			
			drawsAdapter = new DrawsAdapter(_context, R.layout.drawitem, drawNames);
			drawsAdapter.setNotifyOnChange(false);
			drawsListView.setAdapter(drawsAdapter);

			drawsListView.setOnTouchListener(_listener);
			drawsListView.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
		
		LinearLayout linearLayout = (LinearLayout)view;
		TextView drawNameTextView = linearLayout.findViewById(R.id.DrawItem);
		showDraw(drawNameTextView.getText().toString());
	}

	/**
	 * Update the draw list for the given tournament
	 * 
	 * @param _currentTournament Tournament to be updated 
	 */
	public void updateDrawList(Tournament _currentTournament) {
		
		currentTournament = _currentTournament;
		
		year = currentTournament.getYear();
		atpCode = currentTournament.getATPCode();
		wtaCode = currentTournament.getWTACode();
		
		ArrayList<String> drawNames = currentTournament.getDrawPDFNames(PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants);
		if (drawNames != null) {
			
			drawsAdapter = new DrawsAdapter(context, R.layout.drawitem, drawNames);
			drawsListView.setAdapter(drawsAdapter);
		}
	};
	
	/**
	 * Get the draw sub type (use for ATP 500);
	 * 
	 * @return"atp500" if draw is for an ATP 500 event
	 */
	private String getSubType() {
		
		if (atpLogoCode!=null && atpLogoCode.equals("5"))
			return "atp500";
		
		return "";
	}
	
	
	/**
	 * Shows the draw PDF by downloading it from the ATP/WTA website
	 * 
	 * @param drawName Type of draw
	 */
	private void showDraw(String drawName) {
		
		String pdfURL = null;

		// check if the tournament provides the PDF URL
		if (currentTournament != null) { 
			pdfURL = currentTournament.getDrawPDFURLbyName(PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants, drawName);
		}
		
		if (pdfURL == null || pdfURL.length() == 0) { 
			
			String filename = PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getDrawPDFCode(drawName);
			
			Uri.Builder uriBuilder = null;
			if (PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.isATPDraw(drawName)) {
				// <ATP base URL>/<year>/<ATP code>/<draw code in lower case>.pdf
				
				uriBuilder = Uri.parse(ATPPdfPostingsBaseUrl).buildUpon();
				uriBuilder.appendPath(year);
				uriBuilder.appendPath(atpCode);
				
				String urlName = filename.concat(".pdf").toLowerCase();
				uriBuilder.appendPath(urlName);
			}
			else {
				// <WTA base URL>/<year>/<WTA code>/<draw code>.pdf
				
				uriBuilder = Uri.parse(WTAPdfPostingsBaseUrl).buildUpon();
				uriBuilder.appendPath(year);
				uriBuilder.appendPath(wtaCode);
				
				String urlName = filename.concat(".pdf");
				uriBuilder.appendPath(urlName);
			}
			
			if (uriBuilder != null){
					pdfURL = uriBuilder.toString();
			}
		
			if (pdfURL == null || pdfURL.length() == 0) {
				
				return; // no valid PDF URL
			}
		}
			
		// track only if no errors
		String drawCode = PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getDrawCode(drawName);
		if (drawCode != null) {
			
			if (currentTournament != null) {
				
				if (currentTournament.getGroup().equals("C")) { // challenger
					
					PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(
							String.format("Challenger.%s.%s", 
									currentTournament.getId(), 
									PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()), 
									String.format("Draws.%s", drawCode));
				}
				else {
					
					PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(
							String.format("%s.%s.%s", 
									currentTournament.getType(), 
									currentTournament.getId(), 
									PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()), 
									String.format("Draws.%s", drawCode));
				}
			}
			else {
				
				if (isChallenger) {
					
					PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(
							String.format("Challenger.%s.%s", 
									atpCode, 
									PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()), 
									String.format("Draws.%s", drawCode));
				}
				else if (isAtp) {
					
					PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(
							String.format("%s.%s.%s", 
									"ATP", 
									atpCode, 
									PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()), 
									String.format("Draws.%s", drawCode));
				}
	            else {
					
					PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(
							String.format("%s.%s.%s", 
									"WTA", 
									wtaCode, 
									PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()), 
									String.format("Draws.%s", drawCode));
	            }
			}
		}
		
		// fire start event
		fireDownloadStartingEvent(pdfURL);
		
		PDFDownloaderTask downloader = new PDFDownloaderTask(); 
		downloader.execute(new String[] {pdfURL, "ptl-draw.pdf"});
	}
	
	/**
	 * Prepares intent for launching the PDF viewer
	 * 
	 * @param pdf PDF file to be displayed by the viewer
	 * @return Intent for launching the PDF viewer
	 */
	private Intent GetPDFIntent(File pdf) {
		
		PackageManager manager = context.getPackageManager();
		List<Intent> intentList = new ArrayList<Intent>();
		Intent pdfIntent = null;
		
		if (manager != null) {
						
			Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
			viewPdfIntent.setType("application/pdf");
			
			String packageName = "";
			String defaultPdfReaderLabel = null;
			
			boolean defaultPdfReaderExists = false;
			boolean defaultPdfReaderPermGranted = false;
			int defaultPdfReaderIdx = -1;
			
			boolean anyWithPermissionsGranted = false;
			boolean showPdfReaderAlert = false;
			String pdfReaderAlertMessage = "";
			
			String firstPackageNameWithNoPerm = null;
			
			List<ResolveInfo> availablePdfReaderList = manager.queryIntentActivities(viewPdfIntent, 0);
			
			if (availablePdfReaderList.size() > 0) { // at least one PDF reader app installed
								
				// first get default PDF reader info
				ResolveInfo defaultPdfReaderResolveInfo = manager.resolveActivity(viewPdfIntent, 0);
				if (defaultPdfReaderResolveInfo != null && defaultPdfReaderResolveInfo.activityInfo != null
						&& defaultPdfReaderResolveInfo.activityInfo.applicationInfo != null) {
					
					packageName = defaultPdfReaderResolveInfo.activityInfo.packageName;
					defaultPdfReaderLabel = manager.getApplicationLabel(defaultPdfReaderResolveInfo.activityInfo.applicationInfo).toString();
				}
				
				int intentIdx = -1; 
				String newStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
				
				for (ResolveInfo resolveInfo : availablePdfReaderList) {
					
					boolean hasRequiredPermissions = false;
				    if (resolveInfo != null && resolveInfo.activityInfo != null ) {
				    	
				    	String currentPdfReaderPackageName = resolveInfo.activityInfo.packageName;
				    	
				    	int prm = manager.checkPermission(newStoragePermission, currentPdfReaderPackageName);
				    	if (prm == PackageManager.PERMISSION_GRANTED) {//true; permission has been granted 
										    	
					    	hasRequiredPermissions = true;
				    	}
				    	
				    	if (!anyWithPermissionsGranted) {
				    		
				    		anyWithPermissionsGranted = hasRequiredPermissions;
				    	}
				    	
				    	if (hasRequiredPermissions) {
							
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setComponent(new ComponentName(currentPdfReaderPackageName, resolveInfo.activityInfo.name));
							intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
							intent.setPackage(currentPdfReaderPackageName);

							intentList.add(intent);
							intentIdx++;
						}	
				    	
				    	if (!defaultPdfReaderExists) {
				    		
					    	defaultPdfReaderExists = packageName.equals(currentPdfReaderPackageName);
					    	if (defaultPdfReaderExists) {
					    		
					    		defaultPdfReaderIdx = intentIdx;
					    		defaultPdfReaderPermGranted = hasRequiredPermissions;
					    	}
				    	}
				    	
				    	if (!anyWithPermissionsGranted)
				    		if (firstPackageNameWithNoPerm == null
				    			&& !packageName.equals(currentPdfReaderPackageName)) {
				    		
					    		firstPackageNameWithNoPerm = currentPdfReaderPackageName; // get any package name not the default one
				    		}
				    }
				}
				
				defaultPdfReaderPermGranted = (defaultPdfReaderExists && defaultPdfReaderPermGranted);
				
				if (!intentList.isEmpty()) {
					
					if (defaultPdfReaderPermGranted && defaultPdfReaderIdx >= 0) {
						pdfIntent = intentList.get(defaultPdfReaderIdx); // get default PDF reader intent with read permission granted 
					}
					else if (availablePdfReaderList != null && intentList.size() == availablePdfReaderList.size()) {
						pdfIntent = new Intent(Intent.ACTION_VIEW);
						pdfIntent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
					}
					else if (!defaultPdfReaderPermGranted && anyWithPermissionsGranted) {
							pdfIntent = intentList.get(0);
					}
				}
				else {
					
					showPdfReaderAlert = true;
					
					if (!anyWithPermissionsGranted) {
						
						pdfReaderAlertMessage = "No read permission has been granted to installed PDF reader(s).\n"
								+ "Please grant the necessary read permission through Settings in order to open the PDF.";
					}
					else {
						
						if (defaultPdfReaderExists && !defaultPdfReaderPermGranted) {
							
							pdfReaderAlertMessage = "No read permission has been granted to default PDF reader " + defaultPdfReaderLabel
									+ ". Please grant the necessary read permission through Settings in order to open the PDF.";
						}
					}
				}
			}
			else {
				
				pdfIntent = null;
				
				defaultPdfReaderExists = false;
				anyWithPermissionsGranted = false;
				showPdfReaderAlert = true;
				pdfReaderAlertMessage = "PDF reader not found - please install one from the Play Store.";
			}
			
			if (showPdfReaderAlert) {
								
				// open the app settings of the default reader lacking permission, or of another reader without permission
				final boolean openSettingsActivity = (defaultPdfReaderExists && !defaultPdfReaderPermGranted) 
							|| firstPackageNameWithNoPerm != null;
				final String packageToEdit =  (defaultPdfReaderExists && !defaultPdfReaderPermGranted) ? 
							packageName : firstPackageNameWithNoPerm;
				
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (openSettingsActivity) {
							
							Intent intent = new Intent();
				            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				            intent.addCategory("android.intent.category.DEFAULT");
				            intent.setData(Uri.parse("package:" + packageToEdit));
				            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				            context.startActivity(intent);
						}

						dialog.dismiss();
					}
				};
				
				new AlertDialog.Builder(context)
				        .setTitle("Warning")
				        .setMessage(pdfReaderAlertMessage)
				        .setPositiveButton(android.R.string.yes, click)
				        .setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.show();
			}
		}
		
		return pdfIntent;
	}
	
	/**
	 * Launches PDF viewer
	 * 
	 * @param intent Intent used to init PDF viewer
	 */
	private void startPDFViewer(Intent intent) {
		
		try {
			
			PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
			context.startActivity(intent);
		
		} catch (ActivityNotFoundException anf) {
			
			Toast.makeText(context,	
			 "PDF Viewer not found - please install one", 
			 Toast.LENGTH_LONG).show();
			
			PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.False;
		}
		catch (Exception e) {
			
			Toast.makeText(context,
			  e.getMessage(),
			  Toast.LENGTH_LONG).show();
			
			PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.False;
		}
	}
	
	/**
	 * Checks if a PDF viewer is available on the device
	 * 
	 * @return true if a PDF viewer is available; false otherwise
	 */
	private Boolean findPDFViewer() {
		
		// check for PDF viewers
		Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
		viewPdfIntent.setType("application/pdf");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> viewersList = pm.queryIntentActivities(viewPdfIntent, 0);
		
		if (viewersList != null && viewersList.size() != 0) {
			
			return true;
		}
		
		// tell user they need a PDF viewer
		Toast.makeText(context,	
				 "PDF Viewer not found - please install one", 
				 Toast.LENGTH_LONG).show();

		return false;
	}
	
	/**
	 * Attempts to install a dedicated PDF viewer by downloading its APK and starting the package installer.
	 * It does not check if one exists already (use findPDFViewer() prior to this method, if needed)
	 * 
	 * @return always true
	 */
	private Boolean installPDFViewer() {
		
		try {
			
			Toast.makeText(context,	
					 "Downloading and installing PDF viewer", 
					 Toast.LENGTH_LONG).show();
			
			Intent installIntent = new Intent();
		    installIntent.setAction(android.content.Intent.ACTION_VIEW);
		    
		    String pdfReaderURL = "http://mesh.dl.sourceforge.net/project/andpdf/AndroidPdfViewer_1_0_1.apk";
		    File downloadFile = saveFile(pdfReaderURL, "AndroidPdfViewer_1_0_1.apk");
		    
		    installIntent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
		    context.startActivity(installIntent);
		    		
		} catch (Exception e) {
			Toast.makeText(context,	e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return true;
	}
	
	
	/**
	 * Downloads and saves a file
	 * @param urlString URL of the file to be saved
	 * @param filename Name of the file
	 * @return The saved file, or null if external storage is not available
	 */
	private File saveFile(String urlString, String filename) throws IOException {
		
		File mediaFile=null;
		
		// check if external storage is available
		String _extStorageState = null;
		_extStorageState = Environment.getExternalStorageState();
		if (_extStorageState != null	&& (Environment.MEDIA_MOUNTED.equals(_extStorageState)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(_extStorageState))) {

			mediaFile = this.context.getExternalFilesDir(null);
			Logger.CheckDirectory(mediaFile.getAbsolutePath());
		}
		
		URL url = new URL(urlString); 
		URLConnection ucon = url.openConnection();
		InputStream is = ucon.getInputStream();
		
		if (mediaFile != null) {
			
			File file = new File(mediaFile, filename);
			FileOutputStream fos = new FileOutputStream(file);
				
			// copy bytes until nothing more is read
			byte[] buffer = new byte[8192]; //8K
			int numRead;
            while (0 < (numRead=is.read(buffer))) {
            	fos.write(buffer,0,numRead);
            }

			fos.close();
			return file;
		}
		return null;
	}

	/**
	 * Add a draw view event listener
	 * 
	 * @param drawViewEventListener EventListener to be added
	 */
	public void addEventListener(DrawViewEventListener drawViewEventListener) {
		
		_listeners.add(drawViewEventListener);
	}
	
	/**
	 * Remove a draw view event listener
	 * 
	 * @param drawViewEventListener EventListener to be removed
	 */
	public void removeEventListener(DrawViewEventListener drawViewEventListener) {
		
		_listeners.remove(drawViewEventListener);
	}

	// Holds the listeners
	private ArrayList<DrawViewEventListener> _listeners = new ArrayList<DrawViewEventListener>();

	/**
	 * Listener interface to handle draw view events
	 */
	public interface DrawViewEventListener {
		
		void onDrawDownloadStarting(DrawDownloadStartingEvent event);
		void onDrawDownloadFinished(DrawDownloadFinishedEvent event);
	}

	
	/**
	 * Draw view event class: event fired when starting to load a draw
	 */
	public class DrawDownloadStartingEvent extends EventObject {

		private static final long serialVersionUID = 1L;
		
		private String pdfUrl;
		
		public String getPdfUrl() {
			
			return pdfUrl;
		}

		public DrawDownloadStartingEvent(Object source, String _pdfUrl) {
			
			super(source);
			pdfUrl = _pdfUrl;
		}
	}

	/**
	 * Draw view event class: event fired when draw was loaded
	 */
	public class DrawDownloadFinishedEvent extends EventObject {

		private static final long serialVersionUID = 1L;
		private boolean success;
		
		/**
		 * @return true if loading the draw succeeded; false otherwise
		 */
		public boolean succeeded() {
			
			return success;
		}
		
		public DrawDownloadFinishedEvent(Object source, boolean _success) {
			
			super(source);
			success = _success;
		}
	}
	
	private void fireDownloadStartingEvent(String pdfUrl) {

		DrawDownloadStartingEvent event = new DrawDownloadStartingEvent(this, pdfUrl);
		Iterator<DrawViewEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onDrawDownloadStarting(event);
		}
	}

	private void fireDownloadFinishedEvent(boolean success) {

		DrawDownloadFinishedEvent event = new DrawDownloadFinishedEvent(this, success);
		Iterator<DrawViewEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onDrawDownloadFinished(event);
		}
	}

	private class PDFDownloaderTask extends AsyncTask<String, Void, File> {

		@Override
		protected File doInBackground(String... params) {

			if (params.length >= 2) {

				String urlString = params[0];
				String filename = params[1];
				File mediaFile = null;
				InputStream is = null;
				OutputStream os = null;

				// check if external storage is available
				String _extStorageState = null;
				_extStorageState = Environment.getExternalStorageState();
				if (_extStorageState != null	&& (Environment.MEDIA_MOUNTED.equals(_extStorageState)
						|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(_extStorageState))) {

					mediaFile = context.getExternalFilesDir(null);
					Logger.CheckDirectory(mediaFile.getAbsolutePath());
				}

				try {

					// use HttpURLConnection on Gingerbread or newer, the default HttpClient on older versions
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

						is = downloadViaHttpURLConnection(urlString);
					}
					else { 

						is = downloadViaDefaultHttpClient(urlString);
					}

					if (mediaFile != null) { // external storage available


						File targetFile = new File(mediaFile, filename);
						os = new FileOutputStream(targetFile);

						byte[] buffer = new byte[8192]; //8K buffer
						int bytesRead = 0;
						while (0 < (bytesRead = is.read(buffer))) { // read data

							os.write(buffer, 0, bytesRead);
						}

						return targetFile;						

					}
				}
				catch (MalformedURLException me) {

					// download failed; null is returned
				}
				catch(URISyntaxException use) {

					// download failed; null is returned
				}
				catch(FileNotFoundException fnfe) {

					// download failed; null is returned
				}
				catch (IOException ie) {

					// download failed; null is returned
				}
				finally {

					if (is != null) 
						try { 
							
							is.close(); 
						} catch (Exception ignore) {}
							
					if (os != null) 
						try { 
							
							os.close(); 
						} catch (Exception ignore) {}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(File result) {

			if (!isCancelled()){

				if (result != null && result.length() > 0) {

					if (result.length() > 0) {

						fireDownloadFinishedEvent(true);

						Intent intent = new Intent(context, PDFVievwerActivity.class);
						intent.putExtra("path", result.getAbsolutePath());
						//Need to set this flag for starting activity over from a non-activity class wrapper.  
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
						context.startActivity(intent);
					}
				}
				else {

					fireDownloadFinishedEvent(false);

					Toast.makeText(context,	
							 "Requested draw does not exist", 
							 Toast.LENGTH_LONG).show();
				}
			}
			else {

				fireDownloadFinishedEvent(false);
			}
		}

		/**
		 * Downloads PDF using HttpURLConnection
		 * 
		 * @param urlString URL of the file with the PDF to be saved
		 * @return Input stream for reading the PDF file
		 */
		private InputStream downloadViaHttpURLConnection(String urlString) throws MalformedURLException, IOException { 

			URL url = new URL(urlString);
			url = new URL(urlString);
			HttpURLConnection urlConnection = null;

			// open connection with a shorter timeout
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(25000 /* milliseconds */);
			urlConnection.setConnectTimeout(25000 /* milliseconds */);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);

			// start query
			urlConnection.connect();
			return urlConnection.getInputStream();
		}

		/**
		 * Downloads PDF using DefaultHttpClient
		 * 
		 * @param urlString URL of the file with the PDF to be saved
		 * @return Input stream for reading the PDF file
		 */
		private InputStream downloadViaDefaultHttpClient(String urlString) throws URISyntaxException, IOException {

			HttpParams myParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(myParams, 25000);
			HttpConnectionParams.setSoTimeout(myParams, 25000);
			HttpConnectionParams.setSocketBufferSize(myParams, 8192); //8K buffer

			HttpClient httpclient = new DefaultHttpClient(myParams);
			HttpGet request = new HttpGet();
			request.setParams(myParams);
			request.setURI(new URI(urlString));

			// get response and payload
			HttpResponse response = null;
			response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		}
	}
	
	private class DrawsAdapter extends ArrayAdapter<String> {
		
		private ArrayList<String> array;
		private Context context;  
		
		public DrawsAdapter(Context _context, int textViewResourceId, ArrayList<String> _objects) {
			
			super(_context, textViewResourceId, _objects);
			
			this.array = _objects;
			this.context = _context; 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.drawitem, null);
			}
			
			String item = array.get(position);
			if (item != null) {
				TextView view = v.findViewById(R.id.DrawItem);
					
				if (view != null) {

					view.setText(item);
					if (position%2 != 0) { 
						
						view.setBackgroundColor(0xFF383838);
					}
					else {
						
						view.setBackgroundColor(0xFF232323);
					}
				}
			}
			
			return v;
		}
	}
}
