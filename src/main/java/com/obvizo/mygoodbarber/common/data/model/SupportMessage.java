/*
 * Represents one support message with its id, text, date, attachment and two id strings, and lets
 * it pass between Android components as a Parcelable. The parcel constructor reads the six strings
 * in exactly the order writeToParcel writes them. Adding or moving a field means changing both
 * methods together, or every later field gets the wrong value.
 */
package com.obvizo.mygoodbarber.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportMessage implements Parcelable {
	private String idMessage;
	private String message;
	private String date;
	private String attachement;
	private String idUser;
	private String idPersonne;

	public SupportMessage() {
	}

    /**
     * Parcel writeString and readString carry null through, so fields that were unset before
     * parceling come back null.
     */
    public SupportMessage(Parcel parcel){
        idMessage = parcel.readString();
        message = parcel.readString();
        date = parcel.readString();
        attachement = parcel.readString();
        idUser = parcel.readString();
        idPersonne = parcel.readString();
    }

	@Override
	public String toString() {
		return "SupportMessage[idMessage:" + idMessage + ",message:" + message
				+ ",date:" + date + ",attachment:" + attachement + "idUser:"
				+ idUser + "idPersonne:" + idPersonne + "]";
	}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(idMessage);
        parcel.writeString(message);
        parcel.writeString(date);
        parcel.writeString(attachement);
        parcel.writeString(idUser);
        parcel.writeString(idPersonne);
    }

    /**
     * SupportMessagesList also relies on this CREATOR when it rebuilds its item list from a
     * parcel.
     */
    public static final Creator<SupportMessage> CREATOR = new Creator<SupportMessage>() {
        @Override
        public SupportMessage createFromParcel(Parcel in) {
            return new SupportMessage(in);
        }

        @Override
        public SupportMessage[] newArray(int size) {
            return new SupportMessage[size];
        }
    };

	/**
	 * idMessage has no getter and can only be seen through toString.
	 */
	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}

	public String getAttachement() {
		return attachement;
	}

	public String getIdUser() {
		return idUser;
	}

	public String getIdPersonne() {
		return idPersonne;
	}

    @Override
    public int describeContents() {
        return 0;
    }
}
