/*
 * Holds an optional proxy host and port for an Azure client, filled by parsing a comma-separated
 * name=value string. Unset values stay null and -1.
 */
package com.taldadex.io.cloudstorage;

import java.util.Map;

/**
 * A simple configuration class for AzureClient.
 * This class specifies information used by the client
 * to communicate with Azure.
 */
public class AzureClientConfiguration {

    private String proxyHost = null;
    private int proxyPort = -1;

    public void setProxyHost(String proxyHost){
        this.proxyHost = proxyHost;
    }
    public void setProxyPort(int proxyPort){
        this.proxyPort = proxyPort;
    }

    public String getProxyHost(){
        return proxyHost;
    }
    public int getProxyPort(){
        return proxyPort;
    }

    /**
     * Fills this object from a string such as "proxyHost=host1,proxyPort=8080". Keys match in any
     * case, blank values leave the current settings unchanged, and a null or empty string changes
     * nothing.
     */
    public void getClientConfiguration(String clientConfigurationString){
        if(clientConfigurationString == null || clientConfigurationString.isEmpty()){
            return;
        }
        Map<String,String> clientProperties = ClientConfigurationUtility.parseClientConfiguration(clientConfigurationString);
        String proxyHost = clientProperties.get("proxyHost");
        if(proxyHost != null && !proxyHost.isEmpty()){
            setProxyHost(proxyHost);
        }
        String proxyPort = clientProperties.get("proxyPort");
        if(proxyPort != null && !proxyPort.isEmpty()){
            // A non-numeric port makes Integer.parseInt throw NumberFormatException to the caller.
            setProxyPort(Integer.parseInt(proxyPort));
        }
    }


}
