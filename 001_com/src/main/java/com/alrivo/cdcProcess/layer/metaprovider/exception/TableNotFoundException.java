/*
 * Unchecked exception that only passes a message string up to RuntimeException.
 */
package com.alrivo.cdcProcess.layer.metaprovider.exception;

public class TableNotFoundException extends RuntimeException{

  private static final long serialVersionUID = 1L;

  public TableNotFoundException(String msg) {

    super(msg);

  }

}
