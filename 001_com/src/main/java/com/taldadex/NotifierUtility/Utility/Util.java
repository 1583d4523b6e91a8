/*
 * Resolves a UUID to the full name of its metadata object, using the current security token, for
 * building readable messages.
 */
package com.taldadex.NotifierUtility.Utility;

import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.security.WASecurityManager;
import com.alrivo.uuid.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Util {
    private static final Logger logger = LogManager.getLogger(Util.class);

    // Get component name from uuid
    public static  String getComponentName(UUID sourceUUID){
        String componentName = "";
        try {
            componentName = MetadataRepository.getINSTANCE().getMetaObjectByUUID(sourceUUID, WASecurityManager.get().getTOKEN()).getFullName();
        }catch (MetaDataRepositoryException e){
          // Only MetaDataRepositoryException is caught: it is logged and the empty string is
          // returned, while any other exception reaches the caller.
          logger.error("There was an error obtaining component name from the given uuid "+sourceUUID);
        }
        return componentName;
    }
}
