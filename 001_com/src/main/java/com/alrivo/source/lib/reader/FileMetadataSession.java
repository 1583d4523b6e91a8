/*
 * Keeps one file's processing record for a component in step with a persistence manager.
 * createOrUpdateFileMetadataEntry looks up the record by file and directory, reusing or creating
 * it, and holds it as the current record. updateFileMetadataEntry then marks that record completed
 * at end of file. The create-or-update call must come first, since the update does nothing until a
 * current record exists.
 */
package com.alrivo.source.lib.reader;

import com.taldadex.io.file.persistence.util.FileMetadataPersistenceManager;
import com.alrivo.runtime.fileMetaExtension.FileMetadataExtension;
import com.alrivo.uuid.UUID;

import java.util.Map;

/**
 * This class will be used to get/create/update a new File Metadata Entry for the Flow
 */
public class FileMetadataSession 
{

    private final String componentName;
    private final UUID componentUUID;
    private final String distributionID;
    private final FileMetadataPersistenceManager persistenceManager;
    private FileMetadataExtension currentFileMetadata;

    /**
     * Builds its own persistence manager from the same identifiers plus the adapter properties;
     * the other constructor takes a ready-made one.
     */
    public FileMetadataSession(String componentName,UUID componentUUID,String distributionID,
            Map<String,Object> adapterProperties)
    {
        this(componentName, componentUUID, distributionID, new FileMetadataPersistenceManager(componentName, componentUUID, distributionID, adapterProperties));
    }
    
     public FileMetadataSession(String componentName,UUID componentUUID,String distributionID,
            FileMetadataPersistenceManager pMgr)
     {
         this.componentName = componentName;
         this.componentUUID = componentUUID;
         this.distributionID = distributionID;
         this.persistenceManager = pMgr;
     }
    
    /**
     * A match becomes the current record whatever its status. Only a COMPLETED match (compared
     * case-insensitively) is reopened: its wrap number rises, say from 1 to 2, it returns to
     * PROCESSING and is persisted. A match in any other status is reused unchanged with no write.
     * The creation time is used only when no match exists.
     */
    public void createOrUpdateFileMetadataEntry(String fileName,String directoryName, long fileCreationEpochMS)
    {
        FileMetadataExtension matchingEntry = persistenceManager.getMatchingFileMetadataEntry(fileName, directoryName);
       
        if(matchingEntry != null)
        {
            this.currentFileMetadata = matchingEntry;
            if(matchingEntry.getStatus().equalsIgnoreCase(FileMetadataExtension.Status.COMPLETED.toString()))
            {
                matchingEntry.setWrapNumber(matchingEntry.getWrapNumber() + 1L);
                matchingEntry.setStatus(FileMetadataExtension.Status.PROCESSING.toString());
                persistenceManager.updateFileMetadataEntry(matchingEntry);
            }
        }
        else
            createFileMetadataEntry(fileName,directoryName,fileCreationEpochMS);
        
    }

    /**
     * A new record starts at wrap 1 in PROCESSING. Its own creation stamp is the current clock,
     * while the file's creation time is stored separately as given.
     */
    private void createFileMetadataEntry(String fileName,String directoryName, long fileCreationEpochMS) 
    {
        currentFileMetadata = new FileMetadataExtension();
        currentFileMetadata.setCreationTimeStamp(System.currentTimeMillis());
        currentFileMetadata.setDirectoryName(directoryName);
        currentFileMetadata.setExternalFileCreationTime(fileCreationEpochMS);
        currentFileMetadata.setFileName(fileName);
        currentFileMetadata.setParentComponent(componentName);
        currentFileMetadata.setParentComponentUUID(componentUUID);
        currentFileMetadata.setStatus(FileMetadataExtension.Status.PROCESSING.toString());
        currentFileMetadata.setWrapNumber(1L);
        currentFileMetadata.setDistributionID(distributionID);
        persistenceManager.createFileMetadataEntry(currentFileMetadata);
        
    }
    
    /**
     * The current record is not cleared afterwards, so a repeated call persists the same record
     * again with a newer roll-over time.
     */
    public void updateFileMetadataEntry()
    {
        if(currentFileMetadata == null)
            return;
        currentFileMetadata.setReasonForRollOver(FileMetadataExtension.ReasonForRollOver.EOF.toString());
        currentFileMetadata.setRollOverTimeStamp(System.currentTimeMillis());
        currentFileMetadata.setStatus(FileMetadataExtension.Status.COMPLETED.toString());
        persistenceManager.updateFileMetadataEntry(currentFileMetadata);
    }

    /**
     * Null until the first create-or-update call.
     */
    public FileMetadataExtension getCurrentFileMetadata() 
    {
       return currentFileMetadata;
    }
    
}
