package com.alrivo.cdcProcess.layer.txncache;

import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.BufferManagement.BufferManager;
import com.alrivo.runtime.BufferManagement.BufferManagerFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps events in a buffer manager. Removing an event only records its sequence number, and
 * readers skip recorded numbers.
 */
class BufferBasedTxnDetails extends TxnDetails{

  Long totalEventsWritten;  
  
  HashSet<Long> removedSeqNumbers;

  BufferManager bufferManager = null;

  public BufferBasedTxnDetails(String largeBufferName, String path, String spillOverSize,Comparable<?> txnKey,TxnCacheCallback callback) {
    
    super(txnKey,callback);
    
    // txnKey must be a String because of this cast; any other key type throws ClassCastException.
    bufferManager = BufferManagerFactory.getBufferManager(largeBufferName,
        (String) txnKey, spillOverSize, path);

    totalEventsWritten = 0L;

    removedSeqNumbers = new HashSet<Long>();  
    
    seqNum = 0;

  }

  @Override
  public LinkedList<WAEvent> eventList() throws Exception {
    // Positions count from 1 in the order the buffer manager returns events. A position is dropped
    // when it is in removedSeqNumbers.
    List<WAEvent> eventSubList;
    LinkedList<WAEvent> eventList = new LinkedList<WAEvent>();
    long eventSeqNum = 0;

    eventSubList = bufferManager.get();

    while (eventSubList != null) {
      for (WAEvent event : eventSubList) {
        eventSeqNum++;

        if (!removedSeqNumbers.contains(eventSeqNum)) {
          eventList.add(event);
        }

      }
      eventSubList = bufferManager.get();
    }

    return eventList;

  }

  @Override
  public void clear() {    
    super.clear();
    this.bufferManager.close();
    totalNoOfOperations = 0L;
    removedSeqNumbers.clear();
  }
  
  long recentEventSeqNumber = 0;

  @Override
  protected long removeEvent() {
    // Returns 0 when nothing is marked removed.
    long maxKey = 0;
    if (!this.isEmpty()) {
      totalNoOfOperations--;
      // Works backwards from the newest sequence number, one per call. Example: after three adds,
      // two removals mark 3 and then 2.
      if (recentEventSeqNumber > 0) {
        maxKey = recentEventSeqNumber--;
        removedSeqNumbers.add(maxKey);
        if (logger.isDebugEnabled()) {
          logger.debug("Removed operation at sequenceNum {" + maxKey
              + "} from txn {" + txnId + "} No Of Ops {" + this.size()
              + "}");
        }
      }

    } else {
      if (logger.isDebugEnabled()) {
        logger.debug(
            "Transaction is empty {" + txnId + "} No Of Ops {" + this.size() + "}");
      }

    }

    return maxKey;

  }

  @Override
  public long size() {        
    return totalNoOfOperations;
  }

  @Override
  public boolean isEmpty() {

    if (this.size() == 1) {
      return true;
    }
    return false;
  }

  @Override
  public Long addEvent(Comparable<?> key, WAEvent event) throws IOException {

    this.totalNoOfOperations++;

    // The sequence number comes from the base class and is stored so the next removal starts from
    // the newest event.
    totalEventsWritten = super.addEvent(key,event);

    bufferManager.put(event);

    recentEventSeqNumber = totalEventsWritten;

    if (logger.isDebugEnabled()) {
      logger.debug("Added operation at RowID {" + key.toString()
          + "} sequenceNum {" + totalEventsWritten + "} into txn {" + txnId
          + "} No Of Ops {" + this.size() + "}");
    }

    return totalEventsWritten;
  }

  List<WAEvent> tmpEventList;

  int eventNum;

  long seqNum;

  @Override
  public WAEvent get() throws Exception {

    // Reading position is kept in tmpEventList, eventNum and seqNum, so each call continues after
    // the event returned last.
    boolean eventSeqNumIsRemoved = false;

    WAEvent event = null;

    // curent event list is empty so read the next available event list.
    do {

      if (tmpEventList == null || (eventNum >= tmpEventList.size())) {
        eventNum = 0;
        tmpEventList = this.bufferManager.get();
      }

      // If event list is still empty that means there are no more events
      if (tmpEventList == null) {
        event = null;
        break;
      }

      // get the current event from the current event list
      event = tmpEventList.get(eventNum++);
      // seqNum counts every event read, including skipped ones, so it stays aligned with
      // removedSeqNumbers.
      seqNum++;

      // Check to see if the removed event sequence numbers contains the
      // current event sequence number, if so then it is removed
      eventSeqNumIsRemoved = removedSeqNumbers.contains(seqNum);

      // If the removed event sequence number list contains the current event
      // sequence number, then get the next event in a loop.
    } while (eventSeqNumIsRemoved);
    return event;
  }

}
