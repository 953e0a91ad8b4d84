// Stand-in for xUtils 2.x RequestParams: body fields in the order added; a File field makes the body multipart.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
	final List<Map.Entry<String, Object>> bodyParams = new ArrayList<>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new SimpleEntry<String, Object>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new SimpleEntry<String, Object>(name, file));
	}

	boolean hasFile() {
		for (Map.Entry<String, Object> e : bodyParams) {
			if (e.getValue() instanceof File) {
				return true;
			}
		}
		return false;
	}
}
