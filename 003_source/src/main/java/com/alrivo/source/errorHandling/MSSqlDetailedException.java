/*
 * Extends MSSqlException with display fields that the constructor copies from the Error constant:
 * summary, a one-element suggested action array built from the steps text, documentation link and
 * more details. The caller's message is kept as the root cause. toString joins the non-null fields
 * into one line.
 */
package com.alrivo.source.errorHandling;

import java.util.Arrays;

public abstract class MSSqlDetailedException extends MSSqlException {
	protected String summary = null; 
	protected String rootCause = null; 
	protected String[] getSuggestedActionArray;
	protected String link = null; 
	protected String moreDetails = null; 

	public MSSqlDetailedException(Error errCode, String msg, Boolean internalException) {
		super(errCode, msg, false);
		// Values are copied now, so later changes made to the Error constant through its setters
		// do not reach this exception.
		getSuggestedActionArray = new String[] { errCode.getStepsToFix() };
		summary = errCode.getSummary();
		rootCause = msg;
		link = errCode.getLinkToDocumentation();
		moreDetails = errCode.getMoreDetails();
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRootCause() {
		return rootCause;
	}

	public void setRootCause(String rootCause) {
		this.rootCause = rootCause;
	}

	public String[] getGetSuggestedActionArray() {
		return getSuggestedActionArray;
	}

	public void setGetSuggestedActionArray(String[] getSuggestedActionArray) {
		this.getSuggestedActionArray = getSuggestedActionArray;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMoreDetails() {
		return moreDetails;
	}

	public void setMoreDetails(String moreDetails) {
		this.moreDetails = moreDetails;
	}

	protected boolean isNotEmpty(String str) {
		// Whitespace-only strings count as empty; for example "  " gives false.
		return str != null && !"".equals(str.trim());
	}

	protected boolean isEmpty(String str) {
		return !isNotEmpty(str);
	}

	@Override
	public String toString() {
		// Each piece ends in a two-character separator that the final delete removes. For summary
		// "S", null rootCause, steps "A", moreDetails "" and null link, the result is " {
		// Exception: Summary='S', SuggestedAction='[A]', MoreDetails=''}".
		StringBuilder builder = new StringBuilder();

		builder.append(" { Exception: ");
		
		builder.append("Summary='").append(summary).append("', ");
		
		if (rootCause != null)
			builder.append("RootCause='").append(rootCause).append("' ");
		
		if (getSuggestedActionArray != null)
			builder.append("SuggestedAction='").append(Arrays.toString(getSuggestedActionArray)).append("', ");
		if(moreDetails != null)
			builder.append("MoreDetails='").append(moreDetails).append("', ");
		
		if (link != null)
			builder.append("DocLink='").append(link).append("', ");
		
		// drop the trailing separator
		builder.delete(builder.length() - 2, builder.length()).append("}");
		return builder.toString();

	}
}
