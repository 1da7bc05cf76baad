/*
 * Carries an error code and message as a Parcelable so it can pass between Android components. The
 * private parcel constructor must read the int and then the string, in the same order
 * writeToParcel writes them.
 */
package com.obvizo.mygoodbarber.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Err implements Parcelable {
	private int code;
	private String msg;

    private Err(Parcel parcel){
        code = parcel.readInt();
        msg = parcel.readString();
    }

	public Err() {}

	@Override
	public String toString() {
		// A new Err that was never filled prints as "Error, code 0: null", because msg starts as
		// null.
		return "Error, code " + code + ": " + msg;
	}

    public static final Creator<Err> CREATOR = new Creator<Err>() {
        @Override
        public Err createFromParcel(Parcel in) {
            return new Err(in);
        }

        @Override
        public Err[] newArray(int size) {
            return new Err[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(msg);
    }

}
