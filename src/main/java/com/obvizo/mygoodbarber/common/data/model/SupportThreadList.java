/*
 * Wraps a list of support threads with a status string and an error, and passes them as a
 * Parcelable in the order list, error, status.
 */
package com.obvizo.mygoodbarber.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SupportThreadList implements Parcelable {
	public SupportThreadList() {
	}

	private List<SupportThread> items;
	private String stat;
	private Err err;

	private SupportThreadList(Parcel parcel){
        // The class loader lets each SupportThread be rebuilt through its CREATOR. readArrayList
        // returns an ArrayList even if items was some other List type before writing.
        items = parcel.readArrayList(SupportThread.class.getClassLoader());
        err = parcel.readParcelable(Err.class.getClassLoader());
        stat = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(items);
        parcel.writeParcelable(err,i);
        parcel.writeString(stat);
    }

    public static final Creator<SupportThreadList> CREATOR = new Creator<SupportThreadList>(){
        @Override
        public SupportThreadList createFromParcel(Parcel parcel) {
            return new SupportThreadList(parcel);
        }

        @Override
        public SupportThreadList[] newArray(int i) {
            return new SupportThreadList[i];
        }
    };

	public List<SupportThread> getItems() {
		return items;
	}

	/**
	 * Returns null, not an empty array, when the list is null or empty, so callers must check for
	 * it. Two threads give an array of length 2 in list order.
	 */
	public SupportThread[] getArray() {
		if (items != null && !items.isEmpty()) {
			return items.toArray(new SupportThread[items.size()]);
		}
		return null;
	}

	public void setItems(List<SupportThread> items) {
		this.items = items;
	}

	public String getStat() {
		return stat;
	}

	public Err getErr() {
		return err;
	}

	@Override
	public String toString() {
		// Falls back to a fixed message only when no list is set; an empty list prints as "[]".
		if (items != null)
			return items.toString();
		return "this list is null";
	}

    @Override
    public int describeContents() {
        return 0;
    }
}
