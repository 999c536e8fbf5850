/*
 * Parcelable base for values passed through the shared store. Besides its type string, an instance
 * built from a parcel keeps a marshalled copy of that whole parcel and the position where the
 * value started. A subclass such as Token can then be rebuilt later from the bytes the base
 * decoder skipped.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.android.utils.Logger;

public class Value implements Parcelable {
    private static String TAG = "Value";

    /**
     * Marshalled bytes of the entire source parcel, not just this value; null when built directly
     * or after saveParcel(null, 0).
     */
    protected byte[] data;
    protected int dataPosition;
    protected String type;

    public Value() {
        super();
        type = "value";
    }

    // save the parcel information to the cache.
    public final void saveParcel(Parcel parcel, int position) {
        // Null clears the cache, leaving dataPosition unchanged; obtainParcel ignores it while
        // data is null.
        if (parcel == null) {
            data = null;
        } else {
            data = parcel.marshall();
            dataPosition = position;
        }
    }

    /**
     * Base instances are never valid; subclasses decide.
     */
    public boolean isValid() {
        return false;
    }

    // rebuild the parcel information from the cache
    public final Parcel obtainParcel() {
        // Without a cache there is nothing to rebuild; otherwise the caller gets a new parcel,
        // positioned where this value's type string began, and must recycle it.
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(dataPosition);
        return parcel;
    }

    public final String getType() {
        return type;
    }

    // ---Parcel implementation---
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return new Value(in);
        }

        public Object[] newArray(int size) {
            return new Value[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Logger.debug(TAG, "write to parcel:" + type);
        dest.writeString(type);
    }

    protected Value(Parcel in) {
        // The cache is taken before type is read, so the saved position points at the type string
        // and a subclass constructor replaying it reads the full layout.
        saveParcel(in, in.dataPosition());

        type = in.readString();
        Logger.debug(TAG, "create from parcel:" + type);
    }
}
