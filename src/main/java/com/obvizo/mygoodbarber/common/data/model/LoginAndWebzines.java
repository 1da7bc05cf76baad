/*
 * Pairs a login record with its list of webzines so both can be returned together; the constructor
 * keeps the list it is given without copying it.
 */
package com.obvizo.mygoodbarber.common.data.model;

import java.util.ArrayList;

public class LoginAndWebzines {

	private LoginInfo loginInfo;
	private ArrayList<Webzine> webzines;

	public LoginAndWebzines(LoginInfo info, ArrayList<Webzine> items) {
		loginInfo = info;
		webzines = items;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public ArrayList<Webzine> getWebzines() {
		return webzines;
	}

}
