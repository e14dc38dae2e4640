/*
 * Turns a location XML document into a Location using android.sax listeners that each fire when
 * their element's text ends. Name, latitude, longitude and address/line set fields directly. Link,
 * phone and service-times text become FieldItem rows collected in a local list. After a successful
 * parse, those rows are added to the location, followed by the rows FieldItemsParser finds in the
 * same XML. Any parse exception yields null instead.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.net.Uri;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.thechurchapp.dataObjects.FieldItemsParser;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.StringUtils;

import java.util.ArrayList;

public class LocationParser {
	
	/**
	 * Create the location from the XML
	 */
	public Location parse(String xml) {
		RootElement root;
		final ArrayList<FieldItem> items;
		
		// Final so the anonymous listeners can write into it while the parser runs.
		final Location location = new Location();
		
		// Add some local field items
		items = new ArrayList<FieldItem>();
		
		// setup the parser
		root = new RootElement("location");
		Element address = root.getChild("address");
		root.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) 
			{
				location.title = StringUtils.parseText(TAG, body);
			}
		});

		root.getChild("latitude").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body)
			{
				location.setLatitude(StringUtils.parseDouble(TAG, body));
			}
		});

		root.getChild("longitude").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body)
			{
				location.setLongitude(StringUtils.parseDouble(TAG, body));
			}
		});

		root.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) 
			{
				// Empty link text adds no row; the visible subtitle keeps the raw text while uri
				// holds the normalised form.
				if(StringUtils.isNotEmpty(body)) {
					FieldItem item = new FieldItem();
					item.handlerName = "externalBrowser";
					item.title = "Website";
					item.subtitle = body;
					item.uri = ConnectivityUtil.normalizeUri(Uri.parse(body));
					
					items.add(item);
				}
			}
		});
		
		root.getChild("phone").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) 
			{
				if(StringUtils.isNotEmpty(body)) {
					FieldItem item = new FieldItem();
					item.handlerName = "phone";
					item.title = "Phone";
					item.subtitle = body;
					item.putParam("param", body);
					items.add(item);
				}
			}
		});
		
		root.getChild("servicetimes").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) 
			{
				// If we have service times add a row with service times
				if(StringUtils.isNotEmpty(body)) {
					FieldItem item = new FieldItem();
					item.title = "Service Times";
					item.subtitle = body;
					// Index 0 puts the service-times row first whatever its position in the XML.
					items.add(0,item);
				}
			}
		});

		address.getChild("line").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body)
			{
				location.addAddressLine(StringUtils.parseLine(TAG, body));
			}
		});
		
		// Parse the XML
		try {
			Xml.parse(xml, root.getContentHandler());	
			Log.i(TAG,"Parsed");
		}
		// If we have an error return null
		catch (Exception e) {
			Log.e(TAG,"Error processing location: "+e.toString());
			// No partial result: the half-filled location is dropped.
			return null;
		}

		location.addFieldItems(items);
		// Rows from FieldItemsParser come after the link, phone and service-times rows.
		location.addFieldItems(FieldItemsParser.parse(xml));

		// Return the parsed location
		return location;
	}
	
	// The tag for logging
	private static final String TAG = "LocationParser";

}
