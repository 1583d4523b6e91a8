/*
 * Builds a short name from the component name that Util returns for a UUID. It keeps the first two
 * dot-separated parts and then passes the result through stringTruncate, so the returned value has
 * at most size characters.
 */
package com.taldadex.oraclereader;

import com.taldadex.NotifierUtility.Utility.Util;
import com.alrivo.uuid.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppNameUtil
{

  public static String PROGRAM_NAME = "v$session.program";
  public static int size = 45;
  protected static Logger logger = LogManager.getLogger(AppNameUtil.class);

  public static String getComponentName(String appName, UUID uuid)
  {
    // The appName argument is not read; only the UUID decides the name. A component name with no
    // dot gives a one-element array, and name[1] then throws ArrayIndexOutOfBoundsException.
    String fullComponentName = Util.getComponentName(uuid);
    String name[] = fullComponentName.split("\\.");
    fullComponentName = name[0] + '.' + name[1];

    return stringTruncate(fullComponentName);
  }

  public static String stringTruncate(String fullComponentName)
  {

    int length = fullComponentName.length();
    // Truncation keeps the tail of the name. With size 45 and a 50-character name, beginIndex is 5
    // and characters 5 to 49 are kept.
    if (length > size)
    {
      int beginIndex = length - size;
      logger.warn("The Connection Name is " + fullComponentName + ". Due to size restrictions, the name is getting truncated as"
              + fullComponentName.substring(beginIndex, length));
      fullComponentName = fullComponentName.substring(beginIndex, length);
    }
    return fullComponentName;
  }

}
