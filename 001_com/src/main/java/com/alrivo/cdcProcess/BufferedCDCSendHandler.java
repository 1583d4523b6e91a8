/*
 * Holds a transaction's events in memory and publishes them together when the transaction ends.
 * BEGIN clears the buffer and switches sender into buffering; COMMIT or ROLLBACK publishes the
 * buffer in arrival order and switches back. The base class's operation maps still decide which
 * operations reach sender, so skipped operations never enter the buffer.
 */
package com.alrivo.cdcProcess;

import java.util.ArrayList;
import java.util.function.Function;

public class BufferedCDCSendHandler extends CDCSendHandler
{
    ArrayList<CDCSendArgs> eventList = new ArrayList<>();
    /**
     * Starts unbuffered, so events arriving before any BEGIN publish immediately.
     */
    Function<CDCSendArgs, Void> sendOrBufferFunc = this::unbufferedSender;

    public BufferedCDCSendHandler(BufferedCDCProcess process)
    {
        super(process);
    }

    private void bufferEvent(CDCSendArgs eventData)
    {
        eventList.add(eventData);
    }

    private void clearEventBuffer()
    {
        eventList.clear();
    }

    /**
     * A publish failure is rethrown unchecked and leaves the buffer uncleared.
     */
    private void executeEvents()
    {
        for (CDCSendArgs eventData : eventList) {
            try {
                getCDCProcess().publish(eventData.getEvent(), eventData.getChannel(), eventData.getPos());
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        clearEventBuffer();
    }

    protected void onCommitOrRollback()
    {
        executeEvents();
        sendOrBufferFunc = this::unbufferedSender;
    }

    @Override
    public Void sendOnCommit(CDCSendArgs args)
    {
        // Flushing before the base call makes a published COMMIT follow the buffered events, since
        // sender is already direct by then.
        onCommitOrRollback();
        return super.sendOnCommit(args);        
    }
    
    @Override
    public Void skipOnCommit(CDCSendArgs args) 
    {
        onCommitOrRollback();
        return super.skipOnCommit(args);
    }

    @Override
    public Void sendOnRollback(CDCSendArgs args)
    {
        onCommitOrRollback();
        return super.sendOnRollback(args);        
    }
    
    @Override
    public Void skipOnRollback(CDCSendArgs args) 
    {
        onCommitOrRollback();
        return super.skipOnRollback(args);
    }

    protected void onBegin()
    {
        clearEventBuffer();
        sendOrBufferFunc = this::bufferedSender;
    }

    @Override
    public Void sendOnBegin(CDCSendArgs args)
    {
        // Buffering is switched on before the base call, so a published BEGIN is itself buffered
        // and goes out first at commit.
        onBegin();
        return super.sendOnBegin(args);        
    }
    
    @Override
    public Void skipOnBegin(CDCSendArgs args) 
    {
        onBegin();
        return super.skipOnBegin(args);
    }

    @Override         
    public Void sender(CDCSendArgs eventData)
    {
        return sendOrBufferFunc.apply(eventData);        
    }

    private Void bufferedSender(CDCSendArgs eventData)
    {
        bufferEvent(eventData);
        return null;
    }

    private Void unbufferedSender(CDCSendArgs eventData)
    {
        return super.sender(eventData);        
    }    
}
