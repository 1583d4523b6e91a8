/*
 * Wraps a file with its creation time in milliseconds, read once at construction, so wrapped files
 * sort oldest first by that time.
 */
package com.alrivo.source.lib.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Compare implements Comparable<Object>{
    public File file;
    public long time;
    private Logger logger = LogManager.getLogger(Compare.class);

    public Compare(File file) {
        this.file = file;
        this.time = getFileCreationTime(file);
    }
 
    /**
     * Returns 0 when the attributes can't be read, so such files sort as the oldest.
     */
    private long getFileCreationTime(File file) {
    	Path path = file.toPath();
    	long creationTime = 0;
    	
		try {
			BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
			creationTime = attributes.creationTime().toMillis();
		} catch (IOException e) {
			logger.error(e);
		}
    	
    	return creationTime;
    }
 
    /**
     * Casts its argument to Compare, so any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object comp)
    {
        long u = ((Compare)comp).time;
        return (time<u ? -1 : (time==u ? 0 : 1));
    }
}
