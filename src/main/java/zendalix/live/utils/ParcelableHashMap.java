/*
 * Lets a String-to-String HashMap travel in a Parcel. It writes the size, then all keys, then all
 * values as two parallel arrays, and rebuilds the map by reading them back in that order.
 */
package zendalix.live.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelableHashMap implements Parcelable {
    private String[] keys;
    private String[] values;
    private HashMap<String,String> hashmap;
    private int arraySize = 0;

    public static final Creator<ParcelableHashMap> CREATOR = new Creator<ParcelableHashMap>() {
        public ParcelableHashMap createFromParcel(Parcel in) {
            return new ParcelableHashMap(in);
        }

        public ParcelableHashMap[] newArray(int i) {
            return new ParcelableHashMap[i];
        }
    };

    public ParcelableHashMap(HashMap<String,String> map) {
        // Holds the given map itself, so later changes to it are what writeToParcel writes and
        // what getHashmap returns.
        this.hashmap = map;
    }

    public ParcelableHashMap(Parcel in) {
        // The size is read first because readStringArray fills an existing array, which must be
        // created with the written length.
        arraySize = in.readInt();
        keys = new String[arraySize];
        values = new String[arraySize];

        in.readStringArray(keys);
        in.readStringArray(values);

        hashmap = new HashMap<String,String>();

        for (int i = 0; i < keys.length; i++) {
            hashmap.put(keys[i],values[i]);
        }
    }

    public HashMap<String,String> getHashmap() {
        return hashmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        int j = 0;
        keys = new String[hashmap.size()];
        values = new String[hashmap.size()];

        // Keys and values are filled in one pass over entrySet, so index i of both arrays is one
        // entry, which the Parcel constructor pairs up again.
        for (Map.Entry<String, String> entry : hashmap.entrySet()) {
            keys[j] = entry.getKey();
            values[j] = entry.getValue();
            j++;
        }

        // The order size, keys, values must match what the Parcel constructor reads.
        out.writeInt(arraySize = hashmap.size());
        out.writeStringArray(keys);
        out.writeStringArray(values);
    }
}
