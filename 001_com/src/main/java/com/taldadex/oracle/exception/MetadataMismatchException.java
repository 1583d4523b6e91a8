/*
 * Checked exception for metadata mismatches, built from a plain message or from a numeric error
 * code plus message.
 */
package com.taldadex.oracle.exception;

public class MetadataMismatchException extends Exception{
    public MetadataMismatchException(String errMsg) { 
        super(errMsg);
    } 
    
    public MetadataMismatchException(int error, String errorMessage) {
        super("Error: "+ error +" : Message: "+ errorMessage);
    } 

}
