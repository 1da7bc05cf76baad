/*
 * Represents a support conversation thread and decides from its raw status text whether it has
 * been read. When it passes between Android components as a Parcelable, only the five strings
 * travel, and the parcel constructor rebuilds statusType from status. An object made through the
 * no-arg constructor starts with a null statusType, so isRead computes and caches it on the first
 * call.
 */
package com.obvizo.mygoodbarber.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.core.common.utils.Utils;

public class SupportThread implements Parcelable {
	private String idThread;
	private String subject;
	private String status;
	private String threader;
	private String lastResponseDate;
    private SupportThreadStatusType statusType;

	public SupportThread() {
	}

    private SupportThread(Parcel parcel){
        idThread = parcel.readString();
        subject = parcel.readString();
        status = parcel.readString();
        threader = parcel.readString();
        lastResponseDate = parcel.readString();
        // This runs after status has been read; an unmatched status maps to UNKNOWN.
        statusType = SupportThreadStatusType.getSupportThreadStatus(status);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(idThread);
        parcel.writeString(subject);
        parcel.writeString(status);
        parcel.writeString(threader);
        parcel.writeString(lastResponseDate);

        //no need to save  statusType because we can extract it from the previous fields
    }
    public static final Creator<SupportThread> CREATOR = new Creator<SupportThread>(){
        @Override
        public SupportThread createFromParcel(Parcel parcel) {
            return new SupportThread(parcel);
        }

        @Override
        public SupportThread[] newArray(int i) {
            return new SupportThread[i];
        }
    };

	public String getIdThread() {
		return idThread;
	}

	public String getSubject() {
		return subject;
	}

	public String getStatus() {
		return status;
	}

	public String getLastResponseDate() {
		return lastResponseDate;
	}

	@Override
	public String toString() {
		return "SupportMessage[idThread:" + idThread + ",subject:" + subject
				+ ",status:" + status + ",threader:" + threader
				+ ",lastResponseDate:" + lastResponseDate + "]";
	}

	/**
	 * A thread is seen as read unless its status is "ANSWERED".
	 * 
	 * @return boolean
	 */
	public boolean isRead() {
        // The type is computed lazily and cached. status has no setter, so the cached value cannot
        // go stale.
        if(statusType==null){
            statusType=SupportThreadStatusType.getSupportThreadStatus(status);
        }
		// For example, "answered" or "Answered" gives false, while "new", "closed" or a status
		// that maps to UNKNOWN gives true.
		return statusType != SupportThreadStatusType.ANSWERED;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps raw status text to a type; value holds the text that is matched against.
     */
    private enum SupportThreadStatusType {
		DELETED("deleted"), IN_PROGRESS("en-cours"), READ_BY_THE_SUPPORT_TEAM(
				"hotline-readed"), READ_BY_CUSTOMER("client-readed"), NEW_THREAD(
				"new"), CLOSED("closed"), ANSWERED("answered"), UNKNOWN(
				"unknown");

		private String value;

		private SupportThreadStatusType(String value) {
			this.value = value;
		}

		public static SupportThreadStatusType getSupportThreadStatus(
				String status) {
			// Any status that Utils.isStringValid rejects, and any text that matches no entry,
			// falls through to UNKNOWN.
			if (Utils.isStringValid(status)) {
				// Matching ignores case, so "CLOSED" maps to CLOSED. UNKNOWN's own text is never
				// checked, so "unknown" reaches UNKNOWN through the fallback.
				if (status.equalsIgnoreCase(DELETED.value))
					return DELETED;
				if (status.equalsIgnoreCase(IN_PROGRESS.value))
					return IN_PROGRESS;
				if (status.equalsIgnoreCase(READ_BY_THE_SUPPORT_TEAM.value))
					return READ_BY_THE_SUPPORT_TEAM;
				if (status.equalsIgnoreCase(READ_BY_CUSTOMER.value))
					return READ_BY_CUSTOMER;
				if (status.equalsIgnoreCase(NEW_THREAD.value))
					return NEW_THREAD;
				if (status.equalsIgnoreCase(CLOSED.value))
					return CLOSED;
				if (status.equalsIgnoreCase(ANSWERED.value))
					return ANSWERED;
			}
			return UNKNOWN;
		}
	}
}
