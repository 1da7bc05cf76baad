/*
 * Builds a PushList from a JSON response whose "result" object holds a "notifications" array and a
 * "last_page" number.
 */
package com.obvizo.mygoodbarber.common.data.parsers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.obvizo.mygoodbarber.common.data.model.Notification;
import com.obvizo.mygoodbarber.common.data.model.PushList;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PushListJsonParser
{
	public PushList parse(InputStream in) throws IOException
	{
		ObjectMapper mapper = JsonParserFactory.getObjectMapper();
		JsonNode rootNode = mapper.readTree(in);
		// path returns a missing node instead of null when "result" is absent, so the following
		// get calls return null and lead to the IOException.
		JsonNode resultsNode = rootNode.path("result");
		if (resultsNode.get("notifications") == null || resultsNode.get("last_page") == null)
		{
			throw new IOException("Push list response lacks notifications or last_page");
		}
		// The notifications node is bound as a List of Notification, and last_page is read as a
		// primitive int.
		List<Notification> pushes = mapper.reader(TypeFactory.defaultInstance().constructCollectionType(List.class, Notification.class)).readValue(resultsNode.get("notifications"));
		int lastPage = mapper.reader(Integer.TYPE).readValue(resultsNode.get("last_page"));
		PushList pushList = new PushList();
		pushList.setNotifications(pushes);
		pushList.setLastPage(lastPage);
		GBLog.d(getClass().getName(), pushList.toString());
		return pushList;
	}
}
