/*
 * Catalog of error codes, each constant bundling the exception class to raise with a root cause, a
 * summary, suggested actions, a documentation link and extra details.
 * ExceptionBuilder.setErrorCode reads a constant through the ErrorCodeMessages getters, and
 * throwException then builds the named class reflectively, passing the root cause as its message.
 * Every constant here leaves the link and extra details as empty strings. The setters change the
 * single enum constant that the whole JVM shares, so a value set once is seen by every later
 * setErrorCode call with that code.
 */
package com.alrivo.exception.ErrorCode;

import com.alrivo.exception.AdapterConnectionException;
import com.alrivo.exception.AdapterHaltableException;
import com.alrivo.exception.AdapterIllegalArgumentException;
import com.alrivo.exception.ColumnMapException;
import com.alrivo.exception.ImproperConfigurationException;
import com.alrivo.exception.TableNotFoundException;

public enum CommonErrorCodes implements ErrorCodeMessages {

    /**
     * Arguments run in constructor order: exception class, root cause, summary, suggestions, link,
     * more details; the root cause becomes the exception message when ExceptionBuilder throws.
     */
    ILLEGAL_ARGUMENT_EXCEPTION(AdapterIllegalArgumentException.class,
            "The given argument is not valid",
            "Couldn't proceed processing the event since the given properties are not valid",
            new String[]{"Provide valid properties"},
            "",
            ""
    ),

    /**
     * Root cause and summary follow the same order as the other constants, so the shorter text
     * "Table Not Found" is stored as the summary.
     */
    TABLE_NOT_FOUND(TableNotFoundException.class, "The table specified in the Tables property is not found",
            "Table Not Found",
            new String[]{
                    "Make sure the table name is specified correctly in the Tables property",
                    "Make sure the specified table exists"
            },
            "",
            ""),

    CONNECTION_EXCEPTION(AdapterConnectionException.class,
            "Invalid Connection credentials/Resource not available",
            "Trouble connecting to the resource",
            new String[]{
                    "Verify the connection Credentials",
                    "Make sure the resource is up and running"
            },
            "",
            ""
    ),
    /**
     * Both writer-mode codes raise AdapterIllegalArgumentException; the first covers optimized
     * merge requested in append-only mode, the second an unrecognised MODE value.
     */
    INVALID_DWH_WRITER_MODE_1(AdapterIllegalArgumentException.class,
            "Cannot Use optimized-Merge in Append-Only Mode",
            "Incorrect value for property Optimized-Merge",
            new String[]{
                    "Disable Optimized-Merge or select MERGE MODE"
            },
            "",
            ""
    ),
    INVALID_DWH_WRITER_MODE_2(AdapterIllegalArgumentException.class,
            "Provided value for the property MODE is invalid",
            "Invalid value in property Mode",
            new String[]{
                    "Make sure the value provided for Mode is valid.", "Valid values for the property MODE : APPENDONLY or MERGE"
            },
            "",
            ""
    ),
    INVALID_TABLE_MAPPING(AdapterIllegalArgumentException.class,
            "Specified Table Mapping is invalid",
            "Invalid Table Mapping",
            new String[]{
                    "Please follow this syntax for wildcard column mapping . <sourcetable>,<targetdb.targetschema.%> ColumnMap(...) KeyColumns(...);..."
            },
            "",
            ""
    ),

    INVALID_CONNECTION_URL(AdapterIllegalArgumentException.class,
            "Specified Connection URL is invalid",
            "Invalid Connectin URL",
            new String[]{
                    "Make sure the Specified Connection URL is valid"
            },
            "",
            ""
    ),

    COLUMN_MAP_INCONSISTENT_TABLE_STRUCTURE(ColumnMapException.class, "Inconsistent source and target table structure",
            "Invalid column map provided",
            new String[]{
                    "Make sure the structure of source and target is consistent",
            },
            "",
            ""),
    IMPROPER_CONFIG(ImproperConfigurationException.class,
            "Specified configurations are not valid",
            "Couldn't proceed processing the event since the given configurations are not valid",
            new String[]{
                    "Verify the specified configurations"
            },
            "",
            ""
    ),

    /**
     * Raised as AdapterConnectionException, so handlers for connection failures also receive this
     * configuration error.
     */
    INVALID_EXTERNAL_STORAGE(AdapterConnectionException.class, "ExternalStageType other than DBFSROOT are not currently supported.",
            "Invalid ExternalStageType",
            new String[]{
                    "Make sure the External Stage Type is valid"
            },
            "",
            ""),

    INVALID_CRENDTIALS_EXCEPTION(AdapterConnectionException.class,
            "Invalid credentials",
            "Failure in connecting to database",
            new String[]{
                    "Provide valid connection credentials"
            },
            "",
            ""
    ),
    /**
     * Shares its root cause and suggestions with CONNECTION_EXCEPTION; only the summary tells a
     * failed stage-table truncate apart.
     */
    TRUNCATE_STAGE_TABLE(AdapterConnectionException.class,
            "Invalid Connection credentials/Resource not available",
            "Got exception while truncating stage table",
            new String[]{
                    "Verify the connection Credentials",
                    "Make sure the resource is up and running"
            },
            "",
            ""
    );

    /**
     * Declared as Class<AdapterHaltableException> while the constructor takes a raw Class; the raw
     * parameter is what lets subclass literals such as TableNotFoundException.class be stored,
     * since Class<TableNotFoundException> is not assignable to this type.
     */
    private Class<AdapterHaltableException> exceptionClass;
    private String rootCause;
    private String summary;
    /**
     * The getter hands out this same array, so a caller that edits its elements changes the
     * suggestions for every later use of the constant.
     */
    private String[] suggestions;
    private String docLink;
    private String moreDetails;

    /**
     * No argument is validated; each value is stored exactly as given.
     */
    CommonErrorCodes(Class exceptionClass, String rootCause, String summary, String[] suggestion,
                     String docLink, String moreDetails) {
        this.exceptionClass = exceptionClass;
        this.rootCause = rootCause;
        this.summary = summary;
        this.suggestions = suggestion;
        this.docLink = docLink;
        this.moreDetails = moreDetails;
    }

    public String getRootCause() {
        return this.rootCause;
    }

    public String getSummary() {
        return this.summary;
    }

    public String[] getSuggestions() {
        return this.suggestions;
    }

    public String getDocLink() {
        return this.docLink;
    }

    public String getMoreDetails() {
        return this.moreDetails;
    }

    public Class<AdapterHaltableException> getExceptionType() {
        return this.exceptionClass;
    }

    /**
     * Changes the exception type for this constant everywhere; throwException needs the new class
     * to offer a (String, Throwable), (String) or (Throwable) constructor.
     */
    public void setExceptionType(Class<AdapterHaltableException> exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    public void setRootCause(String rootCause) {
        this.rootCause = rootCause;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSuggestions(String[] suggestion) {
        this.suggestions = suggestion;
    }

    public void setDocLink(String docLink) {
        this.docLink = docLink;
    }

    public void setMoreDetails(String moreDetails) {
        this.moreDetails = moreDetails;
    }
}
