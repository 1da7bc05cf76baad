/*
 * Wraps a list of support messages with a status string and an error, and lets them pass between
 * Android components as a Parcelable.
 */
package com.obvizo.mygoodbarber.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SupportMessagesList implements Parcelable {
	private ArrayList<SupportMessage> items;
	private String stat;
	private Err err;

	public SupportMessagesList() {
	}

    public SupportMessagesList(Parcel parcel){
        // Fields are read in write order: list, then error, then stat. The class loaders let the
        // parcel rebuild each SupportMessage and the Err through their CREATOR fields, and a null
        // err written by writeParcelable reads back as null.
        items = parcel.readArrayList(SupportMessage.class.getClassLoader());
        err = parcel.readParcelable(Err.class.getClassLoader());
        stat = parcel.readString();
    }

	public ArrayList<SupportMessage> getItems() {
		return items;
	}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeList writes each element as a generic parcel value, so the list must hold only
        // types Parcel can write, such as SupportMessage.
        parcel.writeList(items);
        parcel.writeParcelable(err,i);
        parcel.writeString(stat);
    }

    public static final Creator<SupportMessagesList> CREATOR = new Creator<SupportMessagesList>(){
        @Override
        public SupportMessagesList createFromParcel(Parcel parcel) {
            return new SupportMessagesList(parcel);
        }

        @Override
        public SupportMessagesList[] newArray(int i) {
            return new SupportMessagesList[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
