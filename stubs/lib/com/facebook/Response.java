// Stand-in for the Facebook SDK 3.x Response: a Graph reply object, or the error instead.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
	private final GraphObject graphObject;
	private final Exception error;

	Response(GraphObject graphObject, Exception error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/**
	 * In this stub the error is a plain Exception, while the SDK's getError returns a
	 * FacebookRequestError.
	 */
	public Exception getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	static class Json implements GraphUser {
		private final JSONObject json;

		Json(JSONObject json) {
			this.json = json;
		}

		public JSONObject getInnerJSONObject() {
			return json;
		}

		public Object getProperty(String propertyName) {
			return json.opt(propertyName);
		}

		public String getId() {
			return (String) getProperty("id");
		}

		public String getName() {
			return (String) getProperty("name");
		}
	}
}
