/*
 * Wraps a list of strings so it can travel in a Parcel. writeToParcel writes the list with
 * writeStringList, and CREATOR rebuilds it through the Parcel constructor, which reads the strings
 * back, in the same order, into a new list.
 */
package zendalix.live.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries a list of strings in an intent extra; the counterpart of ParcelableHashMap.
 */
public class ParcelableArrayList implements Parcelable {
    private ArrayList<String> arrayList;

    public static final Creator<ParcelableArrayList> CREATOR = new Creator<ParcelableArrayList>() {
        public ParcelableArrayList createFromParcel(Parcel in) {
            return new ParcelableArrayList(in);
        }

        public ParcelableArrayList[] newArray(int i) {
            return new ParcelableArrayList[i];
        }
    };

    /**
     * Keeps the caller's list object itself, so changes made to it afterward show in what is later
     * written.
     */
    public ParcelableArrayList(ArrayList<String> list) {
        this.arrayList = list;
    }

    public ParcelableArrayList(Parcel in) {
        arrayList = new ArrayList<String>();
        in.readStringList(arrayList);
    }

    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeStringList(arrayList);
    }
}
