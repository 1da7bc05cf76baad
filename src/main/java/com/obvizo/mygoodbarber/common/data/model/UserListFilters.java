/*
 * Collects the filters for a user list request: customer and prospect flags, a search text and a
 * page number.
 */
package com.obvizo.mygoodbarber.common.data.model;

public class UserListFilters {

	private boolean isCustomer;
	private boolean isProspect;
	private String search;
	/**
	 * Declared as Integer, but the constructor sets it and setPage takes an int, so it is never
	 * null.
	 */
	private Integer page;	
	
	/**
	 * A new filter asks for page 1, with both flags false and search null.
	 */
	public UserListFilters() {
		page = 1;
	}
	
	public boolean isCustomer() {
		return isCustomer;
	}

	public void setCustomer(boolean isCustomer) {
		this.isCustomer = isCustomer;
	}

	public boolean isProspect() {
		return isProspect;
	}

	public void setProspect(boolean isProspect) {
		this.isProspect = isProspect;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
