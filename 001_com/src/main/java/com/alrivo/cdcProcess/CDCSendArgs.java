/*
 * Carries one send call's event, output channel and position to the handler's per-operation
 * functions and into BufferedCDCSendHandler's buffer; position is null from the two-argument send.
 */
package com.alrivo.cdcProcess;

import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ImmutableStemma;

public class CDCSendArgs {
    
    private WAEvent event;
    private int channel;
    private ImmutableStemma pos;

    public CDCSendArgs(WAEvent event, int channel, ImmutableStemma pos)
    {
        this.event = event;
        this.channel = channel;
        this.pos = pos;
    }

    public WAEvent getEvent()
    {
        return event;
    }

    public int getChannel()
    {
        return channel;
    }

    public ImmutableStemma getPos()
    {
        return pos;
    }
}
