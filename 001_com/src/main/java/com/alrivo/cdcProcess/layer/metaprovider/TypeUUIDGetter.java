/*
 * Declares lookup of a table's type UUID by its identifier.
 */
package com.alrivo.cdcProcess.layer.metaprovider;

import com.taldadex.Identifier.Identifier;
import com.alrivo.uuid.UUID;

public interface TypeUUIDGetter {
    UUID getTypeUUIDForTable(Identifier tableIdentifier);
}
