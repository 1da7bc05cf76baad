/*
 * Routes banner messages to banner views that register under a string id, each id owning one
 * MutableLiveData of BannerMessageData. A view attaches to get its LiveData, and displayMessage or
 * hideMessage post a message or null to it. onAPIResponse drops blacklisted error codes, shows the
 * server's text for codes of 1000 and above, and shows a retry text for lower codes only when the
 * network is down. Ids attached as static keep their LiveData after detach; other ids lose it.
 */
package com.obvizo.v2.core.common.banner_message;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BannerMessageManager {

	public enum InfoBannerType {
		SUCCESS, WARNING, ORANGE_WARNING, ERROR
	}

	private static BannerMessageManager instance;

	// Error codes that are never displayed
	private static ArrayList<String> staticBlackListErrorCode = new ArrayList<>(Arrays.asList("3999"));

	private MutableLiveData<String> mErrorMessageLiveData = new MutableLiveData<>();
	private MutableLiveData<InfoBannerType> mInfoBannerTypeLive = new MutableLiveData<>();
	private Handler mHandler;
	/**
	 * Maps a banner id to its LiveData. The empty string is the default id used by the overloads
	 * that take no id.
	 */
	private HashMap<String, MutableLiveData<BannerMessageData>> mMapBannerViews;
	private Set<String> mStaticBannerIds;

	public static class BannerMessageData {
		private InfoBannerType type;
		private String message;
		/**
		 * Timeout in milliseconds, defaulting to 3500; the permanent constructor stores -1
		 * instead.
		 */
		private long timeout;

		private Map<String, String> metadata;

		public BannerMessageData(String message) {
			this.message = message;
			this.type = InfoBannerType.ERROR;
			this.timeout = 3500;
			this.metadata = new HashMap<>();
		}

		public BannerMessageData(String message, InfoBannerType bannerType) {
			this.message = message;
			this.type = bannerType;
			this.timeout = 3500;
			this.metadata = new HashMap<>();
		}

		public BannerMessageData(String message, InfoBannerType bannerType, boolean isPermanent) {
			this.message = message;
			this.type = bannerType;
			this.timeout = (isPermanent) ? -1 : 3500;
			this.metadata = new HashMap<>();
		}

		public BannerMessageData setType(InfoBannerType infoBannerType) {
			this.type = infoBannerType;
			return this;
		}

		public BannerMessageData setTimeout(long timeout) {
			this.timeout = timeout;
			return this;
		}

		public String getMessage() {
			return this.message;
		}

		public InfoBannerType getType() {
			return this.type;
		}

		public long getTimeout() {
			return this.timeout;
		}

		/**
		 * Returns true when newData is null or its type differs. It also returns true when its
		 * message differs, ignoring case, so "Error" and "ERROR" with the same type count as the
		 * same banner.
		 */
		public boolean isDifferentMessage(BannerMessageData newData) {
			if(newData == null
					|| newData.getType() != this.getType()
					|| !newData.getMessage().equalsIgnoreCase(this.getMessage())){
				return true;
			}

			return false;
		}
	}

	public static BannerMessageManager getInstance() {
		if (instance == null) {
			instance = new BannerMessageManager();
		}
		return instance;
	}

	private BannerMessageManager() {
		mInfoBannerTypeLive.postValue(InfoBannerType.ERROR);
		mHandler = new Handler(Looper.getMainLooper());
		mMapBannerViews = new HashMap<>();
		mStaticBannerIds = new HashSet<>();
	}

	/**
	 * @param bannerViewId          a unique string bannerViewId to find the corresponding bannerView
	 * @return the LiveData of the banner information
	 */
	public MutableLiveData<BannerMessageData> attachBannerView(String bannerViewId) {
		return attachBannerView(bannerViewId, false);
	}

	/**
	 * A null id is stored as "", so it shares the default banner. Attaching twice with one id
	 * returns the same LiveData, letting several observers share one banner.
	 */
	public MutableLiveData<BannerMessageData> attachBannerView(String bannerViewId, boolean isStaticBanner) {
		if (bannerViewId == null) {
			bannerViewId = "";
		}

		if (isStaticBanner) {
			mStaticBannerIds.add(bannerViewId);
		}

		if (mMapBannerViews.containsKey(bannerViewId)) {
			return mMapBannerViews.get(bannerViewId);
		} else {
			MutableLiveData<BannerMessageData> liveData = new MutableLiveData<>();
			mMapBannerViews.put(bannerViewId, liveData);
			return liveData;
		}
	}

	public void detachBannerView(final String bannerViewId) {
		// Static ids are never removed here, so their LiveData and any pending value survive the
		// view being detached and attached again.
		if (!mStaticBannerIds.contains(bannerViewId)) {
			mMapBannerViews.remove(bannerViewId);
		}
	}

	// ***************************
	// Error messages management *
	// ***************************

	public void onAPIResponse(ErrorAPIResponse errorAPIResponse) {
		onAPIResponse("", errorAPIResponse, null);
	}

	public void onAPIResponse(String bannerViewId, ErrorAPIResponse errorAPIResponse) {
		onAPIResponse(bannerViewId, errorAPIResponse, null);
	}

	public void onAPIResponse(String bannerViewId, ErrorAPIResponse errorAPIResponse, String... blackListErrorCode) {
		// Each per-call code goes through Integer.valueOf, so a non-numeric entry throws
		// NumberFormatException. A null varargs array, as passed by the shorter overloads, skips
		// this list.
		if (errorAPIResponse == null) return;

		// Black list the errors that we dont want to display (in addition
		// to the common list of 3999)
		if(blackListErrorCode != null && blackListErrorCode.length > 0) {
			for (String errorCode : blackListErrorCode) {
				if (errorAPIResponse.errorCode == Integer.valueOf(errorCode)) {
					return;
				}
			}
		}

		if(staticBlackListErrorCode != null
				&& !staticBlackListErrorCode.isEmpty()) {
			for(String blackListError : staticBlackListErrorCode) {
				if(errorAPIResponse.errorCode == Integer.valueOf(blackListError)){
					return;
				}
			}
		}

		// If code err api >= 1000 then display actual error message
		if (errorAPIResponse.errorCode >= 1000) {
			String message = errorAPIResponse.getLanguageString();

			if (Utils.isStringValid(message)) {
				displayMessage(bannerViewId, new BannerMessageData(message, getErrorType(errorAPIResponse.errorCode),
						isBannerPermanent(errorAPIResponse.errorCode)));
			}
		} else {
			// Codes below 1000 show the generic retry text only when the network is unavailable;
			// with a connection they show nothing.
			if (!GBNetworkManager.isNetworkAvailable()) {
				displayMessage(bannerViewId, new BannerMessageData(Languages.getShopErrorRetry(), getErrorType(errorAPIResponse.errorCode)));
			}
		}
	}

	public InfoBannerType getErrorType(int errorCode) {
		switch (errorCode) {
			case 2019:
			case 2020:
			case 2021:
			case 2022:
				return InfoBannerType.ORANGE_WARNING;
			case 2016:
				return InfoBannerType.ORANGE_WARNING;
		}
		return InfoBannerType.ERROR;
	}

	public Boolean isBannerPermanent(int errorCode) {
		switch (errorCode) {
			case 2019:
			case 2020:
			case 2021:
			case 2022:
				return true;
		}
		return false;
	}

	// ***************************
	// 	  Banner management		  *
	// ***************************
	@Deprecated
	public void displayMessage(InfoBannerType infoBannerType, String message) {
		displayMessage(new BannerMessageData(message, infoBannerType));
	}

	public void displayMessage(BannerMessageData bannerMessageData) {
		displayMessage("", bannerMessageData);
	}

	/**
	 * @param bannerViewId          a unique string bannerViewId to find the corresponding bannerView
	 * @param bannerMessageData     MessageData to display
	 */
	public void displayMessage(String bannerViewId, BannerMessageData bannerMessageData) {
		// Nothing is shown when no view is attached under this id. postValue delivers on the main
		// thread, and if several posts arrive before delivery, only the last one is seen.
		MutableLiveData<BannerMessageData> liveData = mMapBannerViews.get(bannerViewId);
		if (liveData != null) {
			liveData.postValue(bannerMessageData);
		}
	}

	public void hideMessage(String bannerViewId) {
		MutableLiveData<BannerMessageData> liveData = mMapBannerViews.get(bannerViewId);
		if (liveData != null) {
			// Posting null is the signal observers get to hide the banner for this id.
			liveData.postValue(null);
		}
	}

	public void hideBanner() {
		mErrorMessageLiveData.postValue(null);
	}
}
