package zendalix.live.model;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.PTLApplication;
import zendalix.live.classes.CalendarEntry;
import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;
import zendalix.live.utils.Constants;
import zendalix.live.utils.debug.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This is the data model of the tournament calendar.
 * Main purpose of{@link TourCalendarModel} is data transformation and exposing API for managing the connection to the server.
 * After creation of the model call {@link TourCalendarModel#initModel()} to load the data. When the model is no more needed, call
 * {@link TourCalendarModel#closeModel()} to free its resources.
 */

public class TourCalendarModel extends Observable implements WebServiceListener, Observer {

    private ArrayList<CalendarEntry> calendar;
    private String feedUrl = "http://ws.scorefeed.example/LiveScoreSystem/M/Long/GetCalendar.aspx";
    private String cacheFileName = "calendar.xml";
    private String xmlEncoding = "UTF-8";
    private Context context;
    private Handler handler;
    private FeedConnection fConnection;
    private String currentCalendarUpdateDate = null;

    private String ATPPdfPostingsBaseUrl = "";
    private String WTAPdfPostingsBaseUrl = "";



    /**
     * Creates model and assigns supplied context to its {@link Context} field. An Android {@link Handler} is created in order to post the messages on the main thread.
     * The {@link TourCalendarModel} is registered as observer of the application's tournaments model.
     * @param context the Android {@link Context}
     */
    public TourCalendarModel(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        PTLApplication.getPTLApplication(this.context.getApplicationContext()).tournamentsModel.addObserver(this);
    }

    //private method
    private void displayErrorMessage(final String message) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.show();
            }
        };
        handler.post(myRunnable);
    }

    /**
     * Initial Model method. Tries to read the cached calendar xml file. If it can't be read or its update date differs from the last known one,
     * the {@link TourCalendarModel#initConnection()} method is called. Otherwise it is parsed and the observers are notified about data availability.
     */
    public void initModel(){

        String lastCalendarUpdateDate = PTLApplication.getPTLApplication(this.context.getApplicationContext()).constants.getLastCalendarUpdateDate();

        try {
            String calendarXml = readFromCache(cacheFileName);
            currentCalendarUpdateDate = getCalendarUpdateDate(calendarXml);

            if (!lastCalendarUpdateDate.equals(currentCalendarUpdateDate)) {
                initConnection();
            } else {
                calendar = parseXML(calendarXml);
                SortCalendarEntriesByStartDate(calendar);
                setChanged();
                notifyObservers(calendar);
            }
        } catch (Exception e) {
            initConnection();
        }
    }

    /**
     * Initial {@link FeedConnection} setup method. After setting feed URL the further processing is controlled by the {@link FeedConnection#startTimer(boolean)} method.
     */
    private void initConnection(){

        if(fConnection != null) fConnection.closeConnection();
        fConnection = new FeedConnection(this.context);
        fConnection.addEventListener(this);
        fConnection.initWithUrl(feedUrl, 0, false);
        fConnection.startTimer(false);
    }

    /**
     * Launches when the data model must be removed.
     * Closes active connection and stops observing the tournaments model.
     */
    public void closeModel() {
        if (fConnection != null) {
            fConnection.closeConnection();
        }
        PTLApplication.getPTLApplication(this.context.getApplicationContext()).tournamentsModel.deleteObserver(this);
    }

    /**
     * Returns the tournaments {@link ArrayList<CalendarEntry>} list.
     * @return the list of tournaments
     */
    public ArrayList<CalendarEntry> getCalendar() {
        if (calendar != null) return calendar;
        else return new ArrayList<>();
    }

    public String getATPPdfPostingsBaseUrl() {
        return ATPPdfPostingsBaseUrl;
    }

    public String getWTAPdfPostingsBaseUrl() {
        return WTAPdfPostingsBaseUrl;
    }

    /**
     * Returns the part of the tournaments {@link ArrayList<CalendarEntry>} which corresponds to supplied tournaments types.
     * If all fields are true, the result is the same as {@link TourCalendarModel#getCalendar()}
     * @param showType1 first type filter
     * @param showType2 second type filter
     * @param showType3 third type filter
     * @return the list of tournaments
     */
    public ArrayList<CalendarEntry> getCalendar(boolean showType1, boolean showType2, boolean showType3){

        if(showType1 && showType2 && showType3) return getCalendar();
        else {
            ArrayList<CalendarEntry> out = new ArrayList<>();
            if (calendar != null) {
                for (CalendarEntry ce : calendar) {
                    if (ce.matchesType(showType1, showType2, showType3)) out.add(ce);
                }
            }
            return out;
        }
    }

    /**
     * Parses the supplied XML file by extracting all Tournament elements and adding them to the list. All further code is wrapped in three catch clauses which post an error messages
     * to the user in a form of Android's {@link Toast}. See {@link TourCalendarModel#displayErrorMessage(String message)} method for details.
     * @param origXml the XML file to parse
     * @return the list of tournaments
     */
    private ArrayList<CalendarEntry> parseXML(String origXml){

        ArrayList<CalendarEntry> res = new ArrayList<>();

        try {
            if(origXml == null || origXml.length() == 0) throw new IllegalArgumentException("Data model error. No data received.");

            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(origXml));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_TAG && parser.getName().equals("Calendar")) {
                    ATPPdfPostingsBaseUrl = parser.getAttributeValue(null, "AtpPdfPostingsBaseUrl");
                    WTAPdfPostingsBaseUrl = parser.getAttributeValue(null, "WtaPdfPostingsBaseUrl");
                }

                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Tournament")) {
                    String year = parser.getAttributeValue(null, "year");
                    String type = parser.getAttributeValue(null, "type");
                    String name = parser.getAttributeValue(null, "name");
                    String sDate = parser.getAttributeValue(null, "sDate");
                    String eDate = parser.getAttributeValue(null, "eDate");
                    String tA = parser.getAttributeValue(null, "tA");
                    String tW = parser.getAttributeValue(null, "tW");
                    String idA = parser.getAttributeValue(null, "idA");
                    String idW = parser.getAttributeValue(null, "idW");
                    String idL = parser.getAttributeValue(null, "idL");
                    String androidAppStoreId = parser.getAttributeValue(null, "androidAppStoreId");

                    String appStoreTournId = idL;
                    if(appStoreTournId == null || appStoreTournId.length() == 0)
                        appStoreTournId = idA != null && idA.length() == 3 ? "0" + idA : idA; //in case of lack of the long tournament ID we try to construct it from a regular 3 char length ID

                    Constants.addTournamentAppStoreId(appStoreTournId, androidAppStoreId);

                    res.add(new CalendarEntry(this.context, year, type, name, sDate, eDate, tA, tW, idA, idW, idL));
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            displayErrorMessage(e.getMessage());
        } catch (IOException e) {
            displayErrorMessage(e.getMessage());
        } catch (IllegalArgumentException e) {
            displayErrorMessage(e.getMessage());
        }
        return res;
    }

    /**
     * Reads the update date of the calendar from the "CalLUp" attribute of the Calendar element.
     * @param origXml the XML file from which we get the update date
     * @return the update date of the file
     */

    private String getCalendarUpdateDate(String origXml){
        String calUp = "";

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(origXml));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {


                if(eventType == XmlPullParser.START_TAG && parser.getName().equals("Calendar")) {
                    calUp = parser.getAttributeValue(null, "CalLUp");
                    break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return calUp;
    }

    /**
     * Sorting method from {@link Collections} library. The items are sorted by their natural ordering.
     * @param calToSort the {@link ArrayList<CalendarEntry>} object to be sorted
     */
    private void SortCalendarEntriesByStartDate(ArrayList<CalendarEntry> calToSort){
        Collections.sort(calToSort);
    }

    /**
     * When the HTTP response is processed this method is called to save the processed XML file. The method tries to get the external files directory of the app.
     * If that's possible it creates the file with supplied file name and saves the info from caller.
     * @param xmlContent the xml info to be saved
     * @param fileName the name of the cache file
     * @return false if writing the file failed, true otherwise
     */
    private boolean saveToCache(String xmlContent, String fileName){

        String storageState = Environment.getExternalStorageState();
        OutputStreamWriter outputStreamWriter = null;
        try{
            if (Environment.MEDIA_MOUNTED.equals(storageState) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
                File extCacheDir = context.getExternalFilesDir(null);
                Logger.CheckDirectory(extCacheDir.getAbsolutePath());
                File cacheFile = new File(extCacheDir, fileName);
                outputStreamWriter = new OutputStreamWriter(new FileOutputStream(cacheFile), xmlEncoding);
                outputStreamWriter.write(xmlContent);
            }
        } catch(IOException e){
            e.printStackTrace();
            return false;
        } finally {
            if(outputStreamWriter != null){
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Reads the cache file with the supplied name from the external files directory of the app.
     * @param fileName the name of the cache file
     * @return the contents of the file
     * @throws Exception when something goes wrong with accessing the file
     */
    private String readFromCache(String fileName) throws Exception{

        String storageState = Environment.getExternalStorageState();
        Scanner scanner = null;
        StringBuilder text = new StringBuilder();
        String NL = System.getProperty("line.separator");
        try{
            if (Environment.MEDIA_MOUNTED.equals(storageState) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
                File extCacheDir = context.getExternalFilesDir(null);
                Logger.CheckDirectory(extCacheDir.getAbsolutePath());
                File cacheFile = new File(extCacheDir, fileName);
                scanner= new Scanner(new FileInputStream(cacheFile), xmlEncoding);
                while (scanner.hasNextLine()){
                    text.append(scanner.nextLine() + NL);
                }
            }

        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            scanner.close();
        }
        return text.toString();
    }

    //implementation of WebServiceListener interface

    /**
     * Calls {@link TourCalendarModel#parseXML(String origXml)}, saves the data to the cache and then notifies all registered observers.
     * @param event the event carrying the received data
     */
    @Override
    public void onDataReceived(DataReceivedEvent event) {
        String data = event.getData();
        currentCalendarUpdateDate = getCalendarUpdateDate(data);
        calendar = parseXML(data);
        SortCalendarEntriesByStartDate(calendar);
        saveToCache(data, cacheFileName);
        setChanged();
        notifyObservers(calendar);
    }


    /**
     * Currently empty
     */
    @Override
    public void onError(ErrorEvent error) {
    }

    /**
     * Called when the observed tournaments model changes. The calendar is reloaded only when the last calendar update date
     * from the global constants object differs from the current one.
     */
    @Override
    public void update(Observable o, Object arg) {
        String lastCalendarUpdateDate = PTLApplication.getPTLApplication(this.context.getApplicationContext()).constants.getLastCalendarUpdateDate();
        if(!lastCalendarUpdateDate.equals(currentCalendarUpdateDate))
            initConnection();
    }

}
