package com.alrivo.source.errorHandling;

/**
 * These default accessors turn null fields of an MSSqlDetailedException into "", so callers can
 * print them without null checks.
 */
public interface MSSqlDetailable {

	/**
	 * Method to get summary of the exception
	 */
	default String getSummary(MSSqlDetailedException dbException) {
		return dbException.getSummary() == null ? "" : dbException.getSummary();
	}

	/**
	 * Method to get the root cause behind exception
	 */
	default String getRootCause(MSSqlDetailedException dbException) {
		return dbException.getRootCause() == null ? "" : dbException.getRootCause();
	}

	/**
	 * Method to get list of suggested actions
	 */
	default String[] getSuggestedActionArray(MSSqlDetailedException dbException) {
		// Unlike the other accessors, this one returns the array as stored, with no null
		// substitution.
		return dbException.getGetSuggestedActionArray();
	}
	
	/**
	 * Method to get the document reference
	 */
	default String getDocumentLink(MSSqlDetailedException dbException) {
		return dbException.getLink() == null ? "" : dbException.getLink();
	}
	
	/**
	 * Method to get more details about the exception
	 */
	default String getMoreDetails(MSSqlDetailedException dbException) {
		return dbException.getMoreDetails() == null ? "" : dbException.getMoreDetails();
	}

}
