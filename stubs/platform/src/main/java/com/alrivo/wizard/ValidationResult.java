/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.wizard;

import org.json.JSONObject;

/**
 * The outcome of a wizard check: whether it passed, and the message for the user.
 */
public class ValidationResult {
	public boolean result;
	public String message;

	public ValidationResult(boolean result, String message) {
		this.result = result;
		this.message = message;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		json.put("result", result);
		json.put("message", message == null ? JSONObject.NULL : message);
		return json.toString();
	}
}
