/*
 * Tracks high water mark metrics for a transaction cache in a TreeMap keyed by
 * HighWaterMetricField, one data object per metric, all seeded with zero values by the
 * constructor. Each update method looks up its entry, casts it to the concrete type the
 * constructor stored there, and overwrites the value. Every setter also stamps the current time,
 * so each entry records when it last changed. Nothing here compares old and new values, so callers
 * decide whether a figure is a new peak before calling an update. Getters cast the same way, and
 * getAllHighWaterMetrics hands out the live map.
 */
package com.alrivo.cdcProcess.layer.txncache;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class HighWaterMarkMetrics {

  /** What the interface represents:
   * HWM data with the time of its last update.
   */

  interface IHighWaterMarkData {

    long getTimestamp();

    void setTimeStamp(long timeStamp);
  }

  interface IHighWaterMarkCountData extends IHighWaterMarkData {

    long getCount();

    void setCount(long count);
  }

  interface IHighWaterMarkSizeData extends IHighWaterMarkData {

    long getSizeInBytes();

    double getSizeInMB();

    void setSizeInBytes(long sizeInBytes);
  }

  /**
   * Non-static inner class, so each instance belongs to an enclosing HighWaterMarkMetrics; the
   * constructor goes through setCount so the timestamp is set at creation too.
   */
  class HighWaterMarkCountData implements IHighWaterMarkCountData {

    private long count;

    private long timestamp;

    HighWaterMarkCountData(long count) {
      setCount(count);
    }

    @Override
    public long getCount() {
      return count;
    }

    @Override
    public void setCount(long count) {
      // Stamping before storing means every count write, even of the same value, moves the
      // timestamp forward.
      setTimeStamp(System.currentTimeMillis());
      this.count = count;
    }

    @Override
    public String toString() {
      // Renders as "Count: 12 @ " followed by Date.toString() of the stored milliseconds.
      return String.format("Count: %d @ %s", getCount(),
          new Date(getTimestamp()).toString());
    }

    @Override
    public long getTimestamp() {
      return timestamp;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
      this.timestamp = timeStamp;
    }
  }

  class HighWaterMarkSizeData implements IHighWaterMarkSizeData {

    private long sizeInBytes;

    private long timestamp;

    HighWaterMarkSizeData(long sizeInBytes) {
      setSizeInBytes(sizeInBytes);
    }

    @Override
    public long getSizeInBytes() {
      return sizeInBytes;
    }

    @Override
    public double getSizeInMB() {
      // Divides by 1048576.0 so the result keeps fractions: 3145728 bytes gives 3.0 and 1572864
      // gives 1.5.
      return (getSizeInBytes() / (1024.0 * 1024));
    }

    @Override
    public void setSizeInBytes(long sizeInBytes) {
      setTimeStamp(System.currentTimeMillis());
      this.sizeInBytes = sizeInBytes;
    }

    @Override
    public String toString() {
      // The pattern always prints four decimals, so 1.5 MB shows as 1.5000; the decimal separator
      // follows the default locale.
      DecimalFormat decimalFormat = new DecimalFormat("0.0000");
      return String.format("Size: %sMB @ %s",
          decimalFormat.format(getSizeInMB()),
          new Date(getTimestamp()).toString());
    }

    @Override
    public long getTimestamp() {
      return timestamp;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
      this.timestamp = timeStamp;
    }
  }

  /** What the class represents:
   * HWM data with transaction details.
   */

  interface IHighWaterMarkDataWithTxnDetails extends IHighWaterMarkSizeData {

    HighWaterMarkDataWithTxnDetails updateTxnMetricData(String txnId,
        IHighWaterMarkCountData operationCount, long sizeInBytes);

    HighWaterMarkDataWithTxnDetails getTxnMetricData();

    long getOperationCount();
  }

  /**
   * Size and timestamp are its own fields, while the operation count is a separate object that
   * carries its own timestamp.
   */
  class HighWaterMarkDataWithTxnDetails implements IHighWaterMarkDataWithTxnDetails {

    private String txnId;

    private IHighWaterMarkCountData hwmOperationCountData;

    private long sizeInBytes;

    private long timestamp;

    HighWaterMarkDataWithTxnDetails(String txnId,
        IHighWaterMarkCountData operationCount, long sizeInBytes) {
      // setSizeInBytes also sets the timestamp, so it reflects the last size update rather than
      // when the count object was made.
      setSizeInBytes(sizeInBytes);
      this.txnId = txnId;
      this.hwmOperationCountData = operationCount;
    }

    /**
     * Replaces all three values in place and returns this, so the one instance held in the map is
     * reused rather than swapped out.
     */
    public HighWaterMarkDataWithTxnDetails updateTxnMetricData(String txnId,
        IHighWaterMarkCountData operationCount, long sizeInBytes) {
      setSizeInBytes(sizeInBytes);
      this.txnId = txnId;
      this.hwmOperationCountData = operationCount;
      return this;
    }

    public HighWaterMarkDataWithTxnDetails getTxnMetricData() {
      return this;
    }

    public long getTotalOperationsSize() {
      return getSizeInBytes();
    }

    public long getOperationCount() {
      // A null count object yields 0 through a throwaway HighWaterMarkCountData(0L) instead of a
      // NullPointerException.
      return Optional.ofNullable(this.hwmOperationCountData)
          .orElse(new HighWaterMarkCountData(0L)).getCount();
    }

    public String getTxnId() { return txnId; }

    public String toString() {
      // The outer constructor seeds this entry with a null txnId, so until an update brings a
      // non-empty id this prints an empty string.
      if (StringUtils.isEmpty(getTxnId())) {
        return "";
      }
      DecimalFormat decimalFormat = new DecimalFormat("0.0000");
      return String.format(
          "Txn ID: %s | Operation Count: %d | Size: %s MB @ %s",
          getTxnId(), getOperationCount(),
          decimalFormat.format(getSizeInMB()),
          new Date(getTimestamp()).toString());
    }

    @Override
    public long getTimestamp() {
      return timestamp;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
      this.timestamp = timeStamp;
    }

    @Override
    public long getSizeInBytes() {
      return sizeInBytes;
    }

    @Override
    public double getSizeInMB() {
      return (getSizeInBytes() / (1024.0 * 1024));
    }

    @Override
    public void setSizeInBytes(long sizeInBytes) {
      setTimeStamp(System.currentTimeMillis());
      this.sizeInBytes = sizeInBytes;
    }
  }

  /** Holds a list of all the heap high water metrics
   * that are being tracked
   */
  enum HighWaterMetricField {
    /**
     * Each constant carries a readable label that toString returns; declaration order is also the
     * iteration order of the TreeMap below, since enums compare by ordinal.
     */
    TOTAL_OPEN_TRANSACTIONS("Open transactions"), TOTAL_OPERATIONS_IN_TXN_CACHE(
        "Total no of all operations in the transaction cache"), SIZE_OF_ALL_OPERATIONS_IN_TXN_CACHE(
            "Total size of all operations in the transaction cache (MB)"), LARGEST_TRANSACTION_DETAILS_BY_SIZE(
                "Largest transaction details by size");

    private final String key;

    HighWaterMetricField(String key) {
      this.key = key;
    }

    public String getKey() {
      return this.key;
    }

    @Override
    public String toString() {
      return getKey();
    }

  }

  /**
   * Because the TreeMap sorts by enum order, iterating getAllHighWaterMetrics yields open
   * transactions first and the largest transaction last.
   */
  private final Map<HighWaterMetricField, IHighWaterMarkData> highWaterMarkDataHashMap = new TreeMap<HighWaterMetricField, IHighWaterMarkData>();

  /**
   * Seeds all four metrics so every getter finds an entry from the start; the largest-transaction
   * entry begins with a null id, zero count and zero size.
   */
  public HighWaterMarkMetrics() {
    highWaterMarkDataHashMap.put(HighWaterMetricField.TOTAL_OPEN_TRANSACTIONS,
        new HighWaterMarkCountData(0L));
    highWaterMarkDataHashMap.put(
        HighWaterMetricField.TOTAL_OPERATIONS_IN_TXN_CACHE,
        new HighWaterMarkCountData(0L));
    highWaterMarkDataHashMap.put(
        HighWaterMetricField.SIZE_OF_ALL_OPERATIONS_IN_TXN_CACHE,
        new HighWaterMarkSizeData(0L));
    highWaterMarkDataHashMap.put(
        HighWaterMetricField.LARGEST_TRANSACTION_DETAILS_BY_SIZE,
        new HighWaterMarkDataWithTxnDetails(null,
            new HighWaterMarkCountData(0L), 0L));
  }
  
  public void updateTotalOpenTransactionsHWMMetric(long count) {
    // If the entry is missing, ifPresent skips the update without error; otherwise the cast
    // matches the HighWaterMarkCountData the constructor stored.
    Optional.ofNullable(highWaterMarkDataHashMap
        .get(HighWaterMetricField.TOTAL_OPEN_TRANSACTIONS)).ifPresent(
            highWaterMarkData -> ((HighWaterMarkCountData)highWaterMarkData).setCount(count));
  }
  
  public void updateTotalOperationsCountHWMMetric(long count) {
    Optional.ofNullable(highWaterMarkDataHashMap
        .get(HighWaterMetricField.TOTAL_OPERATIONS_IN_TXN_CACHE)).ifPresent(
            highWaterMarkData -> ((HighWaterMarkCountData)highWaterMarkData).setCount(count));
  }
  
  public void updateTotalSizeOfAllOperationsHWMMetric(long sizeInBytes) {
    Optional.ofNullable(highWaterMarkDataHashMap
        .get(HighWaterMetricField.SIZE_OF_ALL_OPERATIONS_IN_TXN_CACHE)).ifPresent(
            highWaterMarkData -> ((HighWaterMarkSizeData)highWaterMarkData).setSizeInBytes(sizeInBytes));
  }

  /**
   * Wraps operationsCount in a fresh HighWaterMarkCountData, so the previous count object is
   * replaced and the new one gets its own timestamp.
   */
  public void updateLargestTxnBySizeHWMMetric(String txnId, long operationsCount, long sizeInBytes) {
    Optional.ofNullable(highWaterMarkDataHashMap
        .get(HighWaterMetricField.LARGEST_TRANSACTION_DETAILS_BY_SIZE)).ifPresent(
            highWaterMarkData -> {
              HighWaterMarkDataWithTxnDetails waterMarkDataWithTxnDetails = (HighWaterMarkDataWithTxnDetails)highWaterMarkData;
              waterMarkDataWithTxnDetails.updateTxnMetricData(txnId, new HighWaterMarkCountData(operationsCount), sizeInBytes);
            });
  }

  public long getTotalOpenTransactionsHWMMetric() {
    IHighWaterMarkData iHighWaterMarkData = highWaterMarkDataHashMap.get(HighWaterMetricField.TOTAL_OPEN_TRANSACTIONS);
    // Unlike the update methods, the getters have no guard: if the lookup returns null, calling
    // getCount throws NullPointerException.
    return ((HighWaterMarkCountData) iHighWaterMarkData).getCount();
  }

  public long getTotalOperationsCountHWMMetric() {
    IHighWaterMarkData iHighWaterMarkData = highWaterMarkDataHashMap.get(HighWaterMetricField.TOTAL_OPERATIONS_IN_TXN_CACHE);
    return ((HighWaterMarkCountData) iHighWaterMarkData).getCount();
  }

  public long getTotalSizeOfAllOperationsHWMMetric() {
    IHighWaterMarkData iHighWaterMarkData = highWaterMarkDataHashMap.get(HighWaterMetricField.SIZE_OF_ALL_OPERATIONS_IN_TXN_CACHE);
    return ((HighWaterMarkSizeData) iHighWaterMarkData).getSizeInBytes();
  }

  public HighWaterMarkDataWithTxnDetails getLargestTxnBySizeHWMMetric() {
     // Returns the object held in the map, so later updateLargestTxnBySizeHWMMetric calls change
     // what the caller already holds.
     return (HighWaterMarkDataWithTxnDetails)highWaterMarkDataHashMap.get(HighWaterMetricField.LARGEST_TRANSACTION_DETAILS_BY_SIZE);
  }

  public Map<HighWaterMetricField, IHighWaterMarkData> getAllHighWaterMetrics() {
    // Returns the field itself, not a copy; changes made through it alter what this object
    // reports.
    return highWaterMarkDataHashMap;
  }
}
