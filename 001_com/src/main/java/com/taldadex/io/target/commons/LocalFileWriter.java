package com.taldadex.io.target.commons;

import com.taldadex.io.dynamicdirectory.DirectoryCreationContext;
import com.taldadex.io.dynamicdirectory.DynamicDirectoryOutputStreamGenerator;
import com.taldadex.io.file.persistence.util.FileMetadataPersistenceManager;
import com.taldadex.io.target.commons.exception.exceptions.FileIOException;
import com.taldadex.io.target.commons.exception.exceptions.FileIORuntimeException;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.errorhandling.transitioner.BaseExceptionTransitioner;
import com.alrivo.errorhandling.transitioner.ExceptionTransitionerIntf;
import com.alrivo.event.Event;
import com.alrivo.exception.AdapterHaltableException;
import com.alrivo.intf.Formatter;
import com.alrivo.metaRepository.HazelcastSingleton;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.proc.BaseFormatter;
import com.alrivo.proc.BaseWriter;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.Position;
import com.alrivo.recovery.Uncheckpointable;
import com.alrivo.runtime.components.Target;
import com.alrivo.runtime.fileMetaExtension.FileMetadataExtension;
import com.alrivo.runtime.lee.BatchAcknowledgeable;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.runtime.monitor.MonitorEvent;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.security.WASecurityManager;
import com.alrivo.ser.KryoSingleton;
import com.alrivo.source.lib.intf.OutputStreamProvider;
import com.alrivo.source.lib.intf.RollOverObserver;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.rollingpolicy.outputstream.RollOverOutputStream;
import com.alrivo.source.lib.rollingpolicy.property.RollOverProperty;
import com.alrivo.source.lib.rollingpolicy.util.RollingPolicyUtil;
import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;
import com.alrivo.utils.writers.datavalidation.DataValidationHelper;
import com.alrivo.uuid.UUID;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for file targets that write events through RollOverOutputStream, either to one static
 * directory or to per-event directories via DynamicDirectoryOutputStreamGenerator. Subclasses
 * supply the raw stream, the names and the handling of rolled-over files. As rollover observer,
 * this class writes footers and headers, completes file metadata and acknowledges positions around
 * each rollover.
 */
public abstract class LocalFileWriter extends BaseWriter implements RollOverObserver, BatchAcknowledgeable , Uncheckpointable{

    protected boolean append = false;
    protected boolean  createLocalDirectory = true;
    protected String fileName;
    protected String directory; //directory -> base directory from user property.
    private static final Logger logger = LogManager.getLogger(LocalFileWriter.class);
    protected RollOverProperty rollOverProperty;
    protected boolean writerClosed = false;
    private boolean acknowledgePosition = false;
    private boolean compressionEnabled = false;
    private boolean rollOverOnDDL = true;

    //Monitor properties
    //TODO: consolidate this properties of dynamic path generators
    private String lastRolledOverFilename = " N/A";
    private long lastRolledOverTime = -1;
    protected String lastCheckpointedPosition = " N/A";
    private String currentFilename = " N/A";
    private long totalEventsInCurrentFile = 0;
    private long totalEventsInPreviousFile = 0;
    //No of events written to OutputStream apart from header and footer.
    private long eventCounter = 0;

    protected DynamicDirectoryOutputStreamGenerator dynamicDirectoryOutputStreamGenerator;

    protected boolean rolledoverOnDDL = false;
    //TODO: remove this when the fileMetadataPersistenceManager is moved to DynamicDirectoryOutputStreamGenerator.
    private FileMetadataPersistenceManager fileMetadataPersistenceManager = null;
    protected String componentName = null;
    protected long externalFileCreationTime = 0L;
    private long eventTimestamp = 0L;
    private UUID componentUUID = null;
    private String distributionID = null;
    protected boolean fileMetadataRepositoryEnabled = false;
    protected DirectoryCreationContext directoryCreationContext = null;

    private boolean isDSVFormatter = false;
    private DataValidationHelper dataValidationHelper = null;
    private  ImmutableStemma currentPosition = null;
    protected long noOfEvents = 0;

    protected boolean updateFLMOnClose = true;
    private boolean exceptionNotified = false;
    private boolean fileReplication = false;
    private boolean sourceFilenameSet = false;
    private Lock lock = new ReentrantLock();

    private RolloverFilenameFormat filenameFormat;

    Encrypter encrypter;

    private String schemaPathToUpload = null;
    protected BaseExceptionTransitioner exceptionTransistioner;

