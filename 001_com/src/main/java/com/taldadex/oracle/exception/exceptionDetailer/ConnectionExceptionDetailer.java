/*
 * Maps a connection failure to a user-facing summary, root cause and one suggested action, which
 * the base detailer class presents. The single shared instance is reached through getInstance
 * because the constructor is private.
 */
package com.taldadex.oracle.exception.exceptionDetailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class ConnectionExceptionDetailer extends AdapterExternalExceptionDetailer {


    private static final ExceptionDetailerIntf exceptionDetailer = new ConnectionExceptionDetailer();

    public static ExceptionDetailerIntf getInstance() {
        return exceptionDetailer;
    }

    private ConnectionExceptionDetailer(){}

    @Override
    protected String getSummary(Throwable e) {
        return "In order to establish a connection to database . ConnectionURL , Username and Password should be valid.";
    }

    @Override
    protected String getRootCause(Throwable e) {
        return e.getMessage();
    }

    /**
     * Tests the exception message for substrings in a fixed order and returns a one-element array
     * for the first match, so order matters when a message holds several codes. Example: a message
     * containing both "12528" and "28001" gets the retry advice from the 12528 branch. Anything
     * unmatched falls through to the generic connection advice.
     */
    @Override
    public String[] getSuggestedActionArray(Throwable e) {


        if(e.getMessage().contains("12505") || e.getMessage().contains("The Network Adapter could not establish the connection")){

            String[] connectionAction =  new String[1];

            connectionAction[0]= "Given ConnectionURL seems to be incorrect. Please verify.";

            return connectionAction;
        }
        else if(e.getMessage().contains("12528")){
            String[] connectionAction =  new String[1];
            connectionAction[0] = "Please attempt the connection again. If error persists, then contact the administrator to check the status of the instances.";
            return connectionAction;
        }
        else if(e.getMessage().contains("28001")) {
            String[] connectionAction =  new String[1];
            connectionAction[0] = "Please attempt the connection again with an unexpired valid password";
            return connectionAction;
        }
        else if(e.getMessage().contains("01005") || e.getMessage().contains("invalid username/password") || e.getMessage().contains("logon denied")) {
            String[] connectionAction =  new String[1];
            connectionAction[0] = "Login credentials seems to be invalid. Please verify the login credentials";
            return connectionAction;
        }
        else if(e.getMessage().contains("No suitable driver found")){
            String[] connectionAction =  new String[1];
            connectionAction[0] = "ojdbc driver not found. Make sure the ojdbc driver is present before establishing the connection";
            return connectionAction;
        }
        else {
            String[] connectionAction =  new String[1];
            connectionAction[0] = "Please check your database connection";
            return connectionAction;
        }
    }
}
