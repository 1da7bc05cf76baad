/*
 * Reads a total download count from the JSON field "total_counter" through Jackson.
 */
package com.obvizo.mygoodbarber.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StatsDownload{
    @JsonProperty("total_counter")
	private int totalCounter;

	public int getTotalCounter() {
		return totalCounter;
	}
}
