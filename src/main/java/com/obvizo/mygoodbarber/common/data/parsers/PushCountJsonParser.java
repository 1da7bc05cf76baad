/*
 * Maps a JSON push-count response from the stream straight onto a PushCount, using the shared
 * ObjectMapper from JsonParserFactory.
 */
package com.obvizo.mygoodbarber.common.data.parsers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.mygoodbarber.common.data.model.PushCount;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class PushCountJsonParser
{
	public PushCount parse(InputStream in) throws IOException
	{
		ObjectMapper mapper = JsonParserFactory.getObjectMapper();
		PushCount pushCount = mapper.readValue(in, PushCount.class);
		return pushCount;
	}
}
