/*
 * Base for writers that buffer output locally and push each rolled-over file to cloud storage
 * instead of keeping it. It changes two inherited flags before the inherited init runs, and it
 * turns every rollover into a call to the abstract triggerUpload that subclasses implement. It
 * takes its rollover policy from the "uploadpolicy" property, and it offers a helper that leaves a
 * local objects directory existing and empty.
 */
package com.taldadex.io.target.commons;

import com.taldadex.io.target.commons.exception.exceptions.FileIOException;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class CloudStorageWriter extends LocalFileWriter {

    static final Logger logger = LogManager.getLogger(CloudStorageWriter.class);

    @Override
    public void init(Map<String, Object> writerProperties, Map<String, Object> formatterProperties, UUID inputStream, String distributionID)
            throws Exception {
        // Both flags are assigned before super.init so they already hold false while the inherited
        // initialisation runs.
        createLocalDirectory = false;
        updateFLMOnClose = false;
        super.init(writerProperties, formatterProperties, inputStream, distributionID);
    }

    @Override
    public void operateOnRolledOverFile(File file, String directoryName) throws AdapterException {
        triggerUpload(file, directoryName);
    }

    public abstract void triggerUpload(File file, String directoryName) throws AdapterException;

    @Override
    public String getLocalFileRolloverPolicyValue(Property property) {
        // The second argument is the default policy string, used when the property does not supply
        // one.
        return property.getString("uploadpolicy", "eventcount:10000,interval:5m");
    }
    
    protected void createOrClearLocalObjectsDirectory(String objectsDirectoryName) throws Exception {
        File objectsDirectory = new File(objectsDirectoryName);
        if (!objectsDirectory.exists()) {
        	// Create new local file directory
        	objectsDirectory.mkdirs();
        } else {
        	// Local file directory already exists, wipe it out to clean local buffer
            try {
                // Deletes recursively and then recreates, so leftover files from an earlier run
                // are gone; an IOException is rethrown as a FileIOException that names the
                // directory.
                FileUtils.deleteDirectory(objectsDirectory);
                objectsDirectory.mkdirs();
            } catch (IOException e) {
                throw new FileIOException("Failure in clearing contents in local S3 buffer directory " + objectsDirectory, e);
            }
        }
    }
}
