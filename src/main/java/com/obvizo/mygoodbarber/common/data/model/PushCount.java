/*
 * Reads a single integer count from the JSON field "result" through Jackson.
 */
package com.obvizo.mygoodbarber.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushCount{
	@JsonProperty("result")
	private int result;

	public int getResult() {
		return result;
	}

}
