/*
 * Holds a transaction's events in memory in a TreeMap keyed by the sequence number that the
 * superclass addEvent returns. Events come out in ascending sequence order, all at once through
 * eventList or one at a time through get, which moves a cursor up to the highest number assigned.
 * removeEvent drops the highest-numbered event.
 */
package com.alrivo.cdcProcess.layer.txncache;

import com.alrivo.proc.events.WAEvent;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

class MemBasedTxnDetails extends TxnDetails{
  
  public MemBasedTxnDetails(Comparable<?> txnKey,TxnCacheCallback callback) {
    
    super(txnKey,callback);
    seqNumToEventMap =  new TreeMap<>();
  }

  Map<Long,WAEvent> seqNumToEventMap;
  
  long itr = 0;
  
  long maxEventSeqNum;
  
  @Override
  public Long addEvent(Comparable<?> key,  WAEvent event) throws IOException {
    
    this.totalNoOfOperations++;
    
    // Keeps the latest sequence number; removeEvent never lowers it, so get keeps scanning up to
    // it.
    maxEventSeqNum = super.addEvent(key,event);
    
    this.seqNumToEventMap.put(maxEventSeqNum,event);
    
    if (logger.isDebugEnabled()) {
      logger.debug("Added operation at RowID {" + key.toString()
          + "} sequenceNum {" + maxEventSeqNum + "} into txn {" + txnId
          + "} No Of Ops {" + this.size() + "}");
    }
    
    return maxEventSeqNum;
  }
  
  @Override
  public void clear() {
    seqNumToEventMap.clear();
    totalNoOfOperations = 0L;
  }

  @Override
  public LinkedList<WAEvent> eventList() throws Exception {
    
    LinkedList<WAEvent> eventLst = new LinkedList<WAEvent>();
    // TreeMap iterates keys in ascending order, so events come back in the order their sequence
    // numbers were assigned.
    for (Map.Entry<Long,WAEvent> entry : this.seqNumToEventMap.entrySet()) {
      eventLst.add(entry.getValue());
    }
    return eventLst;
  }

  @Override
  protected long removeEvent() {
    long maxKey = 0;
    if (!isEmpty()) {
      // The last TreeMap key is the highest sequence number, so removals undo the most recently
      // added event first.
      maxKey = ((TreeMap<Long, WAEvent>) seqNumToEventMap).lastKey();      
      this.totalNoOfOperations--;
      this.seqNumToEventMap.remove(maxKey);
      if (logger.isDebugEnabled()) {
        logger.debug("Removed operation at sequenceNum {" + maxKey
            + "} from txn {" + txnId + "} No Of Ops {"
            + this.size() + "}");
      }
    } else {
      if (logger.isDebugEnabled()) {
        logger.debug(
            "Transaction is empty {" + txnId + "}No Of Ops {" + this.size() + "}");
      }
    }
    
    return maxKey;
  }

  @Override
  public long size() {
    return seqNumToEventMap.size();
  }

  @Override
  public boolean isEmpty() {
    
    if (this.seqNumToEventMap.size()==1) {
      return true;
    }
    return false;

  }
  
  
  
  @Override
  public WAEvent get() {
    WAEvent event = null;
    // itr moves one number per step and skips gaps: after adding events 1 to 3 and removing 3,
    // calls return event 1, then event 2, then null, and later calls also return null because itr
    // already equals maxEventSeqNum.
    while (itr < maxEventSeqNum) {
      itr++;
      event = this.seqNumToEventMap.get(itr);
      if(event != null) {
        break;
      }
    }
    return event;
    
  }


}