    @Override
    public void init(Map<String, Object> writerProperties, Map<String, Object> formatterProperties, UUID inputStream, String distributionID) throws Exception {
        super.init(writerProperties, formatterProperties, inputStream, distributionID);
        // Keys are compared ignoring case. Formatter properties are added last and win when both
        // maps hold the same key.
        Map<String, Object> localPropertyMap = new TreeMap<>((String.CASE_INSENSITIVE_ORDER)); //create a local copy of both writer and formatter property map to tackle case sensitivity.
        localPropertyMap.putAll(writerProperties);
        localPropertyMap.putAll(formatterProperties);

        String formatterName = (String) formatterProperties.get("formatterName");
        if(formatterName.equalsIgnoreCase("DSVFormatter")) {
            isDSVFormatter = true;
        }


        Property prop = new Property(localPropertyMap);
        try {
            encrypter =  new Encrypter(prop);
        } catch (com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException e){
            throw e;
        }
        String filenameKey = getLocalFilenameKey();
        fileName = prop.getString(filenameKey, null);

        if (fileName != null) {
            if (fileName.trim().isEmpty()) {
                throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException(filenameKey + " cannot be empty, please specify a valid " + filenameKey);
            }
            if(encrypter.isEncryptionEnabled()) {
                if (encrypter.getKeyNameToPrepend() != null) {
                    // Example: key name "k1" and file name "out.csv" give "k1-out.csv".
                    fileName = encrypter.getKeyNameToPrepend() + "-" + fileName;
                }
            }
            localPropertyMap.put("filename", fileName);
            localPropertyMap.put("EncrypterInstance",encrypter);

            String rollingPolicyName = getLocalFileRolloverPolicyValue(prop);
            try {
                    /*
                     * compute roll-over policy
                     */
                if (rollingPolicyName != null) {
                    localPropertyMap.putAll(RollingPolicyUtil.mapPolicyValueToRollOverPolicyName(rollingPolicyName));
                }
            } catch (IllegalArgumentException | AdapterHaltableException iEx) {
                throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException(iEx);
            }

            //DataBlockEvent input is only supported together with the SourceFilenameChange policy,
            //i.e. for file replication from source to target.
            String eventName = prop.getString("EventType", null);

            // DataBlockEvent input requires the SourceFilenameChange policy. Any other event type,
            // or none, passes this check.
            if (eventName != null && !"SourceFilenameChange".equalsIgnoreCase(rollingPolicyName) &&
                    eventName.equalsIgnoreCase("DataBlockEvent")) {
                throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException("Rollover Policy FileNameChangeRollingPolicy is currenlty supported only " +
                        "for File Replication scenario where BlockParser must be used in the Source and BlockFormatter must be used in the Target.");
            }

            String formatterName1 = prop.getString("formatterName", null);
            if (formatterName1 != null) {
                // Replication mode needs both BlockFormatter and SourceFilenameChange. It adds the
                // ".pending" suffix, skips the initial metadata entry, and renames files on
                // rollover and close instead of completing their metadata on close.
                if (formatterName1.equalsIgnoreCase("BlockFormatter") && "SourceFilenameChange".equalsIgnoreCase(rollingPolicyName)) {
                    fileReplication = true;
                }
                localPropertyMap.put("filereplication", fileReplication);
            }

            String directoryKey = getLocalDirectoryNameKey();
            //TODO: chceck whether this strlen check required (prob: getString returned null!)
            directory = prop.getString(directoryKey, "");

            Target target = (Target) receiptCallback;
            componentName = target.getMetaInfo().getFullName();
            componentUUID = target.getMetaInfo().getUuid();

            // The distributionID argument is replaced by the flow's id. When that is null, the
            // Hazelcast binding interface is stored instead.
            distributionID = target.getFlow().getDistributionId();
            if (distributionID != null) {
                this.distributionID = distributionID;
            } else {
                this.distributionID = HazelcastSingleton.getBindingInterface();
            }

            //TODO: move this a separate class "FileProvider" for local, remote like database provider
            fileMetadataPersistenceManager = new FileMetadataPersistenceManager(componentName, componentUUID, this.distributionID, localPropertyMap);
            localPropertyMap.put("receiptcallback", receiptCallback);

            rollOverOnDDL = prop.getBoolean("rolloveronddl", true);
            // Rollover on DDL stays on only for a WAEvent stream. A missing or different event
            // type turns it off, and the corrected value is passed on to the generator.
            if (rollOverOnDDL) {
                String eventType = prop.getString("EventType", null);
                if (eventType != null && !eventType.isEmpty()) {
                    if (!eventType.equalsIgnoreCase("WAEvent")) {
                        rollOverOnDDL = false;
                        logger.warn("Rollover on DDL is only supported for incoming stream of type WAEvent.");
                    }
                } else {
                    rollOverOnDDL = false;
                    logger.warn("Rollover on DDL is only supported for incoming stream of type WAEvent.");
                }
                localPropertyMap.put("rolloveronddl", rollOverOnDDL);
            }

            //No adapter specific parsing of input parameter should be allowed after this.

            // start of changes for dynamic target

            dynamicDirectoryOutputStreamGenerator = createDynamicDirectoryOutputStreamGenerator(localPropertyMap);
            dynamicDirectoryOutputStreamGenerator.setFileMetadataPersistenceManager(fileMetadataPersistenceManager);
            //walks formatter & directory properties to find associated tokens.
            // eg: directory name = test/$$EventTimePartition
            // formatter property : formatTemplate = $$COLUMN_VALUE:colName
            //validates incoming stream and returns back the column index associated in the incoming stream.

            //Added for directory concatenation logic.
            if(directory != null && !directory.trim().isEmpty()) {
                // Ends the user directory with the platform separator so directory + fileName
                // forms a path, e.g. "/data/out" becomes "/data/out/". An empty directory stays
                // empty. This must run before identifyTokens, which receives this value.
                String separator = getSeparator();
                if(!directory.endsWith(separator)) {
                    directory = directory + separator;
                }
            }

            dynamicDirectoryOutputStreamGenerator.identifyTokens(fields, directory, fileName);

            //creating direcotry if
            //i. static-dir-enabled=true
            //ii. directory is user provided.
            if(dynamicDirectoryOutputStreamGenerator.isStaticDirEnabled() && !directory.trim().isEmpty()) {
                // mkdirs is tried only when the directory is missing, since it also returns false
                // for one that already exists.
                if (createLocalDirectory) {
                    File directoryToBeCreated = new File(directory);
                    if (!directoryToBeCreated.exists() && !directoryToBeCreated.mkdirs()) {
                        throw new FileIOException("Failure in writer initialization. Directory " + directory + " doesn't exist and unable to create it");
                    }
                }
            }

            // rollOverProperty and filenameFormat exist only in the static case. In dynamic mode
            // the generator keeps one filename format per cache key.
            if (!dynamicDirectoryOutputStreamGenerator.enabled()) {
                //defaultRollOverProperty if scanDir and fileNamePattern are not necessary
                //undoubtly, need to merge rollOverProperty + RollingPolicy
                //TODO: need to merge rollOverProperty + RollingPolicy.
                rollOverProperty = fileMetadataPersistenceManager.getRolloverProperty(directory, "");
                append = rollOverProperty.shouldAppend();

                filenameFormat = new RolloverFilenameFormat(fileName, rollOverProperty.getFileLimit(),
                        rollOverProperty.getSequenceStart(), rollOverProperty.getIncrementSequenceBy(), rollOverProperty.shouldAddDefaultSequence());
            }

            //FIXME: code change required to support multiple compressiontype, when more compressions added.
            String compressionType = (String) writerProperties.get("compressiontype");
            // Any non-blank compression type turns on GZIP. Other names only log a warning.
            if (compressionType != null && !compressionType.trim().isEmpty()) {
                compressionEnabled = true;
                if (!compressionType.equalsIgnoreCase("GZIP")) {
                    logger.warn("Unsupported compression type " + compressionType + " is specified. Defaulting to supported compression type : GZIP.");
                }
            }
            logger.trace("FileWriter is initialized with following properties\nFileName - [{}]\nDirectory - [{}]\nRollingPolicy - [{}]\n", fileName, directory, rollingPolicyName);

            if (receiptCallback != null) {
                // Position acknowledgement is enabled only when a receipt callback is present.
                acknowledgePosition = true;
            }

            writerClosed = false;

            // Lineage tracking is off unless the system property is "true", compared ignoring
            // case.
            fileMetadataRepositoryEnabled = Boolean.valueOf(System.getProperty("taldadex.cluster.trackFileLineageMetadata", "false"));
            directoryCreationContext = new DirectoryCreationContext();

            dataValidationHelper = new DataValidationHelper(receiptCallback, dynamicDirectoryOutputStreamGenerator.enabled());
            localPropertyMap.put("DataValidationHelper", dataValidationHelper);

            //reset exceptionNotified flag before open()
            exceptionNotified = false;

            // Both flags are reset so a re-initialised writer starts without a pending failure and
            // skips one replication build again.
            sourceFilenameSet = false;

        } else {
            // The file name property must be present; a blank value is rejected above.
            throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException(filenameKey + " cannot be null, please specify a valid " + filenameKey);
        }
    }

