/*
 * Builds a GRANT suggestion from a missing-privilege message. It pulls the user name out of the
 * message, adds each privilege the message names, and appends follow-up notes for SELECT and
 * REPLICATION CLIENT. The root cause is the raw message and the summary is fixed.
 */
package com.taldadex.mariaMysqlCommon.detailer;

import com.alrivo.errorhandling.detailer.AdapterExternalExceptionDetailer;
import com.alrivo.errorhandling.detailer.ExceptionDetailerIntf;

import java.util.ArrayList;

public class InvalidUserPrivilegeExceptionDetailer  extends AdapterExternalExceptionDetailer {

  private static final ExceptionDetailerIntf exceptionDetailer = new InvalidUserPrivilegeExceptionDetailer();

  public static ExceptionDetailerIntf getInstance() {
    return exceptionDetailer;
  }

  protected String [] getSuggestedActionArray(Throwable e) {
    final String errorMsg = e.getMessage();
    String user = findTheUser(errorMsg);
    ArrayList<String> suggestedActions = new ArrayList<>();
    String grantStatement = "Please execute GRANT ";

    // Privileges are appended in this fixed order, each followed by a comma.
    if(errorMsg.contains("REPLICATION CLIENT"))
    {
      grantStatement = grantStatement + "REPLICATION CLIENT,";
    }

    if(errorMsg.contains("REPLICATION SLAVE"))
    {
      grantStatement = grantStatement + "REPLICATION SLAVE," ;
    }

    if(errorMsg.contains("SELECT"))
    {
      grantStatement = grantStatement + "SELECT,";
    }

    // Drops the final comma, so "GRANT REPLICATION SLAVE,SELECT," becomes "GRANT REPLICATION
    // SLAVE,SELECT" before the target is added.
    grantStatement = grantStatement.substring(0,grantStatement.length()-1);
    grantStatement = grantStatement + " on *.* to " + user;
    suggestedActions.add(grantStatement);

    if(grantStatement.contains("SELECT"))
    {
      suggestedActions.add("For the select privilege, you can grant it only on the tables you want to collect change data from, rather than on *.*.");
    }

    if (grantStatement.contains("REPLICATION CLIENT"))
    {
      suggestedActions.add(" For MariaDB version 10.5 and above, grant binlog monitor (alias for Replication client) or super privilege to know binlog status.");
    }

    return suggestedActions.toArray( new String[suggestedActions.size()]);
  }

  protected String getRootCause(Throwable e) {
    return e.getMessage();
  }

  private String findTheUser(final String errorMsg) {
    // Takes the text after the first space up to the first "does": for "User 'u'@'%' does not
    // have..." this gives "'u'@'%' " with its trailing space. The message must contain "does"
    // after its first space.
    final int userNameStartingIndex = errorMsg.indexOf(" ") + 1;
    final int userNameEndingIndex = errorMsg.indexOf("does");
    final String user = errorMsg.substring(userNameStartingIndex, userNameEndingIndex);
    return user;
  }

  protected String getSummary(Throwable e) {
    return "Problem with the user privilege";
  }

  protected String getLink(final Throwable e) {
    return "https://docs.vendor.example/en/mysql---mariadb-setup.html";
  }
}
