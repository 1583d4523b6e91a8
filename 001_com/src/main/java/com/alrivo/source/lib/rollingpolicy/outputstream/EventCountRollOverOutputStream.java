/*
 * Rolls the output over to a new file after a fixed number of write calls. Each write call counts
 * as one event, whatever its length. The count starts at zero after each rollover, and the
 * rollover from the parent class is reached only through this class's rollover.
 */
package com.alrivo.source.lib.rollingpolicy.outputstream;

import com.alrivo.intf.Formatter;
import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;

import java.io.IOException;
import java.util.Map;

public class EventCountRollOverOutputStream extends RollOverOutputStream {

  private final long maxEventCount;
  private long currentEventCounter = 0;

  public EventCountRollOverOutputStream(OutputStreamBuilder outputStreamProvider,
      RolloverFilenameFormat filenameFormat, long maxEventCount,
      boolean dataHasHeader, String directoryName, Formatter formatter, Map<String, Object> adapterProperties) throws IOException {
    super(outputStreamProvider, filenameFormat, dataHasHeader, directoryName, formatter, adapterProperties);
    this.maxEventCount = maxEventCount;
    // Starting at -1 lets the first write, the header, go uncounted, so maxEventCount events
    // follow it before the first rollover.
    if(dataHasHeader)
      currentEventCounter = -1;
  }

  @Override
  public synchronized void write(int b) throws IOException {
    out.write(b);
    currentEventCounter++;
    // Equality, not >=, so the rollover fires exactly once when the count reaches maxEventCount.
    if(currentEventCounter == maxEventCount)
      rollover();
  }
  
  @Override
  public synchronized void write(byte[] bytes) throws IOException {
    super.write(bytes);
    currentEventCounter++;
    if(currentEventCounter == maxEventCount)
      rollover();
  }

  @Override
  public synchronized void write(byte[] bytes, int off, int len) throws IOException {
    out.write(bytes, off, len);
    currentEventCounter++;
    if(currentEventCounter == maxEventCount)
      rollover();
  }
  
  @Override
  public synchronized void rollover() throws IOException {
    // Skips creating an empty file when nothing was written since the last rollover, unless
    // isRolledoverOnDDL() returns true.
    if(currentEventCounter != 0 || isRolledoverOnDDL()) {
      super.rollover();
      currentEventCounter = 0;
    }
  }
}
