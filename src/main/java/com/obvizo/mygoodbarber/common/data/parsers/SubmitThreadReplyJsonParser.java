/*
 * Reads the whole stream into a String, decoded with the platform default charset, then maps it
 * onto a SubmitThreadReply with the shared ObjectMapper.
 */
package com.obvizo.mygoodbarber.common.data.parsers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.mygoodbarber.common.data.model.SubmitThreadReply;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SubmitThreadReplyJsonParser
{
	public SubmitThreadReply parse(InputStream in) throws IOException
	{
		String json = IOUtils.toString(in);
		ObjectMapper mapper = JsonParserFactory.getObjectMapper();
		return mapper.readValue(json, SubmitThreadReply.class);
	}
}
