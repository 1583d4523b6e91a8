/*
 * Records the latest written position as a stemma and reports the acknowledged position back.
 */
package com.alrivo.utils.writers.common;

import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.Position;

public interface Checkpointer {
    
    public void updatePosition(ImmutableStemma posStemma);

    public Position getAckPosition() throws Exception;
    
}
