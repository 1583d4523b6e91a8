/*
 * Uses a send handler that buffers each transaction's events until it ends.
 */
package com.alrivo.cdcProcess;

public abstract class BufferedCDCProcess extends CDCProcess
{
    @Override
    protected CDCSendHandler newCDCSendHandler()
    {
        return new BufferedCDCSendHandler(this);
    }
}
