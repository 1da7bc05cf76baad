/*
 * Keeps a product's title and slug, either passed in directly or taken from the nested "product"
 * object of a JSON reply.
 */
package com.obvizo.mygoodbarber.common.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProduct {

	
	private String mTitle;
	private String mSlug;

	
	public PushProduct() {
		mTitle = "";
		mSlug = "";
	}

	public PushProduct(String title, String slug) {
		mTitle = title;
		mSlug = slug;
	}

	public PushProduct(JSONObject json) {
		// A JSONException is only printed. If the title was read before the failure it stays set,
		// and any field not read stays null, not the empty string that the no-arg constructor
		// uses.
		try {
			mTitle = json.getJSONObject("product").getString("title");
			mSlug = json.getJSONObject("product").getString("slug");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getTitle() {
		return mTitle;
	}


	public String getSlug() {
		return mSlug;
	}

}
