/*
 * Fixed set of four query type constants; their declaration order sets each constant's ordinal.
 */
package com.taldadex.enums;

public enum QueryType {

	IL, CDC, CDC_INCL, CDC_EXCL;
}
