/*
 * Maps a JSON download-stats response from the stream onto a StatsDownload, using the shared
 * ObjectMapper from JsonParserFactory.
 */
package com.obvizo.mygoodbarber.common.data.parsers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.mygoodbarber.common.data.model.StatsDownload;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class StatsDownloadJsonParser
{
	public StatsDownload parse(InputStream in) throws IOException
	{
		ObjectMapper mapper = JsonParserFactory.getObjectMapper();
		StatsDownload statsDownload = mapper.readValue(in, StatsDownload.class);
		return statsDownload;
	}
}
