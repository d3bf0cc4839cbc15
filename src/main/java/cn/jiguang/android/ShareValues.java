/*
 * Carries string-keyed values across a Binder call, keeping their insertion order. writeToParcel
 * writes the count, then for each entry the key, a ValueType code and the value in the form that
 * code picks. CREATOR reads them back in exactly that sequence, so the two sides must change
 * together. Codes 1 to 5 carry String, Integer, Boolean, Long and Float directly; any other code
 * goes through Java serialization.
 */
package cn.jiguang.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A typed map of values that the share service carries: each value is parcelled with its ValueType. */
public final class ShareValues implements Parcelable {
    /**
     * A LinkedHashMap keeps entries in first-put order, so parcelling round-trips the order; a
     * repeated key replaces its value but keeps its place.
     */
    private final Map<String, Serializable> values = new LinkedHashMap<>();

    public ShareValues() {
    }

    /**
     * Returns this so calls chain, e.g. new ShareValues().put("a", 1).put("b", true).
     */
    public ShareValues put(String key, Serializable value) {
        values.put(key, value);
        return this;
    }

    public ShareValues putString(String key, String value) {
        return put(key, value);
    }

    public Serializable get(String key) {
        return values.get(key);
    }

    public Set<String> keys() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(values.size());
        for (Map.Entry<String, Serializable> e : values.entrySet()) {
            dest.writeString(e.getKey());
            Serializable v = e.getValue();
            ValueType type = ValueType.typeOf(v);
            dest.writeInt(type.code);
            // Each value is cast by its code, so typeOf must return the code that matches the
            // value's class; for example {"on": true} parcels as 1, "on", 3, 1.
            switch (type.code) {
                case 1:
                    dest.writeString((String) v);
                    break;
                case 2:
                    dest.writeInt((Integer) v);
                    break;
                case 3:
                    dest.writeInt((Boolean) v ? 1 : 0);
                    break;
                case 4:
                    dest.writeLong((Long) v);
                    break;
                case 5:
                    dest.writeFloat((Float) v);
                    break;
                default:
                    dest.writeSerializable(v);
                    break;
            }
        }
    }

    public static final Creator<ShareValues> CREATOR = new Creator<ShareValues>() {
        @Override
        public ShareValues createFromParcel(Parcel in) {
            ShareValues result = new ShareValues();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String key = in.readString();
                // Reads in the same order writeToParcel wrote; a Boolean comes back true for any
                // nonzero int.
                switch (ValueType.fromCode(in.readInt()).code) {
                    case 1:
                        result.put(key, in.readString());
                        break;
                    case 2:
                        result.put(key, in.readInt());
                        break;
                    case 3:
                        result.put(key, in.readInt() != 0);
                        break;
                    case 4:
                        result.put(key, in.readLong());
                        break;
                    case 5:
                        result.put(key, in.readFloat());
                        break;
                    default:
                        result.put(key, in.readSerializable());
                        break;
                }
            }
            return result;
        }

        @Override
        public ShareValues[] newArray(int size) {
            return new ShareValues[size];
        }
    };
}
