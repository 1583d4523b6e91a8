/*
 * Checked exception that carries, besides the standard message and cause, optional descriptive
 * fields (root cause, summary, suggested actions, document link, more details) filled by setters
 * after construction. The constructors only pass through to Exception, so these fields stay null
 * until set.
 */
package com.alrivo.exception;

public class AdapterHaltableException extends Exception
{
	protected String rootCause;
	protected String summary;
	protected String[] suggestions;
	/**
	 * Separate from the cause passed to the constructors; only written by setException.
	 */
	protected Exception exception;
	protected String documentLink;
	protected String moreDetails;

	public AdapterHaltableException(){
		super();
	}

	public AdapterHaltableException(Exception exp)
	{
		super(exp);
	}

	public AdapterHaltableException(Throwable cause)
	{
		super(cause);
	}

	public AdapterHaltableException(String msg, Throwable cause, boolean enableSuppression, boolean writeableStackTrace)
	{
		super(msg, cause, enableSuppression, writeableStackTrace);
	}

	public AdapterHaltableException(String errMsg, Throwable cause)
	{
		super(errMsg, cause);
	}

	public AdapterHaltableException(String msg)
	{
		super(msg);
	}

	public String[] getSuggestedActions()
	{
		return suggestions;
	}

	public String getSummary()
	{
		return summary;
	}

	public String getRootCause()
	{
		return rootCause;
	}


	public String getDocumentLink()
	{
		return documentLink;
	}

	public void setRootCause(String rootCause)
	{
		this.rootCause = rootCause;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public void setSuggestions(String[] suggestions)
	{
		// The array is stored as given, and getSuggestedActions returns that same reference.
		this.suggestions = suggestions;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}

	public void setDocumentLink(String documentLink)
	{
		this.documentLink = documentLink;
	}

	public void setMoreDetails(String moreDetails)
	{
		this.moreDetails = moreDetails;
	}

	public AdapterHaltableException getException()
	{
		// Returns this exception itself, not the value stored by setException.
		return this;
	}
}
