/*
 * Keeps the highest position written so far: the first update copies the position into a
 * MutableStemma, and later updates merge higher values into it. getAckPosition converts that
 * value, so at least one updatePosition call must come before it.
 */
package com.alrivo.utils.writers.common;

import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.MutableStemma;
import com.alrivo.recovery.Position;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleCheckpointer implements Checkpointer {
    private final static Logger logger = LogManager.getLogger(SimpleCheckpointer.class);
    private MutableStemma checkpointingValue;
    @Override
    public void updatePosition(ImmutableStemma pos) {
        if(checkpointingValue == null) {
            checkpointingValue = MutableStemma.from(pos);
        } else {
            checkpointingValue.mergeHigher(pos);
        }
    }

    /**
     * Return the highest position merged so far as the position to acknowledge.
     **/
    @Override
    public Position getAckPosition() {
        return checkpointingValue.toPosition();
    }
}
