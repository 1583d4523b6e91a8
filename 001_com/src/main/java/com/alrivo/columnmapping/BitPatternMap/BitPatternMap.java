package com.alrivo.columnmapping.BitPatternMap;

import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.cdc.common.Table;
import com.alrivo.source.lib.meta.DatabaseColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps an event's presence bitmap onto the columns of the target table.
 */
public class BitPatternMap
{
	/**
	 * Gives, in target column order, the indexes of the target columns whose value the event
	 * carries. A target column is matched to the source column of the same name (ignoring case)
	 * and counts when that column's bit is set. A target column with no such source column is
	 * filled by its fetcher, not from the image, and always counts. A null bitmap means every
	 * column is present. isAfter only tells which image the bitmap belongs to.
	 */
	public static Integer[] getPattern(WAEvent event, byte[] bitmap, Table srcTable, Table tgtTable, boolean isAfter)
	{
		DatabaseColumn[] srcColumns = srcTable.getColumns();
		DatabaseColumn[] tgtColumns = tgtTable.getColumns();
		List<Integer> pattern = new ArrayList<Integer>();
		for (int tgtIndex = 0; tgtIndex < tgtColumns.length; tgtIndex++)
		{
			int srcIndex = indexOf(srcColumns, tgtColumns[tgtIndex].getName());
			if (srcIndex < 0 || isPresent(bitmap, srcIndex))
			{
				pattern.add(tgtIndex);
			}
		}
		return pattern.toArray(new Integer[pattern.size()]);
	}

	private static int indexOf(DatabaseColumn[] columns, String name)
	{
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].getName() != null && columns[i].getName().equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Seven bits per byte, low bit first, as the platform's presence bitmaps are laid out: index 9
	 * is byte 1, mask 0x04. Bits past the end of the bitmap are absent.
	 */
	private static boolean isPresent(byte[] bitmap, int index)
	{
		if (bitmap == null)
		{
			return true;
		}
		int pos = index / 7;
		if (pos >= bitmap.length)
		{
			return false;
		}
		return (bitmap[pos] & (1 << (index % 7))) != 0;
	}
}
