// Stand-in for the VK SDK 1.x VKParameters: a request's named parameters.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
	/** keysAndValues alternate: name, value, name, value... */
	public static VKParameters from(Object... keysAndValues) {
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		return params;
	}
}
