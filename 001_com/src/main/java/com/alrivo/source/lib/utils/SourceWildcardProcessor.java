/*
 * Decides whether a table name is included by a user's semicolon-separated table list minus an
 * exclude list, where entries may be exact names or prefix patterns ending at '%'. The constructor
 * builds database-specific identifier metadata, then parses both lists into identifiers.
 * isInterestedTable caches every decision by plain name in two sets, so repeated lookups skip
 * pattern matching.
 */
package com.alrivo.source.lib.utils;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.StringParser;

import java.util.ArrayList;
import java.util.HashSet;

public class SourceWildcardProcessor
{
  private ArrayList<Identifier> tablePatternList = new ArrayList();
  private ArrayList<Identifier> excludeTablePatternList = new ArrayList();
  private HashSet<String> tableList = new HashSet();
  private HashSet<String> excludeTableList = new HashSet();
  /**
   * Must be set before createPatternList runs, because every pattern identifier is built with it.
   */
  private IdentifierMetadata metadata;

  private SourceWildcardProcessor()
  {
  }

  public SourceWildcardProcessor(String userInputList, String userInputExcludeList, String dbType)
  {
    this();
    this.metadata = MetadataBuilder.build(dbType);

    createPatternList(userInputList, userInputExcludeList);
  }

  private void createPatternList(String userInputList, String userInputExcludeList)
  {
    // Both inputs are split on ';' and each entry is trimmed before it becomes an identifier.
    String[] userTableExcludeList = StringParser.split(userInputExcludeList, ';');
    String[] userTableList = StringParser.split(userInputList, ';');
    for (int i = 0; i < userTableList.length; i++) {
      this.tablePatternList.add(new Identifier(userTableList[i].trim(), this.metadata));
    }

    for (int i = 0; i < userTableExcludeList.length; i++)
      this.excludeTablePatternList.add(new Identifier(userTableExcludeList[i].trim(), this.metadata));
  }

  public boolean isInterestedTable(Identifier inputTable)
  {
    String tableName = inputTable.getPlainName();
    // The include cache is checked before the exclude cache, but a name only ever lands in one of
    // them.
    if (this.tableList.contains(tableName)) {
      return true;
    }

    if (this.excludeTableList.contains(tableName)) {
      return false;
    }

    // Exclusion wins: a table matching both lists is rejected and cached as excluded.
    if ((!checkExcludeTablePatternList(inputTable)) && (checkTablePatternList(inputTable)))
    {
      this.tableList.add(tableName);
      return true;
    }
    this.excludeTableList.add(tableName);
    return false;
  }

  private boolean checkTablePatternList(Identifier inputTable)
  {
    return checkPatternMatch(inputTable, this.tablePatternList);
  }

  private boolean checkExcludeTablePatternList(Identifier inputTable)
  {
    return checkPatternMatch(inputTable, this.excludeTablePatternList);
  }

  private boolean checkPatternMatch(Identifier inputTable, ArrayList<Identifier> patternList)
  {
    // Delimiters are stripped from both the input name and each pattern, so quoted and unquoted
    // forms compare equal.
    String inputTableName = inputTable.getName();
    inputTableName = StringParser.removeDelimiters(inputTableName);
    for (int i = 0; i < patternList.size(); i++) {
      Identifier identifier = new NormalIdentifier((Identifier)patternList.get(i));

      String pattern = identifier.getName();
      pattern = StringParser.removeDelimiters(pattern);
      // Only characters before the first '%' are compared. For example, "EMP%" matches "EMPLOYEE",
      // since the 'L' meets '%'. It also matches "EMP", where the index runs out exactly at '%'.
      // It does not match "EM", which runs out at 'P'. "A%B" matches "AXY", because nothing after
      // '%' is checked.
      if (StringParser.isWildcard(pattern))
      {
        // Matches when the name agrees with the pattern up to a '%'
        for (int j = 0; j < pattern.length(); j++) {
          char in = 0;
          char pt = 0;

          pt = pattern.charAt(j);

          try
          {
            in = inputTableName.charAt(j);
          }
          catch (IndexOutOfBoundsException e)
          {
            if (pt == '%') {
              return true;
            }
            // A failed pattern stops only this pattern's loop; the outer loop tries the next
            // pattern.
            break;
          }

          if (in != pt) {
            if (pt == '%')
              return true;
            break;
          }
        }
      }
      else if (inputTableName.contentEquals(pattern)) {
        return true;
      }
    }
    return false;
  }
}
