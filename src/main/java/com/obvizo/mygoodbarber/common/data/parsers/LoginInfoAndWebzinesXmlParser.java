/*
 * Turns the login reply, an XML stream with root element "rsp", into a LoginAndWebzines holding
 * the user's LoginInfo and a list of webzines. parse opens an XmlPullParser with namespaces off
 * and hands it to readResponse. readResponse reads user fields and sends each "id_webzine_*" block
 * to readWebzine, which fills in a Webzine and uses readApp, readPush, readAddons and
 * readSplashscreen for nested blocks. Every reader depends on one rule: each branch must leave the
 * parser on the END_TAG of the element it handled. Unknown elements are passed to skip, and simple
 * text elements are read by readAttribute.
 */
package com.obvizo.mygoodbarber.common.data.parsers;

import android.util.Xml;

import com.obvizo.mygoodbarber.common.data.model.LoginAndWebzines;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.exceptions.ApiException;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the login XML reply into the user's login info and the list of webzines of type
 * "obvizo". The root element must be "rsp".
 */
public class LoginInfoAndWebzinesXmlParser
{
	/**
	 * Passing a null namespace to require means the namespace is not checked, so only the event
	 * type and tag name must match.
	 */
	private static final String ns = null;

	public LoginAndWebzines parse(InputStream in) throws XmlPullParserException, IOException, ApiException
	{
		GBLog.d("Webzines Parser", "parse");

		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(in, null);
			// Moves to the root start tag, skipping the prolog and whitespace, so readResponse's
			// require can check that the root is "rsp".
			parser.nextTag();
			return readResponse(parser);
		}
		finally
		{
			// The stream is closed even when parsing throws, so callers never close it themselves.
			in.close();
		}
	}

	private LoginAndWebzines readResponse(XmlPullParser parser) throws XmlPullParserException, IOException, ApiException
	{
		parser.require(XmlPullParser.START_TAG, ns, "rsp");

		ArrayList<Webzine> websines = new ArrayList<Webzine>();
		LoginInfo loginInfo = new LoginInfo();
		String firstname = "";
		String lastname = "";

		// The loop stops only at END_DOCUMENT, not at the closing "rsp" tag, so it handles every
		// START_TAG that the branches below have not already consumed.
		while (parser.next() != XmlPullParser.END_DOCUMENT)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();

			// An "err" element anywhere in the reply aborts parsing, and no partial result is
			// returned.
			if (name.equals("err"))
				throw new ApiException(ApiException.Status.NOT_FOUND);
			else if (name.equals("id_user"))
				loginInfo.setUserId(Long.parseLong(readAttribute(parser, "id_user")));
			else if (name.equals("login"))
				loginInfo.setLogin(readAttribute(parser, "login"));
			else if (name.equals("prenom"))
				firstname = readAttribute(parser, "prenom");
			else if (name.equals("nom"))
				lastname = readAttribute(parser, "nom");
			else if (name.equals("photo"))
				loginInfo.setPhoto(readAttribute(parser, "photo"));
			else if (name.startsWith("id_webzine_"))
			{
				GBLog.d("webzine found", name);
				Webzine webzineREf = new Webzine();
				// The webzine id is the tag name with the prefix removed, so "id_webzine_42"
				// becomes "42".
				webzineREf.setWebzineId(name.replace("id_webzine_", ""));
				// readWebzine consumes the whole webzine element and returns null unless its type
				// is "obvizo", and such webzines are left out of the list.
				Webzine webzine = readWebzine(parser, webzineREf);

				if (webzine != null)
				{
					GBLog.d(getClass().getName(), "webzine not null");
					websines.add(webzine);
				}
				else
					GBLog.d(getClass().getName(), "webzine null");
			}
			else
				skip(parser);
		}

		// A missing name part stays "", so prenom "Ana" with no nom gives "Ana ", and neither
		// gives " ".
		loginInfo.setFullname(firstname + " " + lastname);
		return new LoginAndWebzines(loginInfo, websines);

	}

	private Webzine readWebzine(XmlPullParser parser, Webzine webzine) throws XmlPullParserException, IOException
	{
		// Ends at the webzine's own END_TAG, because every child element is fully consumed by
		// readAttribute, readApp or skip before next() is called again.
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();

			if (name.equals("api_key"))
				webzine.setApiKey(readAttribute(parser, "api_key"));
			else if (name.equals("api_secret"))
				webzine.setApiSecret(readAttribute(parser, "api_secret"));
			else if (name.equals("version"))
				webzine.setVersion(readAttribute(parser, "version"));
			else if (name.equals("domaine"))
				webzine.setDomaine(readAttribute(parser, "domaine"));
			else if (name.equals("identifiant"))
				webzine.setIdentifiant(readAttribute(parser, "identifiant"));
			else if (name.equals("role"))
				webzine.setRole(readAttribute(parser, "role"));
			else if (name.equals("offer"))
				webzine.setOffer(readAttribute(parser, "offer"));
			else if (name.equals("usergroup"))
				webzine.setHasUserGroups(Boolean.parseBoolean((readAttribute(parser, "usergroup"))));
			else if (name.equals("app"))
			{
				// hasUserGroups is written by both the "usergroup" tag and the app's addons, so
				// whichever of them comes later in the webzine element wins.
				App app = readApp(parser);
				webzine.setName(app.name);
				webzine.setIcon(app.icon);
				webzine.setState(app.state);
				webzine.setPubDate(app.pubDate);
				webzine.setBuild(app.build);
				webzine.setSplashscreen(app.splashscreen);
				// Push limits are set only when the app has a "push" element, and otherwise keep
				// the Webzine's own values.
				if (app.push != null)
				{
					webzine.setPushMax(app.push.max);
					webzine.setDaysLeft(app.push.daysleft);
				}
				webzine.setAndroidVersion(app.androidversion);
				webzine.setIphoneVersion(app.iphoneversion);
				webzine.setAndroidBuild(app.androidBuild);
				webzine.setIOSsBuild(app.iosBuild);
				webzine.setPwaBuild(app.pwaBuild);
				// When an addons tag is present, usergroup is read from it
				if (app.addons != null)
					webzine.setHasUserGroups(app.addons.usergroup);
			}
			else if (name.equals("type"))
			{
				String type = readAttribute(parser, "type");
				GBLog.d(getClass().getName(), type);
				if (type != null)
					webzine.setType(type);
			}
			else if (name.equals("has_shop_advanced_push"))
				webzine.setHasAdvancedPush(Boolean.parseBoolean((readAttribute(parser, "has_shop_advanced_push"))));
			else
				skip(parser);
		}

		// Returns null if the webzine is not of type obvizo
		if (webzine.getType() != null && webzine.getType().equals("obvizo"))
			return webzine;
		else
			return null;
	}

	private App readApp(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		App app = new App();

		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();

			if (name.equals("name"))
				app.name = readAttribute(parser, "name");
			else if (name.equals("icon"))
				app.icon = readAttribute(parser, "icon");
			else if (name.equals("state"))
				app.state = readAttribute(parser, "state");
			else if (name.equals("pubDate"))
				app.pubDate = readAttribute(parser, "pubDate");
			else if (name.equals("build"))
				app.build = readAttribute(parser, "build");
			else if (name.equals("splashscreen"))
			{
				app.splashscreen = readSplashscreen(parser);
			}
			else if (name.equals("push"))
			{
				app.push = readPush(parser);
			}
			else if (name.equals("iphoneversion"))
				app.iphoneversion = readAttribute(parser, "iphoneversion");
			else if (name.equals("androidversion"))
				app.androidversion = readAttribute(parser, "androidversion");
			else if (name.equals("addons"))
				app.addons = readAddons(parser);
			else if (name.equals("androidBuild"))
				app.androidBuild = readAttribute(parser, "androidBuild");
			else if (name.equals("iosBuild"))
				app.iosBuild = readAttribute(parser, "iosBuild");
			else if (name.equals("pwaBuild"))
				app.pwaBuild = readAttribute(parser, "pwaBuild");
			else
				skip(parser);
		}

		// Fields whose elements are absent stay null, and readWebzine copies them onto the Webzine
		// as they are.
		return app;
	}

	private Push readPush(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		Push push = new Push();

		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();

			if (name.equals("max"))
				push.max = readAttribute(parser, "max");
			else if (name.equals("daysleft"))
				push.daysleft = readAttribute(parser, "daysleft");
			else
				skip(parser);
		}

		return push;
	}

	private Addons readAddons(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		Addons addons = new Addons();

		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();

			if (name.equals("usergroup"))
				addons.usergroup = (readAttribute(parser, "usergroup")).equals("1");
			else
				skip(parser);
		}

		return addons;
	}

	private String readSplashscreen(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		String android = null;
		String iphone5 = null;

		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();

			if (name.equals("android"))
				android = readAttribute(parser, "android");
			else if (name.equals("iphone5"))
				iphone5 = readAttribute(parser, "iphone5");
			else
				skip(parser);
		}

		// The Android splash screen is preferred, and the iPhone 5 one is used only when the
		// Android value is missing or empty, so the result may be null.
		if (android != null && android.length() > 0)
			return android;

		return iphone5;
	}

	private String readAttribute(XmlPullParser parser, String name) throws XmlPullParserException, IOException
	{
		// Throws XmlPullParserException if the parser is not on the start tag with this name,
		// which guards the position rule the callers depend on.
		parser.require(XmlPullParser.START_TAG, ns, name);
		String attribute = readText(parser);

		// API credentials are not written to the log
		if (!name.equals("api_key") && !name.equals("api_secret"))
			GBLog.d("webzine attribute: " + name, attribute);

		// Checks that readText left the parser on the matching end tag, so an element holding
		// child elements instead of text fails here.
		parser.require(XmlPullParser.END_TAG, ns, name);
		return attribute;
	}

	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		String result = "";
		// For an empty element such as <photo/>, next() is already the END_TAG, and "" is returned
		// with the parser on that END_TAG.
		if (parser.next() == XmlPullParser.TEXT)
		{
			result = parser.getText();
			// Moves past the text to the element's END_TAG, and throws if more content follows the
			// text.
			parser.nextTag();
		}
		return result;
	}

	public void skip(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG)
			throw new IllegalStateException();
		// Counts nesting so the parser ends on the matching END_TAG: for <a><b/></a>, depth goes
		// 1, 2, 1, 0.
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * A holder for values read from an "app" element, which readWebzine copies onto the Webzine.
	 */
	private class App
	{
		private String name;
		private String icon;
		private String state;
		private String pubDate;
		private String build;
		private String splashscreen;
		private Push push;
		private String iphoneversion;
		private String androidversion;
		private String androidBuild;
		private String iosBuild;
		private String pwaBuild;
		private Addons addons;
	}

	/**
	 * A holder for the "max" and "daysleft" texts of a "push" element, kept as unparsed strings.
	 */
	private class Push
	{
		private String max;
		private String daysleft;
	}

	private class Addons
	{
		private boolean usergroup;
	}
}
