/*
 * Rolls the output over to a new file once the bytes written since the last rollover reach a
 * trigger length. Each write overload adds its byte count and checks the threshold after the
 * write, so a file can end past the trigger.
 */
package com.alrivo.source.lib.rollingpolicy.outputstream;

import com.alrivo.intf.Formatter;
import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;

import java.io.IOException;
import java.util.Map;

public class FilelengthRolloverOutputStream extends RollOverOutputStream {

  private final long rolloverTriggerLength;
  private long currentLength = 0;

  public FilelengthRolloverOutputStream(OutputStreamBuilder outputStreamProvider, RolloverFilenameFormat filenameFormat, long rolloverTriggerLength,
		  boolean dataHasHeader, String directoryName, Formatter formatter, Map<String, Object> adapterProperties) throws IOException {
    super(outputStreamProvider, filenameFormat, dataHasHeader, directoryName, formatter, adapterProperties);	
    this.rolloverTriggerLength = rolloverTriggerLength;
  }

  @Override
  public synchronized void write(int b) throws IOException {
	out.write(b);
    currentLength += 1;
	// For example, with a trigger of 100 and 90 bytes written, a 30-byte write brings the count to
	// 120 and rolls over.
	if(currentLength >= rolloverTriggerLength)
	  rollover();
  }
  
  @Override
  public synchronized void write(byte[] bytes) throws IOException {
    super.write(bytes);
    currentLength += bytes.length;
	if(currentLength >= rolloverTriggerLength)
	  rollover();
  }

  @Override
  public synchronized void write(byte[] bytes, int off, int len) throws IOException {
    out.write(bytes, off, len);
	currentLength += len;
    if(currentLength >= rolloverTriggerLength)
      rollover();
  }
  
  @Override
  public synchronized void rollover() throws IOException {
    // Unlike the event-count stream, this rollover always resets and delegates, even when nothing
    // was written.
    currentLength = 0;
    super.rollover();
  }
}
