package com.taldadex.query.intf;

import com.taldadex.context.QueryContext;

/**
 * Specifies the an interface which provides access to Check Column type information. There
 * are a variety of design options ranging from metadata checks to using a Table to store 
 * select information for the Check Column which are all viable choices that are made
 * by the specific implementation of queries and not the interface to do so. The general 
 * interface described here assumes the only required input is the type of the column
 * is represented as a String.
 *
 *
 *
 */
public interface CheckColumnInfoProvider {
    
    /**
     * Returns the type of the Check Column for the table specified in the provided
     * query context.
     * 
     * @param queryCtx query context containing queries
     * @return string representing the type of the Check Column
     * @throws Exception if any issue occurs while attempting to determine the type of the 
     * check column
     */
    public String getCheckColumnType(QueryContext queryCtx) throws Exception;    
}
