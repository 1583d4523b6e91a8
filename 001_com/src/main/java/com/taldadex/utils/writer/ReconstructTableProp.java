/*
 * Rebuilds the Tables property after parsing it with Property. Each table becomes its name, a
 * space, then one key(item,item) group per key with groups separated by spaces, and ends with a
 * semicolon. COLUMNMAP items are split at '='; the value part is trimmed and passed through
 * StringParser.replaceEncloserWithSingleQuote. The items of other keys are copied unchanged.
 */
package com.taldadex.utils.writer;

import com.taldadex.Identifier.StringParser;
import com.alrivo.exception.ReplaceTablePropException;
import com.alrivo.source.lib.prop.Property;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReconstructTableProp {

    private final static Logger logger = LogManager.getLogger(ReconstructTableProp.class);

    static String COLUMNMAP = "COLUMNMAP";
    static char EQUAL = '=';
    static char EMPTY_SPACE = ' ';
    static char OPEN_BRACES = '(';
    static char CLOSE_BRACES = ')';
    static char COMMA = ',';
    static char SEMICOLON = ';';

    /**
     * For example, table T with key K holding items a and b yields "T K(a,b);". The next table is
     * appended directly after that semicolon.
     */
    public static String modifyStaticValueEncloser(Map<String, Object> property) throws ReplaceTablePropException {

        Property prop = new Property(property);

        Map<String, Map<String, String[]>> tableProp = prop.parseTableProperty();

        logger.info("Before modifying table property: " + property.get("Tables"));

        String tablePropStr = "";

        for (Map.Entry<String, Map<String, String[]>> tableMapInfo : tableProp.entrySet()) {

            tablePropStr += tableMapInfo.getKey() + EMPTY_SPACE;
            String tableColMap = "";

            for (Map.Entry<String, String[]> colMapInfo : tableMapInfo.getValue().entrySet()) {

                String key = colMapInfo.getKey();
                String[] mapInfo = colMapInfo.getValue();

                tableColMap += key + OPEN_BRACES;
                String mapInfoStr = "";

                try {
                    // Matched case-insensitively, so columnmap gets the same handling.
                    if (COLUMNMAP.equalsIgnoreCase(key)) {

                        int index;
                        // Every item but the last ends with a comma; the last item is handled
                        // after the loop and closes the group with a parenthesis.
                        for (index = 0; index < mapInfo.length - 1; index++) {
                            String temp = mapInfo[index];
                            // The split index comes from StringParser.indexOf with the quote
                            // character. A result of -1 makes substring throw, and the catch below
                            // reports it.
                            int midIndex = StringParser.indexOf(temp, '=', '"');
                            String tgtColName = temp.substring(0, midIndex);
                            String staticValue = StringParser
                                    .replaceEncloserWithSingleQuote(temp.substring(midIndex + 1).trim());

                            mapInfoStr += tgtColName + EQUAL + staticValue + COMMA;
                        }

                        String temp = mapInfo[mapInfo.length - 1];
                        int midIndex = StringParser.indexOf(temp, '=', '"');
                        String tgtColName = temp.substring(0, midIndex);
                        String staticValue = StringParser
                                .replaceEncloserWithSingleQuote(temp.substring(midIndex + 1).trim());

                        mapInfoStr += tgtColName + EQUAL + staticValue + CLOSE_BRACES;

                    }
                    else {

                        int index;
                        for (index = 0; index < mapInfo.length - 1; index++) {
                            mapInfoStr += mapInfo[index] + COMMA;
                        }

                        mapInfoStr += mapInfo[mapInfo.length - 1] + CLOSE_BRACES;

                    }
                } catch (IndexOutOfBoundsException exception) {
                    // An empty item array (index -1) and an item with no '=' both arrive here as
                    // IndexOutOfBoundsException. They are rethrown as ReplaceTablePropException
                    // with the cause kept.
                    String errMsg = "Problem occurred when replacing the encloser of the table property static string.";
                    logger.warn(errMsg);
                    throw new ReplaceTablePropException(errMsg, exception);
                }

                tableColMap += mapInfoStr + EMPTY_SPACE;
            }
            
            // trim drops the trailing space left after the last key group.
            tablePropStr += tableColMap.trim() + SEMICOLON;
        }

        logger.info("After modified table property: " + tablePropStr);
        return tablePropStr;
    }
}
