/*
 * Maps a JSON stats-chart response from the stream onto a StatsChart, using the shared
 * ObjectMapper from JsonParserFactory.
 */
package com.obvizo.mygoodbarber.common.data.parsers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.mygoodbarber.common.data.model.StatsChart;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class StatsChartJsonParser
{
	public StatsChart parse(InputStream in) throws IOException
	{
		ObjectMapper mapper = JsonParserFactory.getObjectMapper();
		StatsChart statsChart = mapper.readValue(in, StatsChart.class);
		return statsChart;
	}
}
