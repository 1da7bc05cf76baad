/*
 * Maps a JSON string that has already been read onto a SupportMessagesList, using the shared
 * ObjectMapper from JsonParserFactory.
 */
package com.obvizo.mygoodbarber.common.data.parsers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.mygoodbarber.common.data.model.SupportMessagesList;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;

import java.io.IOException;

public class SupportMessagesJsonParser
{
	public SupportMessagesList parse(String json) throws IOException
	{
		ObjectMapper mapper = JsonParserFactory.getObjectMapper();
		return mapper.readValue(json, SupportMessagesList.class);
	}
}
