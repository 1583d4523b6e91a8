/*
 * Breaks one redo SQL statement into per-column value positions. Each parse method walks the text
 * one character at a time, starting where the table's fixed statement prefix ends. It feeds each
 * character to a state machine and writes start offset, length and flags into the caller's
 * RedoDataOffsets array. Inserts use their own machine and fill the after image by value position.
 * Updates and deletes share a second machine, look up each quoted column name in the table's
 * column list, and write at that column's index. The machines keep state between characters and
 * are reset after each scan, so calls on one instance must run one at a time.
 */
package com.alrivo.cdcProcess.oracle;

import com.taldadex.Identifier.StringParser;
import com.alrivo.cdcProcess.oracle.exception.Error;
import com.alrivo.cdcProcess.oracle.exception.OracleException;
import com.alrivo.cdcProcess.oracle.sm.Constants;
import com.alrivo.cdcProcess.oracle.sm.StateMachine;
import com.alrivo.cdcProcess.oracle.sm.StateMachineUpdate;
import com.alrivo.cdcProcess.oracle.tables.OracleTable;
import com.alrivo.source.lib.constant.Constant.status;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.OracleColumn;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NativeParser {
	/**
	 * Last statement passed to any parse method, kept as given; the insert path stores it before
	 * dropping its last character.
	 */
	String sqlText;
	Logger logger = LogManager.getLogger(NativeParser.class);

	/**
	 * Per-character machine for insert values; its status codes drive every boundary decision in
	 * parseInsertRecord.
	 */
	protected StateMachine stateMachineInsert = null;
	/**
	 * Shared by parseUpdateRecord and parseDeleteRecord; besides value boundaries it reports
	 * column-name start and end, data start and the start of the before image.
	 */
	protected StateMachineUpdate stateMachineUpdateDelete = null;
	protected StateMachine columnSM = null;
	
	public NativeParser() {
		stateMachineInsert = new StateMachine();
		stateMachineUpdateDelete = new StateMachineUpdate();
		columnSM = new StateMachine();
	}
	
	public String sqlText() {
		return sqlText;
	}

	/**
	 * Fills after-image slots in value order: the n-th value in the statement goes to
	 * parsedData[n], so parsedData needs a non-null entry for each value. Entries are only
	 * written, never cleared, so flags from an earlier use stay on entries this call does not
	 * reach. Throws INVALID_SQL_REDO_VALUE when nothing follows the prefix, and
	 * FAILED_INSERT_OPERATION when the value count differs from the table's column count, unless a
	 * ROWID column stopped the scan.
	 */
	public void parseInsertRecord(String sqlRedo, OracleTable table, RedoDataOffsets[] parsedData)
			throws OracleException {
		int index = 0;
		int colIndex = 0;
		int begin = 0;
		int end = 0;
		boolean insideBracket = false;
		boolean skipNoOfColCheck = false;
		sqlText = sqlRedo;
		// Drops the last character so that the end-of-string branch below closes the final value;
		// offsets still index the full text in sqlText, since only the tail is cut.
		sqlRedo = sqlRedo.substring(0, sqlRedo.length() - 1);
		
		int insertStmtLength = 0;
		insertStmtLength = table.getLogMnrInsertStmtLength();
		
		// Runs while the table has no stored column order and values follow the prefix: the list
		// between the first '(' and ')' of the prefix is cut out and split on commas to record the
		// column order the statement uses.
		if (table.getSqlRedoColumns() == null && insertStmtLength < sqlRedo.length()) {
			// Set SQL Column Order in Table Object
			String sqlRedoColumnOrder = sqlRedo.substring(0, insertStmtLength);
			int startIndex = StringParser.indexOf(sqlRedoColumnOrder, '(', '"') + 1;
			int endIndex = StringParser.indexOf(sqlRedoColumnOrder, ')', '"');
			sqlRedoColumnOrder = sqlRedoColumnOrder.substring(startIndex, endIndex);
			String[] sqlRedoColumn = StringParser.split(sqlRedoColumnOrder, ',');
			table.setSqlRedoColumns(sqlRedoColumn);
			logger.debug(Arrays.toString(sqlRedoColumn));
		}

		// Scanning starts right after the fixed prefix; begin marks where the current value
		// starts.
		index = insertStmtLength;
		begin = insertStmtLength;

		// Compares against the trimmed length, so a statement with nothing but the dropped
		// character after the prefix is also rejected.
		if (begin >= sqlRedo.length()) {
			String warnStr = "Invalid sql_redo value for table : " + table.getName();
			OracleException orclException = new OracleException(Error.INVALID_SQL_REDO_VALUE, warnStr);
			throw orclException;
		}

		while (true) {
			char c = sqlRedo.charAt(index);

			status retStatus = stateMachineInsert.process(c);
			// A ROWID column ends the scan at once: the current slot is marked as having no data
			// and the column-count check is skipped.
			if (retStatus == status.COLUMN_IS_ROWID) {
				skipNoOfColCheck = true;
				parsedData[colIndex].colHasDataBefore = false;
				parsedData[colIndex].colHasDataAfter = false;
				break;
			}

			if (retStatus == status.END_OF_COLUMN || retStatus == status.END_OF_COLUMN_QUOTED
					|| retStatus == status.CLOSE_BRK || retStatus == status.OPEN_BRK) {
				// Once an opening bracket is seen, separators are ignored until the matching
				// close, so commas inside the brackets do not split the value.
				if (retStatus == status.OPEN_BRK)
					insideBracket = true;
				if (insideBracket) {
					if (retStatus == status.CLOSE_BRK) {
						insideBracket = false;
						// A closing bracket that is the last character closes the value with the
						// bracket included, e.g. begin=40 and index=49 give end=50 and length 10;
						// otherwise the value is recorded only when a later end-of-column status
						// arrives outside the bracket.
						if (index + 1 == sqlRedo.length()) {
							end = index + 1;
							parsedData[colIndex].colOffsetAfter = begin;
							parsedData[colIndex].colLengthAfter = end - begin;
							parsedData[colIndex].colHasDataAfter = true;
							break;
						}
					}
					index++;
					continue;
				}

				// A quoted value excludes both quotes: offset begin+1, length end-begin-2, e.g.
				// begin=10 at the opening quote and end=14 give offset 11 and length 2.
				if (retStatus == status.END_OF_COLUMN_QUOTED) {
					end = index;
					parsedData[colIndex].colOffsetAfter = begin + 1;
					parsedData[colIndex].colLengthAfter = (end - begin - 2);
					parsedData[colIndex].colHasDataAfter = true;
				} else {
					// An unquoted value spans from begin up to, but not including, the separator
					// and is flagged as unquoted.
					end = index;
					parsedData[colIndex].colOffsetAfter = begin;
					parsedData[colIndex].colLengthAfter = end - begin;
					parsedData[colIndex].colHasDataAfter = true;
					parsedData[colIndex].colHasQuotesAfter = false;
				}
				// Steps past the separator; the next value starts one character later and goes to
				// the next slot.
				begin = end + 1;
				colIndex++;
			}

			index++;

			// The last value has no trailing separator, so reaching the end closes it here; a
			// final single quote marks it as quoted, e.g. 'ab' at 20..23 with length 24 gives
			// offset 21 and length 2.
			if (index == sqlRedo.length()) {
				if (c == Constants.SINGLE_QUOTE_CHAR) {
					end = index;
					parsedData[colIndex].colOffsetAfter = begin + 1;
					parsedData[colIndex].colLengthAfter = (end - begin - 2);
					parsedData[colIndex].colHasDataAfter = true;
				} else {
					end = index;
					parsedData[colIndex].colOffsetAfter = begin;
					parsedData[colIndex].colLengthAfter = end - begin;
					parsedData[colIndex].colHasDataAfter = true;
					parsedData[colIndex].colHasQuotesAfter = false;
				}
				break;
			}
		}

		// The reset comes before the count check, so a thrown count error still leaves the machine
		// ready for the next statement.
		stateMachineInsert.reset();

		// colIndex counts separators, so the number of values is colIndex+1; three values leave
		// colIndex at 2.
		if (!skipNoOfColCheck && (colIndex + 1) != table.getColumns().size()) {
			String errorMsg = "Issue in parsing SQLRedo {" + sqlRedo + "}. Table {" + table.getFullyQualifiedName() + "} Expeced Columns {" + table.getColumns().size() + "} but got {"
					+ (colIndex + 1) + "}. Static string length {" + insertStmtLength + "} Static SQL {" + table.getLogMnrInsertStmt() + "}";
			logger.warn(errorMsg);
			OracleException orclException = new OracleException(Error.FAILED_INSERT_OPERATION, errorMsg);
			throw orclException;
		}
	}
		
	/**
	 * Fills after-image slots from the part before the before-image marker and before-image slots
	 * after it. Each slot is the index of the named column in table.getColumns(), not the value's
	 * position. Throws INVALID_SQL_REDO_VALUE if nothing follows the prefix, and
	 * FAILED_UPDATE_OPERATION when a column name is not in the table or, without a ROWID column,
	 * no name was found at all.
	 */
	public void parseUpdateRecord(String sqlRedo, OracleTable table, RedoDataOffsets[] parsedData) throws OracleException {
		int index = 0;
		int colIndex = 0;
		int colNameOffset = 0;
		int colNameLen = 0;
		int begin = 0;
		int end = 0;
		boolean insideBracket = false;
		ArrayList<Column> columnList = table.getColumns();
		boolean columnFound = false;
		boolean updateBefore = false;
		boolean skipNoOfColCheck = false;
		String columnNotFoundString = "";
		sqlText = sqlRedo;

		// Unlike inserts, the text is not trimmed, so the end-of-string branch sees the real last
		// character.
		int updateStmtLength = table.getLogMnrUpdateStmtLength();

		index = updateStmtLength;
		begin = updateStmtLength;

		if (begin >= sqlRedo.length()) {
			String warnStr = "Invalid sql_redo value for table : " + table.getName() + " sqlRedo : " + sqlRedo;
			OracleException orclException = new OracleException(Error.INVALID_SQL_REDO_VALUE, warnStr);
			throw orclException;
		}

		while (true) {
			char c = sqlRedo.charAt(index);

			status retStatus = stateMachineUpdateDelete.process(c);
			if (retStatus == status.COLUMN_IS_ROWID) {
				skipNoOfColCheck = true;
				parsedData[colIndex].colHasDataBefore = false;
				parsedData[colIndex].colHasDataAfter = false;
				break;
			}
			if (retStatus == status.END_OF_COLUMN_QUOTED || retStatus == status.END_OF_COLUMN
					|| retStatus == status.CLOSE_BRK || retStatus == status.OPEN_BRK) {
				if (retStatus == status.OPEN_BRK)
					insideBracket = true;
				if (insideBracket) {
					if (retStatus == status.CLOSE_BRK) {
						insideBracket = false;
						if (index + 1 == sqlRedo.length()) {
							end = index + 1;
							// A bracketed value that ends the statement goes to whichever image is
							// current, closing bracket included.
							if (updateBefore) {
								parsedData[colIndex].colOffsetBefore = begin;
								parsedData[colIndex].colLengthBefore = end - begin;
								parsedData[colIndex].colHasDataBefore = true;
								if (logger.isDebugEnabled()) {
									logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
											(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
								}
							} else {
								parsedData[colIndex].colOffsetAfter = begin;
								parsedData[colIndex].colLengthAfter = end - begin;
								parsedData[colIndex].colHasDataAfter = true;
								if (logger.isDebugEnabled()) {
									logger.debug("After  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetAfter,
											(parsedData[colIndex].colOffsetAfter + parsedData[colIndex].colLengthAfter)));
								}
							}
							break;
						} else {
							// In the before image the value is closed at the bracket and begin
							// skips the following character; after the image switch it is recorded
							// only when a space follows the bracket, and begin is left where it
							// was. The charAt(index + 1) read is in range because this branch
							// excludes the last character.
							end = index + 1;
							if (updateBefore) {
								parsedData[colIndex].colOffsetBefore = begin;
								parsedData[colIndex].colLengthBefore = end - begin;
								parsedData[colIndex].colHasDataBefore = true;
								if (logger.isDebugEnabled()) {
									logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
											(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
								}
								begin = end + 1;
							} else {
								char nextc = sqlRedo.charAt(index + 1);
								if (c == ')' && nextc == ' ') {
									parsedData[colIndex].colOffsetAfter = begin;
									parsedData[colIndex].colLengthAfter = end - begin;
									parsedData[colIndex].colHasDataAfter = true;
									if (logger.isDebugEnabled()) {
										logger.debug("After  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetAfter,
												(parsedData[colIndex].colOffsetAfter + parsedData[colIndex].colLengthAfter)));
									}
								}
							}
						}
					}
					index++;
					continue;
				}

				// Same quote stripping as inserts; updateBefore decides which half of the slot
				// receives the offsets.
				if (retStatus == status.END_OF_COLUMN_QUOTED) {
					end = index;
					if (updateBefore) {
						parsedData[colIndex].colOffsetBefore = begin + 1;
						parsedData[colIndex].colLengthBefore = (end - begin - 2);
						parsedData[colIndex].colHasDataBefore = true;
						if (logger.isDebugEnabled()) {
							logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
									(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
						}
					} else {
						parsedData[colIndex].colOffsetAfter = begin + 1;
						parsedData[colIndex].colLengthAfter = (end - begin - 2);
						parsedData[colIndex].colHasDataAfter = true;
						if (logger.isDebugEnabled()) {
							logger.debug("After  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetAfter,
									(parsedData[colIndex].colOffsetAfter + parsedData[colIndex].colLengthAfter)));
						}
					}
				} else {
					end = index;
					if (updateBefore) {
						parsedData[colIndex].colOffsetBefore = begin;
						parsedData[colIndex].colLengthBefore = end - begin;
						parsedData[colIndex].colHasDataBefore = true;
						parsedData[colIndex].colHasQuotesBefore = false;
						if (logger.isDebugEnabled()) {
							logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
									(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
						}
					} else {
						parsedData[colIndex].colOffsetAfter = begin;
						parsedData[colIndex].colLengthAfter = end - begin;
						parsedData[colIndex].colHasDataAfter = true;
						parsedData[colIndex].colHasQuotesAfter = false;
						if (logger.isDebugEnabled()) {
							logger.debug("After  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetAfter,
									(parsedData[colIndex].colOffsetAfter + parsedData[colIndex].colLengthAfter)));
						}
					}
				}
				// Reached only outside brackets; moves begin past the separator.
				begin = end + 1;
			}
			// Marks the opening quote of a column name so the name-end step can strip it.
			if (retStatus == status.COLUMN_NAME_START) {
				begin = index;
			}

			// Offset begin+1 and length end-begin-2 drop both quotes, e.g. begin=30 and end=34
			// give a two-character name starting at 31.
			if (retStatus == status.COLUMN_NAME_END) {
				end = index;
				colNameOffset = begin + 1;
				colNameLen = end - begin - 2;
				begin = end + 1;
				if (logger.isDebugEnabled()) {
					logger.debug("\nColumnName "
							+ sqlRedo.substring(colNameOffset, colNameOffset + colNameLen));
				}				
				String columnName = sqlRedo.substring(colNameOffset,
						colNameOffset + colNameLen);
				
				columnFound = false;
				int i = 0;
				// Exact, case-sensitive match against the table's column names; the matching
				// position becomes the slot index for the values that follow.
				for (i = 0; i < table.getColumns().size(); i++) {
					Column column = (OracleColumn) columnList.get(i);
					if (columnName.compareTo(column.getName()) == 0) {
						columnFound = true;
						break;
					}
				}
				// An unknown column stops the scan; the saved name goes into the exception thrown
				// after the reset.
				if (!columnFound) {
					logger.error("\nColumnName not found" + columnName);
					columnNotFoundString = columnName;
					break;
				}
				colIndex = i;
			}

			// Value text starts after the character that produced this status.
			if (retStatus == status.COLUMN_DATA_START) {
				begin = index + 1;
			}

			// From here on, values go to the before-image fields, and colIndex restarts at 0 until
			// the next column name sets it.
			if (retStatus == status.BEFORE_IMAGE_START) {
				colIndex = 0;
				if (logger.isDebugEnabled()) {
					logger.debug("\n Before Image Start \n");
				}
				updateBefore = true;
			}

			index++;
			// Closes the final value into the current image, stripping quotes when the last
			// character is a single quote.
			if (index == sqlRedo.length()) {
				if (c == Constants.SINGLE_QUOTE_CHAR) {

					end = index;
					if (updateBefore) {
						parsedData[colIndex].colOffsetBefore = begin + 1;
						parsedData[colIndex].colLengthBefore = (end - begin - 2);
						parsedData[colIndex].colHasDataBefore = true;
						if (logger.isDebugEnabled()) {
							logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
									(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
						}
					} else {
						parsedData[colIndex].colOffsetAfter = begin + 1;
						parsedData[colIndex].colLengthAfter = (end - begin - 2);
						parsedData[colIndex].colHasDataAfter = true;
						if (logger.isDebugEnabled()) {
							logger.debug("After  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetAfter,
									(parsedData[colIndex].colOffsetAfter + parsedData[colIndex].colLengthAfter)));
						}
					}
				} else {
					end = index;
					if (updateBefore) {
						parsedData[colIndex].colOffsetBefore = begin;
						parsedData[colIndex].colLengthBefore = end - begin;
						parsedData[colIndex].colHasDataBefore = true;
						parsedData[colIndex].colHasQuotesBefore = false;
						if (logger.isDebugEnabled()) {
							logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
									(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
						}
					} else {
						parsedData[colIndex].colOffsetAfter = begin;
						parsedData[colIndex].colLengthAfter = end - begin;
						parsedData[colIndex].colHasDataAfter = true;
						parsedData[colIndex].colHasQuotesAfter = false;
						if (logger.isDebugEnabled()) {
							logger.debug("After  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetAfter,
									(parsedData[colIndex].colOffsetAfter + parsedData[colIndex].colLengthAfter)));
						}
					}
				}
				break;
			}
		}

		stateMachineUpdateDelete.reset();
		
		// columnFound holds only the result of the last name lookup, so it is also false when no
		// column name was parsed at all.
		if (!skipNoOfColCheck && !columnFound){
			String warnStr = "Invalid sql_redo value column :" + columnNotFoundString + " not found for table name :" + table.getName();
			OracleException orclException = new OracleException(Error.FAILED_UPDATE_OPERATION, warnStr);
			throw orclException;
		}
	}

	/**
	 * Works like parseUpdateRecord but writes only before-image fields, each at the index of its
	 * named column. Throws INVALID_SQL_REDO_VALUE if nothing follows the prefix, and
	 * FAILED_DELETE_OPERATION for an unknown column or when no name was found, unless a ROWID
	 * column ended the scan.
	 */
	public void parseDeleteRecord(String sqlRedo, OracleTable table, RedoDataOffsets[] parsedData) throws OracleException {
		int index = 0;
		int colIndex = 0;
		int colNameOffset = 0;
		int colNameLen = 0;
		int begin = 0;
		int end = 0;
		boolean insideBracket = false;
		ArrayList<Column> columnList = table.getColumns();
		boolean columnFound = false;
		boolean skipNoOfColCheck = false;
		String columnNotFoundString = "";
		sqlText = sqlRedo;
		int deleteStmtLength = table.getLogMnrDeleteStmtLength();
		index = deleteStmtLength;
		begin = deleteStmtLength;

		if (begin >= sqlRedo.length()) {
			String warnStr = "Invalid sql_redo value for table : " + table.getName();
			OracleException orclException = new OracleException(Error.INVALID_SQL_REDO_VALUE, warnStr);
			throw orclException;
		}

		while (true) {
			char c = sqlRedo.charAt(index);

			status retStatus = stateMachineUpdateDelete.process(c);
			if (retStatus == status.COLUMN_IS_ROWID) {
				skipNoOfColCheck = true;
				parsedData[colIndex].colHasDataBefore = false;
				parsedData[colIndex].colHasDataAfter = false;
				break;
			}
			if (retStatus == status.END_OF_COLUMN_QUOTED || retStatus == status.END_OF_COLUMN
					|| retStatus == status.CLOSE_BRK || retStatus == status.OPEN_BRK) {
				if (retStatus == status.OPEN_BRK)
					insideBracket = true;
				if (insideBracket) {
					// A bracketed value is closed at its closing bracket, bracket included; if
					// more text follows, begin skips the next character.
					if (retStatus == status.CLOSE_BRK) {
						insideBracket = false;
						if (index + 1 == sqlRedo.length()) {
							end = index + 1;

							parsedData[colIndex].colOffsetBefore = begin;
							parsedData[colIndex].colLengthBefore = end - begin;
							parsedData[colIndex].colHasDataBefore = true;
							if (logger.isDebugEnabled()) {
								logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
										(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
							}
							break;
						} else {
							end = index + 1;

							parsedData[colIndex].colOffsetBefore = begin;
							parsedData[colIndex].colLengthBefore = end - begin;
							parsedData[colIndex].colHasDataBefore = true;
							if (logger.isDebugEnabled()) {
								logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
										(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
							}

							begin = end + 1;
						}
					}
					index++;
					continue;
				}

				if (retStatus == status.END_OF_COLUMN_QUOTED) {
					end = index;
					parsedData[colIndex].colOffsetBefore = begin + 1;
					parsedData[colIndex].colLengthBefore = (end - begin - 2);
					parsedData[colIndex].colHasDataBefore = true;
					if (logger.isDebugEnabled()) {
						logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
								(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
					}
				} else {
					end = index;

					parsedData[colIndex].colOffsetBefore = begin;
					parsedData[colIndex].colLengthBefore = end - begin;
					parsedData[colIndex].colHasDataBefore = true;
					parsedData[colIndex].colHasQuotesBefore = false;
					if (logger.isDebugEnabled()) {
						logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
								(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
					}
				}
				begin = end + 1;
			}
			if (retStatus == status.COLUMN_NAME_START) {
				begin = index;
			}

			if (retStatus == status.COLUMN_NAME_END) {
				end = index;
				colNameOffset = begin + 1;
				colNameLen = end - begin - 2;
				begin = end + 1;
				if (logger.isDebugEnabled()) {
					logger.debug("\nColumnName " + sqlRedo.substring(colNameOffset, colNameOffset + colNameLen));
				}
				String columnName = sqlRedo.substring(colNameOffset, colNameOffset + colNameLen);

				columnFound = false;
				int i = 0;
				for (i = 0; i < table.getColumns().size(); i++) {
					OracleColumn column = (OracleColumn) columnList.get(i);
					if (columnName.compareTo(column.getName()) == 0) {
						columnFound = true;
						break;
					}
				}
				if (!columnFound) {
					logger.error("\nColumnName not found" + columnName);
					columnNotFoundString = columnName;
					break;
				}
				colIndex = i;
			}

			if (retStatus == status.COLUMN_DATA_START) {
				begin = index + 1;
			}

			// Only resets colIndex; there is no image flag to flip because every value here
			// already goes to the before image.
			if (retStatus == status.BEFORE_IMAGE_START) {
				colIndex = 0;
				if (logger.isDebugEnabled()) {
					logger.debug("\n Before Image Start \n");
				}
			}

			index++;
			// Closes the final value, stripping quotes when the last character is a single quote.
			if (index == sqlRedo.length()) {
				if (c == Constants.SINGLE_QUOTE_CHAR) {
					end = index;

					parsedData[colIndex].colOffsetBefore = begin + 1;
					parsedData[colIndex].colLengthBefore = (end - begin - 2);
					parsedData[colIndex].colHasDataBefore = true;
					if (logger.isDebugEnabled()) {
						logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
								(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
					}
				} else {
					end = index;
					parsedData[colIndex].colOffsetBefore = begin;
					parsedData[colIndex].colLengthBefore = end - begin;
					parsedData[colIndex].colHasDataBefore = true;
					parsedData[colIndex].colHasQuotesBefore = false;
					if (logger.isDebugEnabled()) {
						logger.debug("Before  ColumnData " + sqlRedo.substring(parsedData[colIndex].colOffsetBefore,
								(parsedData[colIndex].colOffsetBefore + parsedData[colIndex].colLengthBefore)));
					}
				}
				break;
			}
		}

		stateMachineUpdateDelete.reset();
		
		// As in updates, columnFound reflects only the last lookup, and the reset above has
		// already run.
		if (!skipNoOfColCheck && !columnFound){
			String warnStr = "Invalid sql_redo value column :" + columnNotFoundString + " not found for table name :" + table.getName();
			OracleException orclException = new OracleException(Error.FAILED_DELETE_OPERATION, warnStr);
			throw orclException;
		}
	}
}
