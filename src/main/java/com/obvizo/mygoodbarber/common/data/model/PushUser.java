/*
 * Builds a user from JSON with an id, an email and a nested customer record holding first name,
 * last name and a customer flag; users sort by their joined full name.
 */
package com.obvizo.mygoodbarber.common.data.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUser implements Comparable, Serializable, Cloneable {

	private int id;
	private String email;
	private UserCustomer userCustomer;

	public PushUser(JSONObject json) {

		// A JSONException is only printed, and fields read before the failure stay set. If the
		// customer data is missing, userCustomer stays null and getName, compareTo and isCustomer
		// then throw NullPointerException.
		try {

			email = json.getString("email");
			id = json.getInt("id");
			String first_name = json.getJSONObject("customer").getString("first_name");
			String last_name = json.getJSONObject("customer").getString("last_name");
			boolean isCustomer = json.getJSONObject("customer").getBoolean("is_customer");
			userCustomer = new UserCustomer(first_name, last_name, isCustomer);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the same UserCustomer instance.
		return super.clone();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * For sorting purpose
	 */
	@Override
	public int compareTo(Object another) {
		// Compares the "first last" strings in case-sensitive order, so the first name leads the
		// ordering. Passing any object that is not a PushUser throws ClassCastException.
		return getName().compareTo(((PushUser) another).getName());
	}

	public String getName() {
		return userCustomer.firstName + " " + userCustomer.lastName;
	}

	public String getEmail() {
		return email;
	}

	public boolean isCustomer() {
		return userCustomer.getIsCustomer();
	}

	/**
	 * Because this is an inner class, each instance holds a reference to its enclosing PushUser.
	 */
	public class UserCustomer implements Serializable {
		private String firstName;
		private String lastName;
		private Boolean isCustomer;

		public UserCustomer(String firstName, String lastName, boolean customer) {
			this.firstName = firstName;
			this.lastName = lastName;
			isCustomer = customer;
		}

		public Boolean getIsCustomer() {
			return this.isCustomer;
		}

		public String getLastName() {
			return lastName;
		}

		public String getFirstName() {
			return firstName;
		}
	}
}
