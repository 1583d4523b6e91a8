/*
 * Turns binlog client exceptions into details for the user. The summary is fixed, the root cause
 * is the cause's message, more details is the exception's own message, and the suggested action is
 * chosen by matching known server error phrases.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

public class BinlogExceptionDetailer extends AdapterExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new BinlogExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  protected String [] getSuggestedActionArray(Throwable e) {
    // Lower-casing first makes the phrase checks case-insensitive, so every literal below must
    // stay lower case; the first branch that matches wins.
    String errorMessage = e.getMessage().toLowerCase();
    if(errorMessage.contains("could not open log file") ||
            errorMessage.contains("could not find first log file name in binary log index file"))
      return new String[]{ "Please make sure the binlog file exists"};

    if (errorMessage.contains("client requested master to start replication from position > file size"))
      return new String[] { "Please check the offset value and the binlog file size" };

    if (errorMessage.contains("connecting slave requested to start from gtid") ||
            errorMessage.contains("could not find next log") ||
            errorMessage.contains("could not find gtid state requested by slave in any binlog files. probably the slave state is too old and required binlog files have been purged."))
      return new String[] { "Please make sure the gtid present in the existing binlog files" };

    if (errorMessage.contains("a slave with the same server_uuid/server_id as this slave has connected to the master;"))
      return new String[] { "Multiple MariaDBReader is not supported. Please use one MariaDBReader per instance or one MariaDBReader per galera cluster." };

    // When no known phrase matches, this returns one empty string rather than an empty array.
    return new String[] {""};
  }

  protected String getRootCause(Throwable e) {
      // Takes the wrapped cause's message, while getMoreDetails uses the outer exception's
      // message.
      return e.getCause().getMessage();
  }

  protected String getSummary(Throwable e) {
      return "Exception From BinlogClient";
  }

  protected String getMoreDetails(Throwable e) {
      return e.getMessage();
  }
}
