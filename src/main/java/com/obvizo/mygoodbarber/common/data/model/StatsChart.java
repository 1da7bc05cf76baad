/*
 * Holds chart statistics: Jackson fills the results list and the total counter from JSON. global,
 * average, interval and downloads have their own setters, while stat and err are used only in
 * toString.
 */
package com.obvizo.mygoodbarber.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class StatsChart{
    @JsonProperty("results")
	private List<ChartField> results;
    @JsonProperty("total_counter")
	private int totalCounter;
	/**
	 * These fields carry no JsonProperty and keep Java defaults (0 or null) until their setters
	 * are called.
	 */
	private int global;
	private int average;
	private long interval;
	private Map<String, Integer> downloads;
	private String stat;
	private Err err;

	@Override
	public String toString() {
		// Prints only stat and err, none of the chart data.
		return "StatsChart [stat=" + stat + ", err=" + err + "]";
	}
	
	public int getTotalCounter() {
		return totalCounter;
	}
	public List<ChartField> getResults() {
		return results;
	}
	
	public int getGlobal() {
		return global;
	}

	public void setGlobal(int global) {
		this.global = global;
	}

	public int getAverage() {
		return average;
	}

	public void setAverage(int average) {
		this.average = average;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public Map<String, Integer> getDownloads() {
		return downloads;
	}

	public void setDownloads(Map<String, Integer> downloads) {
		this.downloads = downloads;
	}
}
