/*
 * Builds a file name for each event when files are named dynamically, and remembers which names
 * already have a file. The properties set the prefix, the suffix and a static token with its
 * insertion index. intiliazeEventLookup must then supply the token names and fields, and it turns
 * dynamic naming on when the factory returns a lookup. createFilePath forms a name from the
 * event's token values, stores it as the current name and reports whether the cache lacks it.
 * putInFileCache records names after that.
 */
package com.taldadex.io.dynamicfilename;

import com.taldadex.io.dynamicdirectory.DirectoryCreationContext;
import com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException;
import com.alrivo.event.Event;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.utils.lookup.EventLookup;
import com.alrivo.source.lib.utils.lookup.EventLookupFactory;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FileEventLookup
{
	private String filePrefix;
	private String fileSuffix;
	private EventLookup eventLookup;
	private boolean dynamicFileEnabled = false;
	private String currentFileName;
	protected Map<String, Object> fileCache;
	private boolean fileNameMalformed = false;
	private String staticTokenVal ;
	private int staticTokenidx ;
	private String[] tokenList;
	
	public FileEventLookup(Map<String, Object> properties) {
		Property prop = new Property(properties);
		// Case-insensitive ordering makes names that differ only in letter case count as the same
		// cached file.
		fileCache = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		filePrefix = prop.getString("fileprefix", "");
		fileSuffix = prop.getString("filesuffix", "");
		// The default of -1 never matches either position check below, because both sums are at
		// least 1.
		staticTokenidx = prop.getInt("filestatictokenidx",-1);
		staticTokenVal = prop.getString("filestatictokenval","");
	}
	/**
	 * Only sets the current name; the cache, prefix, suffix and lookup keep their default values.
	 */
	public FileEventLookup(String fileName) {
		this.currentFileName = fileName;
	}

	public void intiliazeEventLookup(String[] tokens, Field[] field) throws IllegalArgumentException
	{
		eventLookup = EventLookupFactory.getEventLookup(field, tokens);
		if (eventLookup != null) 
		{
			dynamicFileEnabled = true;
		}
		// The token names are kept so that formFileString can compare their lengths with the
		// static token index.
		tokenList = tokens;
	}

	public boolean isDynamicFileEnabled() {
		return dynamicFileEnabled;
	}

	/**
	 * Returns true when the formed name is not cached yet, which means a new file is needed.
	 * Without a lookup the name is the empty string.
	 */
	public boolean createFilePath(DirectoryCreationContext dirFileCreationContext) throws IllegalArgumentException
	{
		String fileToBeCreated = "";
		if (eventLookup != null)
		{
			Event event = dirFileCreationContext.getEvent();
			fileToBeCreated = formFileString(event);
		}
		currentFileName = fileToBeCreated;
		boolean fileCreated = false;
		if (fileCache.get(fileToBeCreated) == null)
		{
			fileCreated = true;
		} 
		return fileCreated;
	}

	/*
	 * Builds prefix + token values + suffix; the static token value, wrapped in '%',
	 * is inserted where the running position matches the configured index.
	 */
	private String formFileString(Event event) throws IllegalArgumentException
	{
		try
		{
			// i steps through tokenList in step with the event values; cnt grows by 2 for each
			// token and by 2 more for each static insertion.
			int i = 0, cnt=0;
			fileNameMalformed = false;
			StringBuilder fileToBeCreated = new StringBuilder();
			fileToBeCreated.append(filePrefix);
			// Example: prefix "log" has length 3, so an index of 4 puts "%val%" right after it.
			if(fileToBeCreated.length() + 1 == staticTokenidx)
			{
				fileToBeCreated.append("%");
				fileToBeCreated.append(staticTokenVal);
				fileToBeCreated.append("%");
			}
			Iterator<Object> tokenNameIterator = eventLookup.get(event).iterator();
			while (tokenNameIterator.hasNext())
			{
				cnt = cnt + 2;
				String validatedFilename = getValidatedFileTokenValue(tokenNameIterator.next());
				fileToBeCreated.append(validatedFilename);
				// This compares the token name length, not the value length. Example: prefix
				// "log", first token name "host" and cnt 2 give 3+4+2 = 9, so an index of 9
				// inserts the static token after the first value. If tokenList is shorter than the
				// lookup result, the exception is thrown inside the try and rethrown below.
				if(filePrefix.length() + tokenList[i++].length() + cnt == staticTokenidx)
				{
					fileToBeCreated.append("%");
					fileToBeCreated.append(staticTokenVal);
					fileToBeCreated.append("%");
					cnt=cnt+2;
				}
			}
			fileToBeCreated.append(fileSuffix);
			String formedName = fileToBeCreated.toString();
			// A whole name of "." or ".." refers to a directory, so it is flagged as well.
			if (formedName.equals(".") || formedName.equals(".."))
			{
				fileNameMalformed = true;
			}
			return formedName;
		} 
		catch (Exception e)
		{
			// Any failure, including one from the lookup, is wrapped with its cause kept.
			throw new IllegalArgumentException("Unable to form directory string for creating dynamic directory",e);
		}
	}

	/*
	 * Returns the trimmed token value; a null or empty value, or one that contains a path
	 * separator or is a relative path reference, marks the file name as malformed.
	 */
	public String getValidatedFileTokenValue(Object fileValue) 
	{
		String fileName = null;

		if (fileValue != null) 
		{
			fileName = ((fileValue).toString()).trim();

			if (fileName.isEmpty() || isPathReference(fileName)) 
			{
				// The flag is cleared again when the next file name is formed.
				fileNameMalformed = true;

			}
		} 
		else 
		{
			fileNameMalformed = true;
		}

		return fileName;
	}

	private static boolean isPathReference(String name)
	{
		// Checks both separator styles, so a token value cannot add a directory level.
		return name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
				|| name.equals(".") || name.equals("..");
	}

	public String getCurrentFileName() {
		return currentFileName;
	}

	public void putInFileCache(String updateFilename)
	{
		// Names are recorded only when dynamic naming is on. The value 1 only marks presence,
		// since createFilePath checks for a non-null entry.
		if(dynamicFileEnabled)
			fileCache.put(updateFilename, 1);
	}

	public EventLookup getEventLookup() {
		return eventLookup;
	}

	public String getFilePrefix() {
		return filePrefix;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	/**
	 * Reflects the last name formed by createFilePath, so read it after that call.
	 */
	public boolean isFileNameMalformed() {
		return fileNameMalformed;
	}
}
