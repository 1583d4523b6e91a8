package com.taldadex.io.file.persistence.util;

import com.alrivo.runtime.fileMetaExtension.FileMetadataExtension;
import com.alrivo.source.lib.rollingpolicy.property.RollOverProperty;
import com.alrivo.uuid.UUID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the file-lineage entries of one file writer, one per written file, keyed by directory
 * plus file name, from creation until the writer closes.
 */
public class FileMetadataPersistenceManager {

    private static final Logger logger = LogManager.getLogger(FileMetadataPersistenceManager.class);

    private final String componentName;
    private final UUID componentUUID;
    private final String distributionID;
    private final Map<String, Object> properties;
    private final Map<String, FileMetadataExtension> entries = new ConcurrentHashMap<>();

    /**
     * properties are the writer's properties, with the roll-over settings mapped from its rolling
     * policy.
     */
    public FileMetadataPersistenceManager(String componentName, UUID componentUUID, String distributionID, Map<String, Object> properties) {
        this.componentName = componentName;
        this.componentUUID = componentUUID;
        this.distributionID = distributionID;
        this.properties = properties;
    }

    /**
     * Roll-over settings for the files written under this directory and file name; every file
     * set of the writer shares the writer's settings.
     */
    public RollOverProperty getRolloverProperty(String directoryName, String fileName) {
        if (logger.isDebugEnabled()) {
            logger.debug(componentName + " : roll-over settings for {" + directoryName + fileName + "}");
        }
        return new RollOverProperty(properties);
    }

    /**
     * The entry kept under directory plus file name, or a new blank one (directory and file name
     * null) when there is none yet. A blank entry is kept only once it is created.
     */
    public FileMetadataExtension getFileMetadataExtension(String key) {
        FileMetadataExtension entry = entries.get(key);
        return entry != null ? entry : new FileMetadataExtension();
    }

    /**
     * The entry kept for this file in this directory, or null when there is none.
     */
    public FileMetadataExtension getMatchingFileMetadataEntry(String fileName, String directoryName) {
        return entries.get(directoryName + fileName);
    }

    public void createFileMetadataEntry(FileMetadataExtension fileMetadataExtension) {
        entries.put(keyOf(fileMetadataExtension), fileMetadataExtension);
        if (logger.isDebugEnabled()) {
            logger.debug(componentName + " (" + componentUUID + ", " + distributionID + ") created file entry " + keyOf(fileMetadataExtension));
        }
    }

    public void updateFileMetadataEntry(FileMetadataExtension fileMetadataExtension) {
        // An entry whose names were never filled in has no file to describe.
        if (fileMetadataExtension.getDirectoryName() == null || fileMetadataExtension.getFileName() == null) {
            return;
        }
        entries.put(keyOf(fileMetadataExtension), fileMetadataExtension);
        if (logger.isDebugEnabled()) {
            logger.debug(componentName + " updated file entry " + keyOf(fileMetadataExtension));
        }
    }

    /**
     * Drops every entry; called when the writer closes.
     */
    public void clear() {
        entries.clear();
    }

    private static String keyOf(FileMetadataExtension fileMetadataExtension) {
        return fileMetadataExtension.getDirectoryName() + fileMetadataExtension.getFileName();
    }
}
