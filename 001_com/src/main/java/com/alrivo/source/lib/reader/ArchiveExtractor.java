package com.alrivo.source.lib.reader;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.source.lib.prop.Property;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;

/**
 * Presents the file entries of an archive one after another. Each entry is reported through onOpen
 * and onClose under its entry name.
 */
public class ArchiveExtractor extends StreamReader
{

  private ArchiveInputStream archiveStream;

  protected ArchiveExtractor(ReaderBase link) throws AdapterException
  {
    super(link);
  }

  @Override
  public void init() throws AdapterException 
  {
    super.init();
    try 
    {
        String type = linkedStrategy.property().getString(Property.ARCHIVE_TYPE, "");
        archiveStream =
                  new ArchiveStreamFactory().createArchiveInputStream(type, new Reader(linkedStrategy));
    
        // Positions the archive stream on its first file entry. The result is null when the
        // archive holds no file entries.
        dataSource = getStream(archiveStream);
    } catch (ArchiveException t) 
    {
          throw new AdapterException(com.alrivo.common.errors.Error.GENERIC_IO_EXCEPTION, t);
    }
  }

  @Override
  public Object readBlock() throws AdapterException
  {
        // A current entry whose block read returns no data is finished, so the stream moves on to
        // the next entry and reads again. Without an entry (none in the archive, or past the last
        // one) the block read reports no data.
        Object block = super.readBlock();
        while (block == null && dataSource != null) 
        {
          dataSource = getStream(archiveStream);
          block = super.readBlock();
        }
        return block;
  }
  

  private InputStream getStream(ArchiveInputStream stream) throws AdapterException
  {
    try
    {  
        // Before init has created the archive stream, no entry can be opened.
        if (archiveStream == null) 
        {
          return null;
        }
    
        // Closes the previous entry's name before advancing, so every onOpen is followed by its
        // onClose.
        if (name() != null) 
        {
          onClose(name());
        }
        
        // Directories carry no data; move on to the next entry
        ArchiveEntry entry = stream.getNextEntry();
        while (entry != null && entry.isDirectory())
        {
          entry = stream.getNextEntry();
        }
    
        if (entry == null) 
        {
            return null;
        }
   
        onOpen(entry.getName());
        name(entry.getName());
    
        // Returns the archive stream itself, now reading only the bytes of the current entry.
        return stream;
    } 
    catch (IOException t) 
    {
          throw new AdapterException(com.alrivo.common.errors.Error.GENERIC_IO_EXCEPTION, t);
    }
  }

}
