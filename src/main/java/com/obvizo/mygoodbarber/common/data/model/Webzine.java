/*
 * Carries one app's account record (identifiers, API credentials, domain, offer, state, version
 * and per-platform build flags) between screens as a Parcelable, and sorts by name. Values arrive
 * either through the setters or through the Parcel constructor. That constructor must read fields
 * in exactly the order writeToParcel writes them: nineteen strings, then the two booleans as text,
 * then the three build strings. iconHash is never parcelled; the Parcel constructor derives it
 * from icon. hasStats, hasPush and isLegacyVersion derive capabilities from the build fields and
 * the version string.
 */
package com.obvizo.mygoodbarber.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.mygoodbarber.common.utils.HashUtils;
import com.obvizo.v2.core.common.utils.Utils;

public class Webzine implements Parcelable, Comparable<Webzine> {

	private String webzineId;
	private String identifiant;
	private String type;
	private String role;
	private String apiKey;
	private String apiSecret;
	private String domaine;
	private String offer;
	private String name;
	private String icon;
	private String state;
	private String pubDate;
	private String build;
	private String version;
	private String splashscreen;
	private String pushMax;
	private String daysLeft;
	private String iphoneVersion;
	private String androidVersion;
	/**
	 * Set only in the Parcel constructor, so it stays null on an instance built with the no-arg
	 * constructor and setters.
	 */
	private String iconHash;
	private String androidBuild;
	private String iosBuild;
	private String pwaBuild;

	/**
	 * These defaults apply to instances from the no-arg constructor; the Parcel constructor
	 * overwrites both.
	 */
	private boolean hasUserGroups = false;
	private boolean hasAdvancedPush = true;

	public Webzine(Parcel in) {
		webzineId = in.readString();
		identifiant = in.readString();
		type = in.readString();
		role = in.readString();
		apiKey = in.readString();
		apiSecret = in.readString();
		domaine = in.readString();
		offer = in.readString();
		name = in.readString();
		icon = in.readString();
		state = in.readString();
		pubDate = in.readString();
		build = in.readString();
		version = in.readString();
		splashscreen = in.readString();
		pushMax = in.readString();
		daysLeft = in.readString();
		iphoneVersion = in.readString();
		androidVersion = in.readString();
		// iconHash is recomputed on every unparcel by passing the icon string's bytes to
		// HashUtils.toSHA1. A null or empty icon gets the fixed fallback string instead, so
		// getIconHash is non-null after unparcelling.
		if(null != icon && !icon.isEmpty())
			iconHash = HashUtils.toSHA1(icon.getBytes());
		else
			iconHash = "defaultmygbhash";
		// Booleans travel as text. Boolean.valueOf yields true only for "true" ignoring case, so
		// null or any other text reads as false, even for hasAdvancedPush whose field default is
		// true.
		hasUserGroups = Boolean.valueOf(in.readString());
		hasAdvancedPush = Boolean.valueOf(in.readString());
		androidBuild = in.readString();
		iosBuild = in.readString();
		pwaBuild = in.readString();
	}

	public Webzine() {
	}

