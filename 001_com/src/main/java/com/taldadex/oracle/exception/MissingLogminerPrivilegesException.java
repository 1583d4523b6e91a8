/*
 * Checked exception that holds a summary and an ordered list of suggested actions besides its
 * message; both setters return this for chaining.
 */
package com.taldadex.oracle.exception;

import java.util.ArrayList;

public class MissingLogminerPrivilegesException extends Exception {

    private ArrayList<String> suggestedActions = new ArrayList<>();
    private String summary;

    public MissingLogminerPrivilegesException(String msg) {
        super(msg);
    }

    /**
     * Appends rather than replaces; getSuggestedActions returns a new array in insertion order,
     * empty if nothing was added.
     */
    public MissingLogminerPrivilegesException setSuggestedActions(String suggestedAction) {
        suggestedActions.add(suggestedAction);
        return this;
    }

    public String[] getSuggestedActions() {
        return suggestedActions.toArray(new String[suggestedActions.size()]);
    }

    public MissingLogminerPrivilegesException setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getSummary() {
        return summary;
    }
}
