/*
 * Unchecked exception that carries a summary and a growing list of suggested actions alongside its
 * message; each setter returns this so calls can be chained after construction.
 */
package com.taldadex.oracle.exception;

import java.util.ArrayList;

public class MissingLineageMetadataException extends RuntimeException {
    private String summary;
    private ArrayList<String> suggestedActions = new ArrayList<>();

    public MissingLineageMetadataException(String errorMsg) {
        super(errorMsg);
    }

    public MissingLineageMetadataException setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Each call appends one action, so two calls yield two entries in getSuggestedActions.
     */
    public MissingLineageMetadataException setSuggestedActions(String suggestedAction) {
        suggestedActions.add(suggestedAction);
        return this;
    }

    public String[] getSuggestedActions() {
        return suggestedActions.toArray(new String[suggestedActions.size()]);
    }
}