	public static final Creator<Webzine> CREATOR = new Creator<Webzine>() {
        public Webzine createFromParcel(Parcel p) {
            return new Webzine(p);
        }

        public Webzine[] newArray(int size) {
            return new Webzine[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

	@Override
    public void writeToParcel(Parcel p, int flags) {
            p.writeString(webzineId);
            p.writeString(identifiant);
            p.writeString(type);
            p.writeString(role);
            p.writeString(apiKey);
            p.writeString(apiSecret);
            p.writeString(domaine);
            p.writeString(offer);
            p.writeString(name);
            p.writeString(icon);
            p.writeString(state);
            p.writeString(pubDate);
            p.writeString(build);
            p.writeString(version);
            p.writeString(splashscreen);
            p.writeString(pushMax);
            p.writeString(daysLeft);
            p.writeString(iphoneVersion);
            p.writeString(androidVersion);
	    // Written via String.valueOf to match the Boolean.valueOf reads in the Parcel constructor;
	    // changing one side alone shifts every later field.
	    p.writeString(String.valueOf(hasUserGroups));
	    p.writeString(String.valueOf(hasAdvancedPush));
		p.writeString(androidBuild);
		p.writeString(iosBuild);
		p.writeString(pwaBuild);
	}

    public String getWebzineId() {
		return webzineId;
	}

	public String getIdentifiant() {
		return identifiant;
	}

	public String getType() {
		return type;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getApiSecret() {
		return apiSecret;
	}

	public String getDomaine() {
		return domaine;
	}

	public String getOffer() {
		return offer;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getState() {
		return state;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return true when the version's leading number is below 3: such webzines serve their API and
	 * stats from their own domain. A version without a leading number is compared as text.
	 */
	public boolean isLegacyVersion() {
		// Counts leading digits. For "2.5.1", end is 1 and 2 < 3, giving true. For "10.0", the
		// parsed value is 10, giving false. For "beta", end is 0 and the text comparison decides.
		// version must be non-null.
		int end = 0;
		while (end < version.length() && Character.isDigit(version.charAt(end))) end++;
		if (end == 0) return version.compareTo("3") < 0;
		return Long.parseLong(version.substring(0, end)) < 3;
	}

	public String getSplashscreen() {
		return splashscreen;
	}

	public String getPushMax() {
        return pushMax;
    }

    public String getDaysLeft() {
        return daysLeft;
    }

	public String getAndroidBuild() {
		return androidBuild;
	}

	public String getIOSBuild() {
		return iosBuild;
	}

	public String getPwaBuild() { return pwaBuild; }

	public void setWebzineId(String webzineId) {
		this.webzineId = webzineId;
	}

	public void setIdentifiant(String identifiant) {
		this.identifiant = identifiant;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setApiSecret(String apiSecret) {
		this.apiSecret = apiSecret;
	}

	public void setDomaine(String domaine) {
		this.domaine = domaine;
	}

	public void setOffer(String offer) {
		// A null offer is stored as an empty string, so offers set through here are never null;
		// the Parcel constructor can still store null.
		if(null == offer) {
			this.offer = "";
		}
		else {
			this.offer = offer;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSplashscreen(String splashscreen) {
		this.splashscreen = splashscreen;
	}

	public void setPushMax(String pushMax) {
        this.pushMax = pushMax;
    }

    public void setDaysLeft(String daysLeft) {
        this.daysLeft = daysLeft;
    }

	public void setAndroidBuild(String androidBuild) {
		this.androidBuild = androidBuild;
	}

	public void setIOSsBuild(String iosBuild) {
		this.iosBuild = iosBuild;
	}

	public void setPwaBuild(String pwaBuild) {
		this.pwaBuild = pwaBuild;
	}

	public void setIphoneVersion(String iphoneVersion) {
		this.iphoneVersion = iphoneVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public void setHasUserGroups(boolean hasUserGroups) {
		this.hasUserGroups = hasUserGroups;
	}

	public void setHasAdvancedPush(boolean hasAdvancedPush) {
		this.hasAdvancedPush = hasAdvancedPush;
	}

	@Override
	public String toString() {
		return "Webzine [webzineId=" + webzineId + ", identifiant=" + identifiant + ", type=" + type + ", role=" + role + ", apiKey=" + apiKey + ", apiSecret=" + apiSecret + ", domaine=" + domaine + ", offer=" + offer + ", name=" + name + ", icon=" + icon + ", state=" + state + ", pubDate=" + pubDate + ", build=" + build + ", version = " + version + ", iphoneversion = " + iphoneVersion + ", androidversion = " + androidVersion + ", hasUserGroups = " + hasUserGroups + "]";
	}

	/**
	 * Orders by name with String.compareTo, so sorting is case-sensitive and both names must be
	 * non-null.
	 */
	@Override
	public int compareTo(Webzine another) {
		return this.getName().compareTo(another.getName());
	}

	public String getIconHash() {
		return iconHash;
	}


	/**
	 * True when any of the three build fields passes Utils.isStringValid and equals exactly "1".
	 */
	public boolean hasStats() {
		return  (Utils.isStringValid(getAndroidBuild()) && getAndroidBuild().equals("1")) ||
				(Utils.isStringValid(getIOSBuild()) && getIOSBuild().equals("1")) ||
				(Utils.isStringValid(getPwaBuild()) && getPwaBuild().equals("1"));
	}

	/**
	 * Applies the same test as hasStats: true when any platform build field equals "1".
	 */
	public boolean hasPush() {
		return 	(Utils.isStringValid(getAndroidBuild()) && getAndroidBuild().equals("1")) ||
				(Utils.isStringValid(getIOSBuild()) && getIOSBuild().equals("1")) ||
				(Utils.isStringValid(getPwaBuild()) && getPwaBuild().equals("1"));
	}

}
