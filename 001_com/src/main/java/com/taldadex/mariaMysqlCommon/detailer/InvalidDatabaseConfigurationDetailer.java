/*
 * Explains a failed binlog configuration check by scanning the exception message for known global
 * variable names. Each name found adds one suggested server setting and is listed in the root
 * cause; the summary is fixed.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

import java.util.ArrayList;
import java.util.List;

public class InvalidDatabaseConfigurationDetailer extends AdapterExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new InvalidDatabaseConfigurationDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  protected String [] getSuggestedActionArray(Throwable e) {
    // The checks are independent, so a message naming several variables gets one suggestion per
    // variable, in the order of these checks; a message naming none gets an empty array.
    final String errorMsg = e.getMessage();
    ArrayList<String> suggestedAction = new ArrayList<>();
    if(errorMsg.contains("log_bin"))
      suggestedAction.add("Add --log_bin to the mysqld command line or add log_bin to your my.cnf file.");
    if(errorMsg.contains("server_id"))
      suggestedAction.add("Add --server-id=n where n is a positive number to the mysqld command line"
              + "or add server-id=n to your my.cnf file.");
    if(errorMsg.contains("binlog_format"))
      suggestedAction.add(" Add --binlog-format=ROW to the mysqld command line or add binlog-format=ROW to "
              + "your my.cnf file.");

    if(errorMsg.contains("binlog_row_image"))
      suggestedAction.add("Add --binlog_row_image=FULL to the mysqld command line or add binlog_row_image=FULL to "
              + "your my.cnf file.");

    // Unlike the lower-case variable names, this match is case-sensitive on the capitalised word
    // Gtid.
    if(errorMsg.contains("Gtid"))
      suggestedAction.add("Please Enable Gtid to proceed further");

    if(errorMsg.contains("binlog_row_metadata"))
      suggestedAction.add(" Add --binlog-row-metadata=MINIMAL / NO_LOG to the mysqld command line or add binlog-row-metadata=MINIMAL / NO_LOG to "
              + "your my.cnf file.");

    if(errorMsg.contains("log_slave_updates"))
      suggestedAction.add(" Add --log_slave_updates=ON to the mysqld command line or add log_slave_updates=ON  to "
              + "your my.cnf file.");

    if(errorMsg.contains("wsrep_gtid_mode"))
      suggestedAction.add(" Add --wsrep_gtid_mode=ON to the mysqld command line or add wsrep_gtid_mode=ON  to "
              + "your my.cnf file.");

    return suggestedAction.toArray( new String[suggestedAction.size()]);
  }

  protected String getRootCause(Throwable e) {

    // Builds a comma list in the order of getListOfDatabaseConfigurationVariables: a message
    // naming binlog_format and log_bin gives "log_bin,binlog_format," and the trailing comma is
    // then cut.
    final String errorMsg = e.getMessage();
    List<String> globalVariables = getListOfDatabaseConfigurationVariables();
    String invalidGlobalVariables = "";
    for(int i =0 ; i< globalVariables.size() ; i++)
    {
      String globalVariable = globalVariables.get(i);
      if(errorMsg.contains(globalVariable))
        invalidGlobalVariables = invalidGlobalVariables + globalVariable + ",";
    }
    // Relies on at least one name having matched, since this always drops the last character.
    invalidGlobalVariables = invalidGlobalVariables.substring(0,invalidGlobalVariables.length()-1);
    return "The following global variables does not contain required configuration or it cannot be found: " + invalidGlobalVariables;
  }

  /**
   * Builds a fresh list on each call; its names must match the ones tested in
   * getSuggestedActionArray for the root cause and the suggestions to agree.
   */
  private List<String> getListOfDatabaseConfigurationVariables()
  {
    List<String> databaseVariables = new ArrayList<String>();
    databaseVariables.add("log_bin");
    // Matched by substring, so a message that mentions server_id_bits also counts as server_id.
    databaseVariables.add("server_id");
    databaseVariables.add("binlog_format");
    databaseVariables.add("binlog_row_image");
    databaseVariables.add("Gtid");
    databaseVariables.add("binlog_row_metadata");
    databaseVariables.add("log_slave_updates");
    databaseVariables.add("wsrep_gtid_mode");
    return databaseVariables;
  }
  protected String getLink(Throwable e)
  {
    return "https://docs.vendor.example/en/mysql---mariadb-setup.html";
  }

  protected String getSummary(Throwable e) {
    return "Invalid binlog related database configuration";
  }


}
