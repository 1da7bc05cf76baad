/*
 * Holds a user's id, full name, login and photo, and lets them pass between Android components as
 * a Parcelable. The parcel constructor reads the four fields in the order writeToParcel writes
 * them, then derives photoHash from the photo. photoHash is never written to the parcel and only
 * that constructor sets it, so an object built with the no-arg constructor and setters returns
 * null from getPhotoHash.
 */
package com.obvizo.mygoodbarber.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.mygoodbarber.common.utils.HashUtils;

public class LoginInfo implements Parcelable {
	private long userId;
	private String fullname;
	private String login;
	private String photo;
    private String photoHash;

	public LoginInfo() {
	}

    public LoginInfo(Parcel parcel){
        userId = parcel.readLong();
        fullname = parcel.readString();
        login = parcel.readString();
        photo = parcel.readString();

        // parcel.readString can return null
        if(photo != null && !photo.equals("")) {
            // The hash covers the bytes of the photo string itself, in the platform default
            // charset, so it changes whenever that text changes.
            photoHash = HashUtils.toSHA1(photo.getBytes());
        }else{
            photoHash = "";
        }

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(userId);
        parcel.writeString(fullname);
        parcel.writeString(getLogin());
        parcel.writeString(getPhoto());
    }

    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>(){
        @Override
        public LoginInfo createFromParcel(Parcel parcel) {
            return new LoginInfo(parcel);
        }

        @Override
        public LoginInfo[] newArray(int i) {
            return new LoginInfo[i];
        }
    };

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getFullname() {
		return fullname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@Override
	public String toString() {
		return "LoginInfo[userId:" + userId + ",fullname:" + fullname
				+ ",login:" + login + ",photo:" + photo + "]";
	}

	@Override
	public int hashCode() {
		int hash = 5671;
		// hashCode uses userId, login and photo but not fullname; equals also compares fullname,
		// so objects that are equal still get equal hashes. intValue keeps only the low 32 bits of
		// userId, and int overflow just wraps.
		hash = (hash + Long.valueOf(userId).intValue()) * 107;
		hash = (hash + (login == null ? 0 : login.hashCode())) * 107;
		hash = hash + (photo == null ? 0 : photo.hashCode());
		return hash;
	}

    public String getPhotoHash(){
        return photoHash;
    }

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		} else {
			LoginInfo objet = (LoginInfo) obj;
			// Each object field matches when both are null or the same reference, or else when
			// equals is true, so a null field never throws here.
			return (userId == objet.getUserId()
					&& (fullname == objet.getFullname() || (fullname != null && fullname.equals(objet
							.getFullname())))
					&& (login == objet.getLogin() || (login != null && login.equals(objet
							.getLogin()))) && (photo == objet.getPhoto() || (photo != null && photo
						.equals(objet.getPhoto()))));

		}
	}

    @Override
    public int describeContents() {
        return 0;
    }
}
