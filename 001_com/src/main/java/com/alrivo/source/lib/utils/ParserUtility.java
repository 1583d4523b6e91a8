/*
 * Resolves a type name to a loaded Java class by looking the type up in the metadata repository,
 * falling back to loading the name directly as a class. A bare name takes its namespace from the
 * metadata object of sourceUUID, while a dotted name supplies its own. An empty or null name
 * yields null, and repository or class-loading failures surface as exceptions.
 */
package com.alrivo.source.lib.utils;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.components.EntityType;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.security.WASecurityManager;
import com.alrivo.uuid.UUID;

/**
 * This ParserUtility class is used to store the parser specific static utility functions 
 * which can be used across all the different parsers.
 *
 */
public class ParserUtility {
	
	public static Class<?> loadTypeClass(final String typeName, UUID sourceUUID) throws Exception {
        if (typeName == null || typeName.isEmpty()) {
            return null;
        }

        String typeNamespace = null;
        String typeNameOnly = null;

        // Only the first two dot-separated parts are used, so "ns.Type" gives namespace ns and
        // name Type, while "a.b.c" drops c.
        if (typeName.indexOf(".") != -1) {
            // name with namespace prefixed
            typeNamespace = (typeName.split("\\."))[0];
            typeNameOnly = (typeName.split("\\."))[1];
        }
        else {
            try {
                typeNamespace = MetadataRepository.getINSTANCE().getMetaObjectByUUID(sourceUUID, WASecurityManager.get().getTOKEN()).nsName;
                typeNameOnly = typeName;
            } catch (MetaDataRepositoryException mdre) {
                throw new MetaDataRepositoryException("Failure in Adapter initialization", mdre);
            }

        }
        try {
            final MetaInfo.Type eventType = (MetaInfo.Type)MetadataRepository.getINSTANCE().getMetaObjectByName(EntityType.TYPE, typeNamespace, typeNameOnly, null, WASecurityManager.get().getTOKEN());
            if (eventType != null) {
                // Classes are loaded through the system class loader, using the class name
                // recorded on the type.
                final Class<?> eventClass = ClassLoader.getSystemClassLoader().loadClass(eventType.className);

                return eventClass;
            }

            // When the repository has no such type, the full original typeName, dots included, is
            // tried as a class name.
            final Class<?> eventClass = ClassLoader.getSystemClassLoader().loadClass(typeName);
            return eventClass;
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new AdapterException("Failure in Adapter initialization. Could not locate type or class " + typeName + ".");
        } catch (MetaDataRepositoryException mdre) {
            throw new MetaDataRepositoryException("Failure in Adapter initialization", mdre);
        }
    }

}