    protected void open() throws Exception {
        try {
            // Called once for each new file, by the rollover stream or by the generator. Every
            // call takes the next sequence name.
            RollOverOutputStream.OutputStreamBuilder outputStreamBuilder = new RollOverOutputStream.OutputStreamBuilder() {
                @Override
                public OutputStream buildOutputStream(RolloverFilenameFormat filenameFormat, Formatter formatter) throws IOException {
                    String filename = filenameFormat.getNextSequence();
                    // In replication mode each file is written under a ".pending" suffix and
                    // renamed to its real name by renameFile after rollover or close.
                    if (fileReplication) {
                        filename = filename + ".pending";

                        //This returns null for the first call to preopen.
                        if (!sourceFilenameSet) {
                            sourceFilenameSet = true;
                            return null;
                        }
                    }

                    // The encrypting stream is layered over the GZIP stream, so bytes written here
                    // are encrypted first and the ciphertext is then compressed into the file. A
                    // formatter-provided stream, when present, sits on top of both.
                    OutputStream outputStream = compressionEnabled ? new GZIPOutputStream(getOutputStream(directory, filename)) : getOutputStream(directory, filename);

                    try {
                        if(encrypter.isEncryptionEnabled()) {
                            outputStream = encrypter.getEncryptedOutputStream(outputStream);
                        }
                    } catch (Exception ex) {
                        throw new FileIORuntimeException("Failed while creating encrypted OutputStream", ex);
                    }

                    if (formatter instanceof OutputStreamProvider) {
                        //schema path retrieved only for the first time.
                        if (schemaPathToUpload == null){
                            schemaPathToUpload = ((OutputStreamProvider) formatter).getSchemaToUpload();
                        }

                        OutputStream formatterOs = null;
                        try {
                            if (dynamicDirectoryOutputStreamGenerator.enabled()) {
                                formatterOs = ((OutputStreamProvider) formatter).provideOutputStream(outputStream, directory + filename, true);
                            } else {
                                formatterOs = ((OutputStreamProvider) formatter).provideOutputStream(outputStream, getLocalCacheDirectoryName() + filename, true);
                            }
                        } catch (Exception ex) {
                            // If the formatter stream cannot be built, the failure is reported and
                            // null is returned for this file.
                            receiptCallback.notifyException(new FileIORuntimeException("Failed creating Formatter provided OutputStream.", ex), null);
                        }
                        return formatterOs;
                    }
                    return outputStream;
                }
            };//RollOverOutputStream.OutputStreamBuilder ends

            if (dynamicDirectoryOutputStreamGenerator.enabled()) {
                // In dynamic mode the base directory is cleared here, after identifyTokens has
                // used it. From now on the generator supplies the directory per event, and the
                // formatter stream path becomes the built file name alone.
                directory = "";
                dynamicDirectoryOutputStreamGenerator.setOutputStreamBuilder(outputStreamBuilder);
                dynamicDirectoryOutputStreamGenerator.setFormatter(formatter);

            } else {
                dynamicDirectoryOutputStreamGenerator.createOutputStream(rollOverProperty,
                        outputStreamBuilder,
                        filenameFormat,
                        directory,
                        formatter);

                OutputStream outputStream = dynamicDirectoryOutputStreamGenerator.getOutputStream();

                if (!fileReplication) {
                    // Creates the metadata entry for the first file; replication mode skips it.
                    notifyOnInitialOpen(null);
                }

                if (outputStream instanceof RollOverOutputStream) {
                    RollOverOutputStream rollOverOutputStream =  ( (RollOverOutputStream) outputStream);
                    // Registration makes the stream call preRollover and postRollover on this
                    // writer.
                    rollOverOutputStream.registerObserver(this);
                }

                if(!isDSVFormatter) { //no-header for dsv formatter.
                    byte[] bytesToBeWrittenOnOpen = formatter.addHeader();
                    if (bytesToBeWrittenOnOpen != null) {
                        //form the differentiation with header.
                        outputStream.write(bytesToBeWrittenOnOpen);
                    }
                }
            }

            if (!dynamicDirectoryOutputStreamGenerator.enabled()) {
                // Suppliers keep the canonical path lookup from running unless trace logging is
                // enabled.
                logger.trace("File {} is opened in the directory {}", () -> filenameFormat.getCurrentFileName(), () -> {
                    try {
                        return new File(filenameFormat.getCurrentFileName()).getCanonicalPath();
                    } catch (IOException e1) {
                        return e1.getMessage();
                    }
                });
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * receive, receiveImpl and close share this object's monitor. The rollover callbacks use the
     * separate lock instead.
     */
    public synchronized void receive(int channel, Event event, ImmutableStemma pos) throws Exception {
        if (writerClosed || exceptionNotified) {
            return;
        }
        // Stored before receiveImpl so writeEvent hands this event's position to the stream.
        currentPosition = pos;
        receiveImpl(channel, event);
    }

    public synchronized void receiveImpl(int channel, Event event) throws Exception {

        if (writerClosed || exceptionNotified) {
            return;
        }
        String directoryName = directory;
        String filename = fileName;

        // Parameters reassigned inside computeAndSetDynamicOutputStream do not reach this caller,
        // so the directory and file name are read again below.
        OutputStream outputStream = computeAndSetDynamicOutputStream(event,directoryName,filename);
        directoryName = this.getDirectoryOrFolderName();
        filename = this.getFileName();
        // With a static file name the cache key is the directory alone, e.g. "out/a/" + "".
        if(dynamicDirectoryOutputStreamGenerator.isDynamicFileEnabled() == false) {
            filename = "";
        }

        writeEvent(event,directoryName,outputStream,filename);
    }

    protected OutputStream computeAndSetDynamicOutputStream(Event event,String directoryName,String filename) throws Exception{

        OutputStream outputStream = null;

        if (dynamicDirectoryOutputStreamGenerator.enabled()) {
            // The generator derives the target directory from the event held in the context.
            directoryCreationContext.setEvent(event);
            outputStream = dynamicDirectoryOutputStreamGenerator.getDynamicOutputStream(directoryCreationContext);

            //Dynamic code - override directory name & filename from generator cache.
            directoryName = this.getDirectoryOrFolderName();
            filename = this.getFileName();
            if(dynamicDirectoryOutputStreamGenerator.isDynamicFileEnabled() == false) {
                filename = "";
            }

            RolloverFilenameFormat filenameFormat = dynamicDirectoryOutputStreamGenerator.getCachedFilenameFormat(directoryName + filename);
            //TODO: create a new method getEventCounter()
            eventCounter = dynamicDirectoryOutputStreamGenerator.getEvenCounter(directoryName + filenameFormat.getCurrentFileName());

            dataValidationHelper.addEventToEventList(event, directoryName + filenameFormat.getCurrentFileName());
        } else {
            // Static mode counts events here. postRollover and close reset the count to zero.
            eventCounter = eventCounter + 1;

            dataValidationHelper.addEventToEventList(event, directoryName);
            outputStream = dynamicDirectoryOutputStreamGenerator.getOutputStream();
        }

        return outputStream;
    }

    protected void writeEvent(Event event, String directoryName, OutputStream outputStream, String fileName) throws Exception {
        try {
            ( (RollOverOutputStream) outputStream).writeEvent(event,directoryName,outputStream,fileName,dynamicDirectoryOutputStreamGenerator,
                    eventCounter,writerClosed,currentPosition,fileMetadataPersistenceManager);

            eventTimestamp = ( (RollOverOutputStream) outputStream).getEventTimestamp();
            totalEventsInCurrentFile = ( (RollOverOutputStream) outputStream).getTotalEventsInCurrentFile();

        } catch (Exception e) {
            // Failures are rethrown only while the writer is open; after close they are only
            // logged.
            if (!writerClosed) {
                throw e;
            }
            logger.error("Failure in writing data. Adapter is closed");
        }
    }

    @Override
    public synchronized void close() throws AdapterException {
        // Set first, so receive, receiveImpl and postRollover become no-ops and writeEvent only
        // logs failures while streams are closed.
        writerClosed = true;
        try {

            RolloverFilenameFormat filenameFormat = this.filenameFormat;

            if (dynamicDirectoryOutputStreamGenerator.enabled()) {
                for (Map.Entry<String, OutputStream> entry : dynamicDirectoryOutputStreamGenerator.getOutputStreamCache().entrySet()) {
                    OutputStream outputStream = entry.getValue();
                    if (outputStream != null) {
                        outputStream.close();

                        if (!fileReplication && updateFLMOnClose) {
                            String directoryName = entry.getKey();
                            String ackPath = directoryName;

                            // With dynamic file names the cache key includes the file name. The
                            // directory used for the existence check and the acknowledgement
                            // therefore comes from the stream cached under the key.
                            if (dynamicDirectoryOutputStreamGenerator.isDynamicFileEnabled()){
                                ackPath = dynamicDirectoryOutputStreamGenerator.getCachedDirectoryName(directoryName);
                            }

                            File localDirectory = new File(ackPath);
                            // Metadata and acknowledgement are done only for streams whose
                            // directory exists on local disk.
                            if (localDirectory.exists()) {
                                filenameFormat = dynamicDirectoryOutputStreamGenerator.getCachedFilenameFormat(directoryName);
                                updateFileMetadataEntry(ackPath + filenameFormat.getCurrentFileName(), FileMetadataExtension.ReasonForRollOver.NONE);
                                dataValidationHelper.acknowledgeEvents(ackPath + filenameFormat.getCurrentFileName());
                            }
                        }
                    }
                }
                // Cached streams are dropped so a later open starts with an empty cache.
                dynamicDirectoryOutputStreamGenerator.clear();
            } else {
                OutputStream outputStream = dynamicDirectoryOutputStreamGenerator.getOutputStream();
                outputStream.close();
                // In replication mode the pending file is renamed on close instead of its metadata
                // being completed.
                if (!fileReplication) {
                    if (updateFLMOnClose) {
                        updateFileMetadataEntry(directory + filenameFormat.getCurrentFileName(), FileMetadataExtension.ReasonForRollOver.NONE);
                        dataValidationHelper.acknowledgeEvents(directory);
                    }
                } else {
                    renameFile(directory, filenameFormat.getCurrentFileName());
                }
            }

            logger.trace("File {} is closed", filenameFormat.getCurrentFileName());
        } catch (Exception e) {
            logger.error("Failure in closing/stopping FileWriter " + e.getMessage());
        } finally {
            eventCounter = 0;
            if (fileMetadataPersistenceManager != null) {
                fileMetadataPersistenceManager.clear();
            }
            if(dataValidationHelper != null) {
                dataValidationHelper.clearResources();
            }
        }
    }

    @Override
    public void preRollover(String rolledOverFileDirectoryName, String rollOverFileName) throws IOException {
        lock.lock();
        try {
            String fileNames = "";

            if (dynamicDirectoryOutputStreamGenerator.isDynamicFileEnabled()){
                fileNames = rollOverFileName;
            }

            OutputStream outputStream = dynamicDirectoryOutputStreamGenerator.getOutputStream();

            if (dynamicDirectoryOutputStreamGenerator.enabled()) {
                // In dynamic mode the footer goes to the cached stream being rolled over. Its key
                // is the directory plus the file name, and the file name is used only when file
                // names are dynamic.
                outputStream = dynamicDirectoryOutputStreamGenerator.getCachedOutputStream(rolledOverFileDirectoryName + fileNames);
            }

            byte[] bytesToBeAppended = ((RollOverOutputStream) outputStream).getFormatter().addFooter();
            if (bytesToBeAppended != null) {
                outputStream.write(bytesToBeAppended);
            }

        } catch (Exception e) {
            // After a reported failure, exceptionNotified makes receive and postRollover ignore
            // further work until init runs again.
            receiptCallback.notifyException(e, null);
            exceptionNotified = true;
        } finally{
            lock.unlock();
        }
    }

    //this method will be called from rollover outputStream.
    @Override
    public void postRollover(String lastRolledOverFilename, String rolledOverFileDirectoryName, int noOfEvents, Position mergedPosition, int noOfEventsToBeAcked, String rollOverFileName) throws IOException {
        lock.lock();
        try {
            RolloverFilenameFormat filenameFormat = this.filenameFormat;

            // A rollover during or after close, or after a reported failure, does nothing, and its
            // events are not acknowledged.
            if (writerClosed || exceptionNotified) {
                return;
            }

            String directoryName= this.getDirectoryOrFolderName();
            String localDirectoryName = this.getLocalCacheDirectoryName();
            String fileNames = this.getFileName();


            OutputStream outputStream = dynamicDirectoryOutputStreamGenerator.getOutputStream();

            long eventCount;

            if (dynamicDirectoryOutputStreamGenerator.enabled()) {
                if(dynamicDirectoryOutputStreamGenerator.isDynamicFileEnabled() == true) {
                    fileNames = rollOverFileName;
                } else {
                    fileNames = "";
                }

                directoryName= rolledOverFileDirectoryName;
                localDirectoryName = rolledOverFileDirectoryName;

                filenameFormat = dynamicDirectoryOutputStreamGenerator.getCachedFilenameFormat(directoryName + fileNames);
				// The event count is read under the name of the file that was just rolled over.
				eventCount = dynamicDirectoryOutputStreamGenerator.getEvenCounter(directoryName + lastRolledOverFilename);

                outputStream = dynamicDirectoryOutputStreamGenerator.getCachedOutputStream(rolledOverFileDirectoryName + fileNames);

                // Without a static directory the schema path can differ per directory, so the
                // latest non-null value from the generator replaces the stored one.
                if(!dynamicDirectoryOutputStreamGenerator.isStaticDirEnabled()) {
                    String schemaNew = dynamicDirectoryOutputStreamGenerator.getSchemaPath(directoryName);

                    if (schemaNew != null) {
                        schemaPathToUpload = schemaNew;
                    }

                }

            } else {
				eventCount = eventCounter;
            }

            ((RollOverOutputStream) outputStream).setFirstEvent(true);
          
            // don't consider Header and Footer event for File Checkpoint.
            //header and footer events will not consider for DataVaidation as the events are not acknowledged.
            if (((BaseFormatter) ((RollOverOutputStream) outputStream).getFormatter()).hasValidHeaderAndFooter()) {
                // Example: 101 counted events with a valid header and footer become 100 for both
                // the checkpoint count and the acknowledgement.
                noOfEvents--;
                noOfEventsToBeAcked--;
            }

            this.noOfEvents = noOfEvents;

            String pendingFileName = lastRolledOverFilename;
            if (fileReplication) {
                pendingFileName = lastRolledOverFilename + ".pending";
            }

            File pendingFile = new File(localDirectoryName + pendingFileName);

            // Order matters. The rolled-over file goes to the subclass first; in replication mode
            // it still carries its ".pending" name. Then metadata is completed, the file renamed,
            // the position acknowledged, and only then the new file's entry created and its header
            // written.
            operateOnRolledOverFile(pendingFile,directoryName);

            if(schemaPathToUpload != null && !schemaPathToUpload.isEmpty()){
                operateOnRolledOverFile(new File(schemaPathToUpload),directoryName);
                // Set to "" rather than null, so open() does not ask the formatter for the schema
                // again.
                schemaPathToUpload = "";
            }

            if (dynamicDirectoryOutputStreamGenerator.enabled()) {
                dataValidationHelper.acknowledgeEvents(directoryName + lastRolledOverFilename);
            }
            else{
                dataValidationHelper.acknowledgeEvents(directoryName);
            }

            // The leading space matches the " N/A" defaults shown before the first rollover.
            this.lastRolledOverFilename = " " + lastRolledOverFilename;
            lastRolledOverTime = System.currentTimeMillis();
            currentFilename = " " + filenameFormat.getCurrentFileName();
            totalEventsInPreviousFile = eventCount;

            FileMetadataExtension.ReasonForRollOver reason = FileMetadataExtension.ReasonForRollOver.ROLLOVER_EXPIRY;
            //TODO: this is not handled for static case.
            rolledoverOnDDL = ( (RollOverOutputStream) outputStream).isRolledoverOnDDL();
            // DSV files get a header on the new file only when the rollover was not DDL-driven.
            // Other formatters get theirs further down after every rollover.
            if (rolledoverOnDDL) {
                reason = FileMetadataExtension.ReasonForRollOver.DDL;
            } else if(isDSVFormatter && !rolledoverOnDDL) {
                byte[] bytesToBeWritten = ((RollOverOutputStream) outputStream).getFormatter().addHeader();
                if(bytesToBeWritten != null) {
                    outputStream.write(bytesToBeWritten);
                }
            }
            totalEventsInCurrentFile = ((RollOverOutputStream) outputStream).getTotalEventsInCurrentFile();

            updateFileMetadataEntry(directoryName + lastRolledOverFilename, reason);
            if (fileReplication) {
                renameFile(directoryName, lastRolledOverFilename);
            }
            acknowledgePosition(directoryName, lastRolledOverFilename, mergedPosition, noOfEventsToBeAcked);
            createFileMetadataEntry(directoryName, filenameFormat);
            // Both counters restart at zero for the new file, so the current-file monitor value
            // reads 0 until the next write.
            eventCounter = 0;
            totalEventsInCurrentFile = eventCounter;

            if(!isDSVFormatter) { //other than dsv formatter write header.
                byte[] bytesToBeWrittenOnOpen = ((RollOverOutputStream) outputStream).getFormatter().addHeader();
                if (bytesToBeWrittenOnOpen != null) {
                    outputStream.write(bytesToBeWrittenOnOpen);
                }
            }

        } catch (Exception e) {
            receiptCallback.notifyException(e, null);
            exceptionNotified = true;
        }  finally{
            lock.unlock();
        }


    }

    public void publishMonitorEvents(MonitorEventsCollection events) {
        events.add(MonitorEvent.Type.LAST_ROLLEDOVER_FILENAME, lastRolledOverFilename);
        events.add(MonitorEvent.Type.LAST_ROLLEDOVER_TIME, lastRolledOverTime);
        events.add(MonitorEvent.Type.LAST_CHECKPOINTED_POSITION, lastCheckpointedPosition);
        events.add(MonitorEvent.Type.CURRENT_FILENAME, currentFilename);
        events.add(MonitorEvent.Type.TOTAL_EVENTS_IN_CURRENT_FILE, totalEventsInCurrentFile);
        events.add(MonitorEvent.Type.TOTAL_EVENTS_IN_PREVIOUS_FILE, totalEventsInPreviousFile);
    }

    protected DynamicDirectoryOutputStreamGenerator createDynamicDirectoryOutputStreamGenerator(Map<String,Object> adapterProperties) {
        return new DynamicDirectoryOutputStreamGenerator(this,adapterProperties);
    }

    protected String getSeparator() {
        return FileSystems.getDefault().getSeparator();
    }


    private void createFileMetadataEntry(String directory, RolloverFilenameFormat fileNameFormat) throws Exception {
        FileMetadataExtension fileMetadataExtension = fileMetadataPersistenceManager.getFileMetadataExtension(directory + fileNameFormat.getCurrentFileName());
        fileMetadataExtension.setCreationTimeStamp(System.currentTimeMillis());
        fileMetadataExtension.setDirectoryName(this.getDirectoryOrFolderName());
        fileMetadataExtension.setFileName(fileNameFormat.getCurrentFileName());
        fileMetadataExtension.setParentComponent(componentName);
        fileMetadataExtension.setStatus(FileMetadataExtension.Status.CREATED.toString());
        fileMetadataExtension.setSequenceNumber(fileNameFormat.getCurrentSequenceNo());
        fileMetadataExtension.setExternalFileCreationTime(externalFileCreationTime);
        fileMetadataExtension.setParentComponentUUID(componentUUID);
        fileMetadataExtension.setDistributionID(distributionID);
        fileMetadataPersistenceManager.createFileMetadataEntry(fileMetadataExtension);

    }

    private void updateFileMetadataEntry(String key, FileMetadataExtension.ReasonForRollOver reason) {
        FileMetadataExtension fileMetadataExtension = fileMetadataPersistenceManager.getFileMetadataExtension(key);
        // Only entries filled in by createFileMetadataEntry carry directory and file names; other
        // entries are left unchanged.
        if (fileMetadataExtension.getDirectoryName() != null && fileMetadataExtension.getFileName() != null) {
            fileMetadataExtension.setNumberOfEvents(totalEventsInCurrentFile);
            fileMetadataExtension.setReasonForRollOver(reason.toString());
            fileMetadataExtension.setRollOverTimeStamp(System.currentTimeMillis());
            fileMetadataExtension.setStatus(FileMetadataExtension.Status.COMPLETED.toString());
            fileMetadataExtension.setLastEventTimestamp(eventTimestamp);
            fileMetadataPersistenceManager.updateFileMetadataEntry(fileMetadataExtension);
        }

    }

    protected void acknowledgePosition(String directoryName, String filename, Position mergedPosition, int ackEventCounter) {
        if (acknowledgePosition) {
            // A zero count sends no ack, but the checkpointed position and its metadata entry are
            // still updated.
            if(ackEventCounter > 0) {
                receiptCallback.ack(ackEventCounter, mergedPosition);
            }
            lastCheckpointedPosition = " " + mergedPosition;
            updateLastCheckpointedPosition(directoryName + filename, mergedPosition);
        }

    }

    private void updateLastCheckpointedPosition(String key, Position mergedPosition) {
        FileMetadataExtension fileMetadataExtension = fileMetadataPersistenceManager.getFileMetadataExtension(key);
        if (fileMetadataExtension.getDirectoryName() != null && fileMetadataExtension.getFileName() != null) {
            //TODO: check if mergedPosition is serializable using SERVER-ONLY kryo
            fileMetadataExtension.setLastEventCheckPointValue(KryoSingleton.write(mergedPosition, false));
            fileMetadataPersistenceManager.updateFileMetadataEntry(fileMetadataExtension);
        }
    }

    @Override
    public void notifyOnInitialOpen(RolloverFilenameFormat filenameFormat) throws Exception {
        // A format passed in by the caller wins over the static one. In dynamic mode both give way
        // to the cached format for the current key.
        RolloverFilenameFormat formatToUse = this.filenameFormat;
        if(filenameFormat != null){
            formatToUse = filenameFormat;
        }

        String directoryName = this.getDirectoryOrFolderName();
        String fileName = this.getFileName();

        if (dynamicDirectoryOutputStreamGenerator.enabled()) {
            directoryName = this.getDirectoryOrFolderName();
            fileName = this.getFileName();
            if(dynamicDirectoryOutputStreamGenerator.isDynamicFileEnabled() == false) {
                fileName = "";
            }

            formatToUse = dynamicDirectoryOutputStreamGenerator.getCachedFilenameFormat(directoryName + fileName);
        }
        createFileMetadataEntry(directoryName, formatToUse);
    }

    protected void renameFile(String locaDirectoryName, String lastRolledOverFilename) throws IOException {
        File rolledOverFile = new File(locaDirectoryName + lastRolledOverFilename);
        File pendingFile = new File(locaDirectoryName + lastRolledOverFilename + ".pending");
        // A failed rename throws, and the pending file keeps its suffix.
        if (!pendingFile.renameTo(rolledOverFile)) {
            throw new FileIORuntimeException("Failure in renaming pending file " + pendingFile.getName() + " to its actual name " + rolledOverFile.getName());
        }
    }

    protected abstract OutputStream getOutputStream(String directoryName, String fileName) throws IOException;

    public abstract String getLocalFilenameKey();

    public abstract String getLocalDirectoryNameKey();

    public abstract String getDirectoryOrFolderName() throws Exception;

    public abstract void operateOnRolledOverFile(File pendingFile, String directoryName) throws AdapterException;

    public abstract String getLocalFileRolloverPolicyValue(Property prop);

    public abstract String getLocalCacheDirectoryName();

    public void flush() throws Exception {

        //TODO: need to review this flush method.
        if (dynamicDirectoryOutputStreamGenerator.enabled()) {
            for (Map.Entry<String, OutputStream> entry : dynamicDirectoryOutputStreamGenerator.getOutputStreamCache().entrySet()) {
                OutputStream outputStream = entry.getValue();
                if (outputStream != null) {
                    streamFlush(outputStream);
                }
            }
        } else {
            OutputStream outputStream = dynamicDirectoryOutputStreamGenerator.getOutputStream();
            streamFlush(outputStream);
        }
    }

    protected void streamFlush(OutputStream outputStream) throws Exception {
        ((RollOverOutputStream) outputStream).setRolledoverOnDDL(true);
        ((RollOverOutputStream) outputStream).rollover();
    }

    public abstract String getFileName() throws Exception;

    @Override
    public MetaInfo.MetaObject onUpgrade(MetaInfo.MetaObject metaObject, String fromVersion, String toVersion) throws Exception {
        MetaInfo.Target targetMetaObject = (MetaInfo.Target) super.onUpgrade(metaObject, fromVersion, toVersion);
        Map<String, Object> localPropertyMap = new TreeMap<>((String.CASE_INSENSITIVE_ORDER)); //to accept case irrespective of upper, lower.
        localPropertyMap.putAll(targetMetaObject.properties);


        if(localPropertyMap.containsKey("flushpolicy")) {
            String flushPolicy = (String) localPropertyMap.get("flushpolicy");
            String flushPolicyStr = flushPolicy.toLowerCase();
            if(flushPolicyStr.contains("interval")) {
                // Example: "EventCount:100, Interval:30" becomes "eventcount:100,interval:30" and
                // splits into "eventcount:100," and "30". All digits, so the stored value becomes
                // "EventCount:100, Interval:30s". "interval:30,eventcount:10" is left unchanged.
                String[] output = flushPolicyStr.replaceAll("\\s", "").split("interval:");
                if (output[1].chars().allMatch(Character::isDigit)) {
                    flushPolicy = flushPolicy + "s";
                    targetMetaObject.properties.put("flushpolicy", flushPolicy);
                    if (logger.isInfoEnabled())
                        logger.info("The flushPolicy property was modified from " + localPropertyMap.get("flushpolicy") + " to " + flushPolicy);
                }
            }
        }
        return targetMetaObject;
    }

    /**
     * Validates the formatAs and directory settings of AvroFormatter and ParquetFormatter
     * against the event type of the incoming stream.
     */
    public void onCompile(com.alrivo.runtime.compiler.Compiler compiler, MetaInfo.MetaObject metaObject) throws Exception {
        MetaInfo.Target targetMetaInfo = (MetaInfo.Target) metaObject;
        Property writerProperties  = new Property(targetMetaInfo.properties);
        Property formatterProperties = new Property(targetMetaInfo.formatterProperties);

        Map<String, Object> writerPropMap = writerProperties.propMap;
        Map<String, Object> formatterPropMap = formatterProperties.propMap;
        String formattername = formatterPropMap.containsKey("formatterName") ?
                (String) formatterPropMap.get("formatterName") : null;

        String typeName = "";

        try {
            //getting  Event DataType Name
            MetaInfo.Stream stream = (MetaInfo.Stream) MetadataRepository.getINSTANCE().getMetaObjectByUUID(targetMetaInfo.inputStream, WASecurityManager.get().getTOKEN());
            MetaInfo.Type dataType = (MetaInfo.Type) MetadataRepository.getINSTANCE().getMetaObjectByUUID(stream.dataType, WASecurityManager.get().getTOKEN());
            typeName = dataType.name;
        } catch (MetaDataRepositoryException ex) {
            throw new AdapterException("Failed to fetch metadata information.", ex);
        }

        if(formattername != null && (formattername.equalsIgnoreCase("AvroFormatter")
        		|| formattername.equalsIgnoreCase("ParquetFormatter"))){
            // use the below for AvroFormatter cross field checking
            // static directory, formatAs other than Default, WAEvent streamdatatype -- compile error

            String formatAs = formatterPropMap.containsKey("formatAs") ?
                    formatterPropMap.get("formatAs").toString() : null ;

            // The first present of directory, foldername and bucketname is used, in that order.
            String dynamicDirectoryPropName = writerPropMap.containsKey("directory") ? "directory" : (writerPropMap.containsKey("foldername") ? "foldername" : (writerPropMap.containsKey("bucketname") ? "bucketname" : null));

            String dynamicDirectoryName = writerPropMap.containsKey("directory") ? (String) writerPropMap.get("directory") : (writerPropMap.containsKey("foldername") ? (String) writerPropMap.get("foldername") : (writerPropMap.containsKey("bucketname") ? (String) writerPropMap.get("bucketname") : null));

            if(dynamicDirectoryName != null) {
                // A name without "%" counts as a static directory. With no such property at all,
                // the same rule applies as for a static directory.
                if (!dynamicDirectoryName.contains("%") && formatAs != null && !formatAs.equalsIgnoreCase("Default") && typeName.equalsIgnoreCase("WAEvent")) {
                    compiler.error("Error when compiling " + formattername + ". Invalid setting for "+ dynamicDirectoryPropName + " property. " + formattername + " cannot be used with FormatAs : " + formatAs + " if the incoming stream's event type is " + typeName + " and if the Target is writing to a static directory. Update the " + dynamicDirectoryName + " to create a dynamic directory based on the incoming events.", null);
                }
            }
            else{
                if(formatAs != null && !formatAs.equalsIgnoreCase("Default") && typeName.equalsIgnoreCase("WAEvent")) {
                compiler.error("Error when compiling " + formattername + ". Invalid setting for "+ dynamicDirectoryPropName + " property. " + formattername + " cannot be used with FormatAs : " + formatAs + " if the incoming stream's event type is " + typeName + " and if the Target is writing to a static directory. Update the " + dynamicDirectoryName + " to create a dynamic directory based on the incoming events.", null);
                }
            }

            // Native output requires a WAEvent or ContainerEvent stream, whatever the directory.
            if(formatAs != null && formatAs.equalsIgnoreCase("Native") && !typeName.equalsIgnoreCase("WAEvent")
            		&& !typeName.equalsIgnoreCase("ContainerEvent")){
                compiler.error("Error when compiling " + formattername + ". Invalid setting for " + formatAs + " property. " + formattername + " cannot be used with FormatAs : " + formatAs + " if the incoming stream is not a WAEvent.", null);
            }
        }
    }

    protected ExceptionTransitionerIntf getNewExceptionTransitioner(Map<String, Object> msgProps, Map<String, Object> errProps) {
        // Always the shared instance; both property maps are ignored.
        return FileExceptionTransistioner.getInstance();
    }

    public BaseExceptionTransitioner getExceptionTransitioner() {
        return exceptionTransistioner;
    }

    @Override
    protected boolean checkValidEventFormatterWriterConfig(Map<String, Object> writerProperties, Map<String, Object> formatterProperties, String eventType,String defaultSupportedFormatter) throws com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException {
        // use the below for AvroFormatter cross field checking
        boolean parquetFormatter  = "ParquetFormatter".equalsIgnoreCase(formatterProperties.get("formatterName").toString()) ;
        boolean avroFormatter  = "AvroFormatter".equalsIgnoreCase(formatterProperties.get("formatterName").toString()) ;
        // A ParquetEvent stream with any other formatter returns false instead of throwing. With
        // Parquet or Avro, it also needs a dynamic directory containing "%".
        if(eventType.equalsIgnoreCase("ParquetEvent") &&
        		(!parquetFormatter && !avroFormatter)){
           //don't throw exception but return false.
        	return false;
        }
        if(eventType.equalsIgnoreCase("ParquetEvent")){
            String dynamicDirectoryPropName = writerProperties.containsKey("directory") ? "directory" : (writerProperties.containsKey("foldername") ? "foldername" : (writerProperties.containsKey("bucketname") ? "bucketname" : null));

            String dynamicDirectoryName = writerProperties.containsKey("directory") ? (String) writerProperties.get("directory") : (writerProperties.containsKey("foldername") ? (String) writerProperties.get("foldername") : (writerProperties.containsKey("bucketname") ? (String) writerProperties.get("bucketname") : null));

            if(dynamicDirectoryName == null || (dynamicDirectoryName != null && !dynamicDirectoryName.contains("%"))){
                throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException(dynamicDirectoryPropName +"'s value is set to " + dynamicDirectoryName + ". Dynamic " + dynamicDirectoryPropName + " "
                        +"naming is mandatory to process incoming events of type " + eventType + ".");
            }
        }
        // A JsonNodeEvent stream accepts only JSONFormatter. All other event types pass.
        if (eventType.equalsIgnoreCase("JsonNodeEvent") && !"JSONFormatter".equalsIgnoreCase(formatterProperties.get("formatterName").toString())) {
        	return false;
      	}
		return true;
    }
}
