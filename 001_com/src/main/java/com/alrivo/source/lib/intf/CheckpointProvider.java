package com.alrivo.source.lib.intf;

import com.alrivo.recovery.CheckpointDetail;
import com.alrivo.recovery.Position;

/**
 * A parser that tracks its own restart point.
 */
public interface CheckpointProvider {
	CheckpointDetail getCheckpointDetail();

	/**
	 * The position of the last record handed out, or null when there is none yet.
	 */
	Position getPositionDetail();
}
