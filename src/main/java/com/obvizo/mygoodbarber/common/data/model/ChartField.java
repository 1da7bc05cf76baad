/*
 * Holds one chart data point read from JSON by Jackson: the collection time as text and the
 * counter for it.
 */
package com.obvizo.mygoodbarber.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ChartField {
	@JsonProperty("collected_at")
	private String collectedAt;
	@JsonProperty("counter")
	private int counter;

	public int getCounter() {
		return counter;
	}

	public String getCollectedAt() {
		return collectedAt;
	}

}
