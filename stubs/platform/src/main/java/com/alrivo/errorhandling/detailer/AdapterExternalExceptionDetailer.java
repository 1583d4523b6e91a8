/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.errorhandling.detailer;

/**
 * External detailer built from hooks: the message joins summary, root cause, more details and
 * link; the suggested actions come from getSuggestedActionArray. Subclasses override the hooks
 * they have text for.
 */
public abstract class AdapterExternalExceptionDetailer extends ExternalExceptionDetailer {

	@Override
	public String getErrorMessage(Throwable t) {
		StringBuilder msg = new StringBuilder();
		append(msg, "Summary", getSummary(t));
		append(msg, "Cause", getRootCause(t));
		append(msg, "Details", getMoreDetails(t));
		append(msg, "Link", getLink(t));
		return msg.toString();
	}

	@Override
	public String[] getSuggestedActions(Throwable t) {
		String[] actions = getSuggestedActionArray(t);
		return actions == null ? new String[0] : actions;
	}

	protected String getSummary(Throwable t) {
		return t.getClass().getSimpleName();
	}

	protected String getRootCause(Throwable t) {
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root)
			root = root.getCause();
		return root.getMessage();
	}

	protected String getMoreDetails(Throwable t) {
		return null;
	}

	protected String getLink(Throwable t) {
		return null;
	}

	protected String[] getSuggestedActionArray(Throwable t) {
		return new String[0];
	}

	private static void append(StringBuilder msg, String label, String text) {
		if (text == null || text.isEmpty())
			return;
		if (msg.length() > 0)
			msg.append('\n');
		msg.append(label).append(": ").append(text);
	}
}
