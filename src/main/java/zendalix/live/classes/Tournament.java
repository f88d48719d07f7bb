/*
 * Holds one tournament's details as plain strings and flags, filled through setters, and turns
 * some of them into display values: a day-month date range, a type label from the gender code,
 * drawable resource ids from numeric logo ids, and draw PDF URLs looked up through Constants.
 * Sponsorship flags arrive as strings and are stored as booleans, with only "1" counting as true.
 * Courts and draw PDFs live in three string maps that the public constructors create, so the add
 * methods can run right after construction. The object is passed between Android components as a
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package zendalix.live.classes;

import android.os.Parcel;
import android.os.Parcelable;

import zendalix.live.R;
import zendalix.live.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class Tournament implements Parcelable {

    private String name;
    private String description;
    /**
     * Logo ids are numeric strings used as indexes into the logos tables through getLogoById.
     */
    private String logo1;
    private String logo2;
    private String logo3;
    private String tournamentLogoUrl;
    /**
     * Expected as a two-part value such as "12-03": getDate prints the first part unchanged and
     * reads the second as a month number.
     */
    private String startDate;
    private String endDate;
    private String id;
    private String year;
    private String group;
    private String gender;
    private String atpCode;
    private String wtaCode;
    /**
     * Court id to court name.
     */
    private HashMap<String, String> courts;
    /**
     * Draw code to ATP draw PDF URL; the WTA map below uses the same draw codes as keys.
     */
    private HashMap<String, String> atpDrawPDFs;
    private HashMap<String, String> wtaDrawPDFs;

    /**
     * Stored as booleans, although the setters take strings that go through parseFlag.
     */
    private boolean sponG;
    private boolean sponMS;
    private boolean sponBio;
    private boolean sponH2H;
    private boolean sponSAP;

    /**
     * Index 0 is blank so month numbers 1 to 12 index directly, and a month of "0" formats as an
     * empty string.
     */
    private final String[] months = new String[] {
        "", "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL",
        "AUG", "SEP", "OCT", "NOV", "DEC"
    };

    /**
     * Indexed by numeric logo id; a 0 entry means there is no drawable for that id, and
     * getLogoById also returns 0 for ids past the end.
     */
    private static final int[] logos = {
            0,                               // - 0
            0,                               // - 1
            0,                               // - 2
            R.drawable.challenger_logo,      // - 3
            R.drawable.masters250,           // - 4
            R.drawable.masters500,           // - 5
            R.drawable.masters1000,          // - 6
            R.drawable.wtapremier_purple,    // - 7
            0,                               // - 8
            R.drawable.wtainternational_purple, // - 9
            R.drawable.next_gen_atpfinals,   // - 10
            0,                               // - 11
            R.drawable.atpfinals_neg,        // - 12
            R.drawable.laver_cup,            // - 13
            R.drawable.atpcup,               // - 14
            R.drawable.wtaelitetrophy_light, // - 15
            0,                               // - 16
            0,                               // - 17
            0,                               // - 18
            0,                               // - 19
            R.drawable.grandslam,            // - 20
            0,                               // - 21
            R.drawable.wta_125kseries_purple, // - 22
            0,                               // - 23
            0,                               // - 24
            0,                               // - 25
            R.drawable.olympics,             // - 26
    };

    /**
     * Same indexing and length as logos, used when getLogoById is asked for the white variant:
     * entries with a separate variant point to it, the rest reuse the logos entry, and index 23
     * has a drawable only in this table.
     */
    private static final int[] logosWhite = {
            logos[0],                 // - 0
            logos[1],                 // - 1
            logos[2],                 // - 2
            logos[3],                 // - 3
            logos[4],                 // - 4
            logos[5],                 // - 5
            logos[6],                 // - 6
            R.drawable.wtapremier_white,         // - 7
            logos[8],                 // - 8
            R.drawable.wtainternational_white,   // - 9
            logos[10],                // - 10
            logos[11],                // - 11
            R.drawable.atpfinals_pos,            // - 12
            logos[13],                // - 13
            logos[14],                // - 14
            R.drawable.wtaelitetrophy_dark,      // - 15
            logos[16],                // - 16
            logos[17],                // - 17
            logos[18],                // - 18
            logos[19],                // - 19
            logos[20],                // - 20
            logos[21],                // - 21
            R.drawable.wta_125kseries_white,     // - 22
            R.drawable.wtafinals_dark,           // - 23
            logos[24],                // - 24
            logos[25],                // - 25
            logos[26],                // - 26
    };

    /**
     * The maps are created here so addCourt and addDrawPDFs can put entries without null checks.
     */
    public Tournament() {
        courts = new HashMap<>();
        atpDrawPDFs = new HashMap<>();
        wtaDrawPDFs = new HashMap<>();
    }

    /**
     * The courts and draw PDF entries are copied into new maps, so later changes to either
     * object's maps do not affect the other. Strings are immutable and shared; null stays null.
     */
    public Tournament(Tournament copyFrom) {
        this.name = copyFrom.name;
        this.description = copyFrom.description;
        this.logo1 = copyFrom.logo1;
        this.logo2 = copyFrom.logo2;
        this.logo3 = copyFrom.logo3;

        this.tournamentLogoUrl = copyFrom.tournamentLogoUrl;

        this.startDate = copyFrom.startDate;
        this.endDate = copyFrom.endDate;

        this.id = copyFrom.id;
        this.year = copyFrom.year;
        this.group = copyFrom.group;
        this.gender = copyFrom.gender;

        this.atpCode = copyFrom.atpCode;
        this.wtaCode = copyFrom.wtaCode;

        this.sponG = copyFrom.sponG;
        this.sponMS = copyFrom.sponMS;
        this.sponBio = copyFrom.sponBio;
        this.sponH2H = copyFrom.sponH2H;
        this.sponSAP = copyFrom.sponSAP;

        this.courts = new HashMap<String, String>();
        this.atpDrawPDFs = new HashMap<String, String>(copyFrom.atpDrawPDFs);
        this.wtaDrawPDFs = new HashMap<String, String>(copyFrom.wtaDrawPDFs);

        Iterator it = copyFrom.courts.keySet().iterator();

        while (it.hasNext()) {
            String courtId = (String)it.next();
            this.courts.put(courtId, copyFrom.courts.get(courtId));
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setLogo1(String logo) {
        this.logo1 = logo;
    }

    public String getLogo1() {
        return this.logo1;
    }

    public void setLogo2(String logo) {
        this.logo2 = logo;
    }

    public String getLogo2() {
        return this.logo2;
    }

    public void setLogo3(String logo) {
        this.logo3 = logo;
    }

    public String getLogo3() {
        return this.logo3;
    }

    public void setTournamentLogoUrl(String url) {
        this.tournamentLogoUrl = url;
    }

    public String getTournamentLogoUrl() {
        return this.tournamentLogoUrl;
    }

    public String getHighResTournamentLogoUrl (){
        // Get hi-res version of the logo by adding substring to original filename
        String url = getTournamentLogoUrl();
        url = url.substring(0, url.length() - 4); // remove .png
        url = url+"@2x.png";
        return url;
    }

    /**
     * Each of these three uses the non-white table, so it returns 0 when its logo id is unset, not
     * numeric or has no drawable.
     */
    public int getLogo1Res() {
        return Tournament.getLogoById(this.logo1);
    }

    public int getLogo2Res() {
        return Tournament.getLogoById(this.logo2);
    }

    public int getLogo3Res() {
        return Tournament.getLogoById(this.logo3);
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns an empty string unless both dates are non-empty; for example start "12-03" and end
     * "18-03" give "12 MAR - 18 MAR".
     */
    public String getDate() {
        String dateString = "";

        if ((this.startDate != null
                && !this.startDate.equals(""))
                && (this.endDate != null
                && !this.endDate.equals(""))) {

            String[] startDate = this.startDate.split("-");
            String[] endDate = this.endDate.split("-");

            // A date without exactly one dash is not formatted at all, so the result stays empty.
            if (startDate.length == 2
                    && endDate.length == 2) {

                startDate[1] = this.getMonthAbbr(startDate[1]);
                endDate[1] = this.getMonthAbbr(endDate[1]);

                dateString = String.format("%s %s - %s %s",
                        startDate[0], startDate[1], endDate[0], endDate[1]);
            }
        }

        return dateString;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later read.
     */
    private Tournament(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.logo1 = in.readString();
        this.logo2 = in.readString();
        this.logo3 = in.readString();
        this.tournamentLogoUrl = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.id = in.readString();
        this.year = in.readString();
        this.group = in.readString();
        this.gender = in.readString();
        this.atpCode = in.readString();
        this.wtaCode = in.readString();

        // Booleans travel as single bytes, 1 for true and 0 for false, matching writeToParcel.
        this.sponG = (in.readByte() == (byte)1);
        this.sponMS = (in.readByte() == (byte)1);
        this.sponBio = (in.readByte() == (byte)1);
        this.sponH2H = (in.readByte() == (byte)1);
        this.sponSAP = (in.readByte() == (byte)1);

        // The maps come back as the serialized HashMaps; a null map written by writeToParcel reads
        // back as null.
        this.courts = (HashMap<String, String>) in.readSerializable();
        this.atpDrawPDFs = (HashMap<String, String>) in.readSerializable();
        this.wtaDrawPDFs = (HashMap<String, String>) in.readSerializable();
    }

    /**
     * Any parse failure or out-of-range number is caught and gives "", so "13" or "ab" produces an
     * empty month in getDate.
     */
    private String getMonthAbbr(String monthNumber) {
        String monthAbbr = "";

        try {
            int month = Integer.parseInt(monthNumber);
            monthAbbr = this.months[month];
        } catch (Exception e) { }

        return monthAbbr;
    }

    /**
     * Returns 0 for a null, non-numeric, negative or out-of-range id, since parsing and indexing
     * errors are caught.
     */
    public static int getLogoById(String logoId, Boolean white) {
        int res = 0;
        try {
            int intId = Integer.parseInt(logoId);
            // A null white argument fails on unboxing and is caught the same way, giving 0.
            if (white)
                res = Tournament.logosWhite[intId];
            else
                res = Tournament.logos[intId];

        } catch (Exception e) {}

        return res;
    }

    /**
     * Shorthand for the standard-colour table.
     */
    public static int getLogoById(String logoId) {
        return getLogoById(logoId, false);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return this.year;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return this.group;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return this.gender;
    }

    /**
     * Maps gender "F" to "WTA", "M" to "ATP" and "X" to "JOINT"; any other value, null or empty
     * gives "". This is separate from isJoint, which checks the event codes.
     */
    public String getType() {
        String type = "";

        if (this.gender != null && this.gender.length() > 0) {
            if (this.gender.equals("F"))
                type = "WTA";
            else if (this.gender.equals("M"))
                type = "ATP";
            else if (this.gender.equals("X"))
                type = "JOINT";
        }

        return type;

    }

    public void setATPCode(String atpCode) {
        this.atpCode = atpCode;
    }

    public String getATPCode() {
        return this.atpCode;
    }

    public void setWTACode(String wtaCode) {
        this.wtaCode = wtaCode;
    }

    public String getWTACode() {
        return this.wtaCode;
    }


    /**
     * A repeated court id replaces the earlier name.
     */
    public void addCourt(String courtId, String courtName) {
        this.courts.put(courtId, courtName);
    }

    /**
     * Returns the tournament's own map, so changes made through it alter this tournament.
     */
    public HashMap<String, String> getCourts() {
        return this.courts;
    }

    /**
     * The ATP code lookup takes precedence: when Constants yields an ATP code, only the ATP map is
     * searched, and a missing entry there returns null without trying the WTA map; when neither
     * code is found the result is "".
     */
    public String getDrawPDFURLbyName(Constants constants, String name) {
        String pdfUrl = "";

        // Check for ATP PDF code
        String pdfCode = constants.getATPDrawPDFCode(name);

        if (pdfCode != null) {
            pdfUrl = this.atpDrawPDFs.get(pdfCode);

        }
        else {
            // Check for WTA PDF code (since no ATP code was found)
            pdfCode = constants.getWTADrawPDFCode(name);

            if (pdfCode != null) {
                pdfUrl = this.wtaDrawPDFs.get(pdfCode);
            }
        }

        return pdfUrl;
    }

    /**
     * Entries are skipped for a null or empty draw code, and each URL is stored only if non-empty,
     * so one draw code can map into either map, both or neither; a repeated code overwrites the
     * earlier URL.
     */
    public void addDrawPDFs(String drawCode, String atpPDFUrl, String wtaPDFUrl) {
        if (drawCode != null
                && drawCode.length() > 0) {

            if (atpPDFUrl != null && atpPDFUrl.length() > 0) {
                this.atpDrawPDFs.put(drawCode, atpPDFUrl);
            }

            if (wtaPDFUrl != null && wtaPDFUrl.length() > 0) {
                this.wtaDrawPDFs.put(drawCode, wtaPDFUrl);
            }
        }
    }

    // Returns formatted List of PDF document names available for this tournament
    public ArrayList<String> getDrawPDFNames(Constants constants) {
        ArrayList<String> names = new ArrayList<String>();

        // WTA names are collected before ATP names, and the reversal below puts the ATP names
        // first, each group in reverse of its map's iteration order, which HashMap does not fix.
        Iterator it = this.wtaDrawPDFs.keySet().iterator();

        while (it.hasNext()) {
            String key = (String)it.next();
            String name = constants.getWTADrawPDFName(key);
            names.add(name);
        }

        it = this.atpDrawPDFs.keySet().iterator();

        while (it.hasNext()) {
            String key = (String)it.next();
            String name = constants.getATPDrawPDFName(key);
            names.add(name);
        }

        Collections.reverse(names);
        return names;
    }

    // Sponsorship setters
    public void setSponG(String sponG) { this.sponG = parseFlag(sponG); }
    public boolean getSponG() { return this.sponG; }

    public void setSponMS(String sponMS) { this.sponMS = parseFlag(sponMS); }
    public boolean getSponMS() { return this.sponMS; }

    public void setSponBio(String sponBio) { this.sponBio = parseFlag(sponBio); }
    public boolean getSponBio() { return this.sponBio; }

    public void setSponH2H(String sponH2H) { this.sponH2H = parseFlag(sponH2H); }
    public boolean getSponH2H() { return this.sponH2H; }

    public void setSponSAP(String sponSAP) { this.sponSAP = parseFlag(sponSAP); }
    public boolean getSponSAP() { return this.sponSAP; }

    public boolean isAtp() {
        return this.atpCode != null && this.atpCode.length() > 0;
    }

    public boolean isWta() {
        return this.wtaCode != null && this.wtaCode.length() > 0;
    }

    /**
     * True only when both the ATP and WTA codes are non-empty, regardless of the gender field.
     */
    public boolean isJoint() {
        return isAtp() && isWta();
    }

    /**
     * Matched against one fixed ATP code, so a tournament with only a WTA code is never reported
     * here.
     */
    public boolean isAtpCup() {
        return this.atpCode != null && this.atpCode.equals("8888");
    }

    /**
     * True only for one of four fixed ATP codes; a null code returns false.
     */
    public boolean isGrandSlam() {
        return this.atpCode != null
                && (this.atpCode.equals("520")
                || this.atpCode.equals("540")
                || this.atpCode.equals("560")
                || this.atpCode.equals("580"));
    }

    /**
     * Only the exact string "1" gives true; null, empty, "0", "true" or any other text gives
     * false.
     */
    private boolean parseFlag(String flag) {
        if (flag != null && flag.length() != 0)
            return flag.equals("1");
        else return false;
    }


    /**
     * No file descriptors are written, so the Parcelable contents flag is 0.
     */
    public int describeContents() { return 0; }

    /**
     * Write order here is the read order in the Parcel constructor: fourteen strings, five flag
     * bytes, then the three maps.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.logo1);
        dest.writeString(this.logo2);
        dest.writeString(this.logo3);
        dest.writeString(this.tournamentLogoUrl);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);

        dest.writeString(this.id);
        dest.writeString(this.year);
        dest.writeString(this.group);
        dest.writeString(this.gender);
        dest.writeString(this.atpCode);
        dest.writeString(this.wtaCode);

        // Each flag becomes byte 1 or 0, and the Parcel constructor treats only 1 as true.
        dest.writeByte((byte) (this.sponG ? 1 : 0));
        dest.writeByte((byte) (this.sponMS ? 1 : 0));
        dest.writeByte((byte) (this.sponBio ? 1 : 0));
        dest.writeByte((byte) (this.sponH2H ? 1 : 0));
        dest.writeByte((byte) (this.sponSAP ? 1 : 0));

        // HashMap is Serializable, so the maps are written whole through Java serialization.
        dest.writeSerializable(courts);
        dest.writeSerializable(atpDrawPDFs);
        dest.writeSerializable(wtaDrawPDFs);
    }

    /**
     * Android uses this static CREATOR to rebuild Tournament objects and arrays from a Parcel,
     * delegating to the private Parcel constructor.
     */
    public static final Creator<Tournament> CREATOR = new Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };
}
