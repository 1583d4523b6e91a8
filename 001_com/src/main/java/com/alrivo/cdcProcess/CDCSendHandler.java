/*
 * Routes each event by its OperationName through one of three case-insensitive maps of handler
 * functions: send publishes, skip counts and drops, check inspects the first data operation of a
 * transaction for a marker table. BEGIN, COMMIT and ROLLBACK map to the same function in all three
 * maps; BEGIN switches the active map to check when loop detection is enabled, and check then
 * switches to send or skip for the rest of the transaction. Names in no map are published
 * directly.
 */
package com.alrivo.cdcProcess;

import com.alrivo.common.constants.Constant;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ImmutableStemma;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CDCSendHandler
{
    private static final Logger logger = LogManager.getLogger(CDCProcess.class);

    /**
     * The CDCProcess object which created this object
     */
    protected CDCProcess process;

    private Map<String, Function<CDCSendArgs, Void>> sendMapper;
    private Map<String, Function<CDCSendArgs, Void>> skipMapper;
    private Map<String, Function<CDCSendArgs, Void>> checkMapper;
    private Map<String, Function<CDCSendArgs, Void>> mapper;

    public CDCSendHandler(CDCProcess process)
    {
        this.process = process;
        sendMapper = new TreeMap<String,Function<CDCSendArgs, Void>>(String.CASE_INSENSITIVE_ORDER);
        skipMapper = new TreeMap<String,Function<CDCSendArgs, Void>>(String.CASE_INSENSITIVE_ORDER);
        checkMapper = new TreeMap<String,Function<CDCSendArgs, Void>>(String.CASE_INSENSITIVE_ORDER);
        initMaps();
        // Starts in send mode, so operations before the first BEGIN are published without a loop
        // check.
        mapper = sendMapper;
    }

    // the CDC sendHandler decides how and if to send to publish
    public void send(WAEvent event, int channel, ImmutableStemma pos)
            throws Exception {

        String operationName = (String) event.metadata.get("OperationName");
        Function<CDCSendArgs, Void> caller = mapper.get(operationName);
        if(caller == null) {
            caller = this::sender;
        }
        try {
            caller.apply(new CDCSendArgs(event, channel, pos)); 
        }
        catch (RuntimeException r) {
            // Unwraps the unchecked wrapper from sender so callers get the original failure as the
            // cause.
            throw new Exception(r.getMessage(), r.getCause());
        }
    }

    private void initMaps()
    {
        Function<CDCSendArgs, Void> beginFunc, commitFunc, rollbackFunc;
        // With filtering on, boundary events are not published but BEGIN still resets the active
        // map.
        if (process.isFilterTransactionBoundaries()) {
            beginFunc = this::skipOnBegin;
            commitFunc = this::skipOnCommit;
            rollbackFunc = this::skipOnRollback;
        }
        else {
            beginFunc = this::sendOnBegin;
            commitFunc = this::sendOnCommit;
            rollbackFunc = this::sendOnRollback;
        }
        sendMapper.put(Constant.BEGIN_OPERATION, beginFunc); skipMapper.put(Constant.BEGIN_OPERATION, beginFunc); checkMapper.put(Constant.BEGIN_OPERATION, beginFunc);
        sendMapper.put(Constant.COMMIT_OPERATION, commitFunc); skipMapper.put(Constant.COMMIT_OPERATION, commitFunc); checkMapper.put(Constant.COMMIT_OPERATION, commitFunc);
        sendMapper.put(Constant.ROLLBACK_OPERATION, rollbackFunc); skipMapper.put(Constant.ROLLBACK_OPERATION, rollbackFunc); checkMapper.put(Constant.ROLLBACK_OPERATION, rollbackFunc);


        Function<CDCSendArgs, Void> sendFunc = this::sender;
        Function<CDCSendArgs, Void> skipFunc = this::skipper;
        Function<CDCSendArgs, Void> checkFunc = this::checker;
        // Data operations get a different function per map, which is what makes switching maps
        // change behaviour.
        for( int i=0; i< process.getOperationNamesList().size(); i++){
            sendMapper.put(process.getOperationNamesList().get(i), sendFunc);
            skipMapper.put(process.getOperationNamesList().get(i), skipFunc);
            checkMapper.put(process.getOperationNamesList().get(i), checkFunc);
        }
    }

    public Void sendOnBegin(CDCSendArgs args)
    {
        sender(args);
        resetMapper();
        return null;
    }
    
    public Void skipOnBegin(CDCSendArgs args) 
    {
        resetMapper();
        return null;
    }

    /**
     * Commit and rollback leave the active map unchanged; only the next BEGIN resets it.
     */
    public Void sendOnCommit(CDCSendArgs args)
    {
        sender(args);
        return null;
    }
    
    public Void skipOnCommit(CDCSendArgs args)
    {
        return null;
    }

    public Void sendOnRollback(CDCSendArgs args)
    {
        sender(args);
        return null;
    }
    
    public Void skipOnRollback(CDCSendArgs args) 
    {
        return null;
    }    
    
    /**
     * Wraps checked exceptions so it fits Function; send rewraps them.
     */
    public Void sender(CDCSendArgs args)
    {
        try {
            process.publish(args.getEvent(), args.getChannel(), args.getPos());
            return null;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Void skipper(CDCSendArgs args)
    {
        if(logger.isDebugEnabled()) {
            logger.debug("{" + (String) args.getEvent().metadata.get("OperationName") +"} has been skipped because of detected bi-directional loop");
        }
        // Counts each operation skipped after a loop is detected, not the one that detected it.
        process.setNumberOfSkippedOperations(process.getNumberOfSkippedOperations() + 1);
        return null;
    }

    public Void checker(CDCSendArgs args)
    {
        // Example with marker table S.M: BEGIN, insert into S.T, insert into S.M publishes both
        // inserts, since only the first data operation is checked; BEGIN, insert into S.M, insert
        // into S.T publishes neither and counts one transaction and one skipped operation.
        if(!process.getLoopHandler().isLoopTxn(args.getEvent())) {
            sender(args);
            setMapper(sendMapper);
        }
        else{
            if(logger.isDebugEnabled()) {
                logger.debug("Bi-directional loop has been detected and any more operations in this transaction will be skipped");
            }
            // Expects TxnID metadata on the operation that reveals the loop.
            String txnID = args.getEvent().metadata.get("TxnID").toString();
            process.setLastSkippedTransactionID(txnID);
            process.setNumberOfSkippedTransactions(process.getNumberOfSkippedTransactions() + 1);
            setMapper(skipMapper);
        }
        return null;
    }

    /**
     * Returns the live map, which changes as transactions begin and loops are detected.
     */
    public Map<String, Function<CDCSendArgs, Void>> getMapper()
    {
        return mapper;
    }

    public CDCProcess getCDCProcess() {
        return process;
    }

    private void setMapper(Map<String, Function<CDCSendArgs, Void>> mapper)
    {
        this.mapper = mapper;
    }

    private void resetMapper()
    {
        // Check mode only when marker tables are configured; otherwise every transaction starts in
        // send mode.
        if(process.getLoopHandler().isEnabled()) {
            setMapper(checkMapper);
        }
        else {
            setMapper(sendMapper);
        }
    }
}
