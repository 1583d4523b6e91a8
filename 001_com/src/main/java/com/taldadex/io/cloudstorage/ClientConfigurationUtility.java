/*
 * Splits a configuration string on commas, then splits each piece on equals signs into a
 * case-insensitive map, logging and skipping malformed pieces.
 */
package com.taldadex.io.cloudstorage;

import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientConfigurationUtility {

    private static final Logger logger = LogManager
            .getLogger(AzureClientConfiguration.class);
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String CONFIGURATION_SEPARATOR = ",";

    public static Map<String,String> parseClientConfiguration(String clientConfiguration){
        // The argument must be non-null, because split on null throws NullPointerException.
        String[] configurations=clientConfiguration.split(CONFIGURATION_SEPARATOR);
        Map<String,String> clientProperties = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
        for(String configuration:configurations){
            String[] nameValuePair = configuration.split(KEY_VALUE_SEPARATOR);
            // A piece is skipped unless it splits into exactly two parts. For example, "a=b=c"
            // gives three parts, and "a=" gives one because split drops trailing empty strings.
            if(nameValuePair.length !=2){
                logger.warn("Invalid client configuration "+configuration+" is specified. Valid configuration is of the form ConfigurationName=ConfigurationValue");
                continue;
            }
            // When a name repeats in any letter case, the last value wins.
            clientProperties.put(nameValuePair[0],nameValuePair[1]);
        }
        return clientProperties;
    }
}
