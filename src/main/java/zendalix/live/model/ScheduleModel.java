package zendalix.live.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.classes.OneDaySchedule;
import zendalix.live.classes.ScheduledMatchDetails;
import zendalix.live.classes.ScheduledMatchesGroup;
import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Observable;

import org.apache.commons.lang.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This is the data model of the scheduled matches.
 * Main purpose of{@link ScheduleModel} is data transformation and exposing API for managing the connection to the server.
 * After creation of the model, user needs to set desired data to start fetching and parsing it using {@link ScheduleModel#Init(String, String)} method.
 * When the model is no more needed, call {@link ScheduleModel#closeModel()} method to free its resources.
 */
public class ScheduleModel extends Observable implements WebServiceListener {

    private ArrayList<OneDaySchedule> schedule;
    private Context context;
    private Handler handler;
    private FeedConnection fConnection;

    /**
     * Creates model and assigns supplied context to its {@link Context} field. An Android {@link Handler} is created in order to post the messages on the main thread.
     * @param context the Android {@link Context}
     */
    public ScheduleModel(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sets essential data needed to form a proper URL string needed to assign to created {@link FeedConnection} object.
     * @param year the year of the tournament
     * @param tournId the tournament code
     */
    public void Init(String year, String tournId){
        fConnection = new FeedConnection(this.context);
        fConnection.addEventListener(this);
        String feedUrl = String.format("http://ws.scorefeed.example/LiveScoreSystem/M/Medium/GetOOPXML.aspx?year=%s&id=%s", year, tournId);
        fConnection.initWithUrl(feedUrl, 0, false);
        fConnection.startTimer(false);
    }

    /**
     * This method is used for posting an error messages to the user in a form of Android's {@link Toast}.
     * @param errorMsg the error message to be posted
     */

    private void displayErrorMessage(final String errorMsg){
        Runnable toastRunnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
                toast.show();
            }
        };
        handler.post(toastRunnable);
    }

    /**
     * Requests the data from the server.
     */
    public void requestData(){
        fConnection.refresh();
    }

    /**
     * Puts the connection into background mode.
     */
    public void stopRefreshing(){
        if(fConnection != null)
            fConnection.setIsInBackground(true);
    }

    /**
     * Takes the connection out of background mode.
     */
    public void resumeRefreshing(){
        if(fConnection != null)
            fConnection.setIsInBackground(false);
    }

    /**
     * Closes the model by closing the active connection and releasing it.
     */
    public void closeModel() {
        if(fConnection != null){
            fConnection.closeConnection();
            fConnection = null;
        }
    }

    /**
     * Returns {@link ArrayList<OneDaySchedule>} object containing matches grouped by their appearance on court.
     * @return the schedule
     */

    public ArrayList<OneDaySchedule> getSchedule() {
        return schedule;
    }

    /**
     * Raw data parser. One day schedule consists of ScheduledMatchesGroup objects and each ScheduledMatchesGroup consists of ScheduledMatchDetails objects.
     * After the raw parsing, the matches of each court are split into several groups by their "NotBefore" text. If it contains a time, a new
     * ScheduledMatchesGroup starting at that time may be needed. So here are three scenarios which we need to take a care of
     * 1. Current ScheduledMatchesGroup has no matches yet and the time appears in the incoming match - the time becomes the start time of the group
     * 2. Current ScheduledMatchesGroup has matches and a different time appears in the incoming match - we leave that group and add a new one with the new found time
     * 3. The incoming match has no time, "Followed By" or the time of the current group - the match goes into current group
     *
     * The parsing procedure can raise one of three kinds of Exception:
     * 1. {@link XmlPullParserException} when something goes wrong during the parsing
     * 2. {@link IOException} when reading the input fails
     * 3. {@link IllegalArgumentException} when there is no data
     *
     * Any of those Exceptions is shown to the user as readable error message
     *
     * @param data raw data
     * @return parsed data
     */

    private ArrayList<OneDaySchedule> parseXML(String data){
        ArrayList<OneDaySchedule> preParsedSchedule = new ArrayList<>();
        try {
            if(data == null || data.length() == 0) throw new IllegalArgumentException("Data model error. No data received.");
            OneDaySchedule oneDaySched = null;
            ScheduledMatchesGroup oneScheduledCourtMatches = null;
            ScheduledMatchDetails oneScheduledMatch = null;
            String preProcessedFreeText = "";
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String name = parser.getName();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (name.equals("Day")) {
                        oneDaySched = new OneDaySchedule(parser.getAttributeValue(null, "Seq"));
                    } else if (name.equals("DisplayDate")) {
                        oneDaySched.setDisplayDate(parser.nextText());
                    } else if (name.equals("Court")) {
                        oneScheduledCourtMatches = new ScheduledMatchesGroup(parser.getAttributeValue(null, "CourtId"), null, null);
                    } else if(name.equals("CourtName")) {
                        oneScheduledCourtMatches.setCourtName(parser.nextText());
                    } else if(name.equals("DisplayTime")){
                        oneScheduledCourtMatches.setStartTime(parser.nextText());
                    } else if (name.equals("Match")) {
                        oneScheduledMatch = new ScheduledMatchDetails();
                        oneScheduledMatch.setPlaceholder(false);
                        oneScheduledMatch.setMatchSeq(parser.getAttributeValue(null, "seq"));
                    }  else if (name.equals("SchedulePlaceholder")) {
                        oneScheduledMatch = new ScheduledMatchDetails();
                        oneScheduledMatch.setPlaceholder(true);
                        oneScheduledMatch.setMatchSeq(parser.getAttributeValue(null, "seq"));
                    } else if(name.equals("MatchId")){
                        oneScheduledMatch.setMatchId(parser.nextText());
                    } else if(name.equals("FreeTxt")){
                        oneScheduledMatch.setFreeTxt(parser.nextText());
                        preProcessedFreeText = oneScheduledMatch.getFreeTxt();
                    } else if(name.equals("NotBefore")){
                        oneScheduledMatch.setNotBefore(parser.nextText());
                    } else if(name.equals("Players")){
                        String playerTeam = parser.getAttributeValue(null, "plyrTeam");
                        if(playerTeam.equals("1")) {
                            oneScheduledMatch.setKnownT1(parser.getAttributeValue(null, "isKnown"));
                        }
                        else if(playerTeam.equals("2")) {
                            oneScheduledMatch.setKnownT2(parser.getAttributeValue(null, "isKnown"));
                        }

                        while(!(eventType == XmlPullParser.END_TAG && name.equals("Players"))){

                            if (eventType == XmlPullParser.START_TAG) {
                                if(name.equals("Player")) {
                                    if(parser.getAttributeValue(null, "order").equals("1")) {
                                        if(playerTeam.equals("1"))
                                            oneScheduledMatch.setT1p1(parser.getAttributeValue(null, "id"));
                                        else
                                            oneScheduledMatch.setT2p1(parser.getAttributeValue(null, "id"));
                                    } else {
                                        if(playerTeam.equals("1"))
                                            oneScheduledMatch.setT1p2(parser.getAttributeValue(null, "id"));
                                        else
                                            oneScheduledMatch.setT2p2(parser.getAttributeValue(null, "id"));
                                    }

                                } else if(name.equals("PlayerTeamDisplay")) {
                                    if (playerTeam.equals("1")) {
                                        oneScheduledMatch.setT1Display(parser.nextText());
                                    }
                                    else {
                                        oneScheduledMatch.setT2Display(parser.nextText());
                                        oneScheduledMatch.setMatchDisplay(String.format("%s vs\n%s", oneScheduledMatch.getT1Display(), oneScheduledMatch.getT2Display()));
                                    }
                                }
                            }
                            eventType = parser.next();
                            name = parser.getName();
                        }
                    } else if(name.equals("Line")) {
                        if(oneScheduledMatch.getMatchDisplay() == null) oneScheduledMatch.setMatchDisplay("");
                        if(oneScheduledMatch.getMatchDisplay().equals(""))
                            oneScheduledMatch.setMatchDisplay(oneScheduledMatch.getMatchDisplay().concat(parser.nextText()));
                        else
                            oneScheduledMatch.setMatchDisplay(oneScheduledMatch.getMatchDisplay().concat("\n" + parser.nextText()));
                    }
                } else if(eventType == XmlPullParser.END_TAG){
                    if(name.equals("Match") ||name.equals("SchedulePlaceholder")) {
                        if(preProcessedFreeText != null && preProcessedFreeText.length() > 0) oneScheduledMatch.setMatchDisplay(String.format("%s - %s", oneScheduledMatch.getMatchDisplay(), preProcessedFreeText));
                        oneScheduledCourtMatches.addMatch(oneScheduledMatch);
                        oneScheduledMatch = null;
                        preProcessedFreeText = "";
                    } else if(name.equals("Court")) {
                        oneDaySched.addMatchGroup(oneScheduledCourtMatches);
                        oneScheduledCourtMatches = null;
                    } else if(name.equals("Day")) {
                        preParsedSchedule.add(oneDaySched);
                        oneDaySched = null;
                    }
                }
                eventType = parser.next();
                name = parser.getName();
            }

        } catch (XmlPullParserException e) {
            displayErrorMessage(e.getMessage());
        } catch (IOException e) {
            displayErrorMessage(e.getMessage());
        } catch (IllegalArgumentException e) {
            displayErrorMessage(e.getMessage());
        }

        ArrayList<OneDaySchedule> parsedSchedule = new ArrayList<>();

        for(OneDaySchedule oneDaySchedPreParsed : preParsedSchedule){
            OneDaySchedule oneDaySchedParsed = new OneDaySchedule(oneDaySchedPreParsed.getDaySeq(), oneDaySchedPreParsed.getDisplayDate());

            for(ScheduledMatchesGroup oneMatchGroupPreParsed : oneDaySchedPreParsed.getMatchGroups()){
                ScheduledMatchesGroup oneMatchGroupParsed = new ScheduledMatchesGroup(oneMatchGroupPreParsed.getCourtId(), oneMatchGroupPreParsed.getCourtName(),oneMatchGroupPreParsed.getStartTime());
                for(ScheduledMatchDetails matchDetPreParsed : oneMatchGroupPreParsed.getMatches()){
                    String notBefore = matchDetPreParsed.getNotBefore();

                    if(oneMatchGroupParsed.getMatchesSize() == 0){
                        if(notBefore == null || notBefore.length() == 0 || notBefore.equalsIgnoreCase("Followed By")){
                            oneMatchGroupParsed.addMatch(matchDetPreParsed);
                        } else {
                            oneMatchGroupParsed.setStartTime(notBefore);
                            oneMatchGroupParsed.addMatch(matchDetPreParsed);
                        }
                    } else {
                        if(notBefore == null || notBefore.length() == 0 || notBefore.equalsIgnoreCase("Followed By") || notBefore.equalsIgnoreCase(oneMatchGroupParsed.getStartTime())){
                            oneMatchGroupParsed.addMatch(matchDetPreParsed);
                        } else {
                            if(oneMatchGroupParsed.getMatchesSize() > 0) oneDaySchedParsed.addMatchGroup(oneMatchGroupParsed);
                            oneMatchGroupParsed = new ScheduledMatchesGroup(oneMatchGroupParsed.getCourtId(), oneMatchGroupParsed.getCourtName(),matchDetPreParsed.getNotBefore());
                            oneMatchGroupParsed.addMatch(matchDetPreParsed);
                        }
                    }
                }
                if(oneMatchGroupParsed.getMatchesSize() > 0) oneDaySchedParsed.addMatchGroup(oneMatchGroupParsed);
            }
            parsedSchedule.add(oneDaySchedParsed);
        }
        return parsedSchedule;
    }

    /**
     * Finds the groups holding the matches adjacent to the supplied one by sequence number.
     * Index 0 holds the group of the following match, index 1 the group of the preceding match.
     */
    private ArrayList<ScheduledMatchesGroup> findAdjacentScheduledMatchesGroups(OneDaySchedule oneDaySched, ScheduledMatchDetails currentScheduledMatch){
        ArrayList<ScheduledMatchesGroup> adjacentMatchGroups = new ArrayList<ScheduledMatchesGroup>();
        adjacentMatchGroups.add(null);  //slot for the group of the following match
        adjacentMatchGroups.add(null);  //slot for the group of the preceding match

        for(ScheduledMatchesGroup scheduledCourtMatches : oneDaySched.getMatchGroups()){
            for(ScheduledMatchDetails trySchedMatch : scheduledCourtMatches.getMatches()){
                if(currentScheduledMatch.getMatchSeqInt() == trySchedMatch.getMatchSeqInt() - 1) //we compare current Match sequence number to every other number decreased by 1
                    adjacentMatchGroups.set(0, scheduledCourtMatches);
                if(currentScheduledMatch.getMatchSeqInt() == trySchedMatch.getMatchSeqInt() + 1)
                    adjacentMatchGroups.set(1, scheduledCourtMatches);
            }
        }
        return adjacentMatchGroups;
    }

    /**
     * Adds the match to the group when its NotBefore text is empty, "Followed By" or equals the group's start time.
     * @return true if the match was added, false otherwise
     */

    private boolean tryMatchScheduledMatchDetailsToScheduledMatchesGroup(ScheduledMatchesGroup matchGroupToTest, ScheduledMatchDetails schedMatchToCheck, String scheduledMatchNotBefore){
        if(matchGroupToTest == null) return false;

        if(scheduledMatchNotBefore == null || scheduledMatchNotBefore.length() == 0 || scheduledMatchNotBefore.equalsIgnoreCase("Followed By")){
            matchGroupToTest.addMatch(schedMatchToCheck);
            return true;
        } else if(scheduledMatchNotBefore.equalsIgnoreCase(matchGroupToTest.getStartTime())){
            matchGroupToTest.addMatch(schedMatchToCheck);
            return true;
        }
        return false;
    }

    //implementation of WebServiceListener interface

    /**
     * Unescapes HTML entities of the received data, calls {@link ScheduleModel#parseXML(String)} and then notifies all registered observers
     * @param event the event carrying the received data
     */
    @Override
    public void onDataReceived(DataReceivedEvent event) {
        String content = event.getData();
        content = StringEscapeUtils.unescapeHtml(content);
        schedule = parseXML(content);
        setChanged();
        notifyObservers();
    }

    /**
     * Currently empty
     */
    @Override
    public void onError(ErrorEvent error) {
    }
}
