package com.taldadex.io.dynamicdirectory;

import com.taldadex.io.dynamicfilename.FileEventLookup;
import com.taldadex.io.file.persistence.util.FileMetadataPersistenceManager;
import com.taldadex.io.target.commons.LocalFileWriter;
import com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException;
import com.alrivo.event.Event;
import com.alrivo.intf.Formatter;
import com.alrivo.proc.BaseFormatter;
import com.alrivo.recovery.Position;
import com.alrivo.source.lib.intf.RollOverObserver;
import com.alrivo.source.lib.rollingpolicy.outputstream.EventCountRollOverOutputStream;
import com.alrivo.source.lib.rollingpolicy.outputstream.FilelengthRolloverOutputStream;
import com.alrivo.source.lib.rollingpolicy.outputstream.RollOverOutputStream;
import com.alrivo.source.lib.rollingpolicy.outputstream.SourceFilenameChangeRollOverOutputStream;
import com.alrivo.source.lib.rollingpolicy.property.RollOverProperty;
import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;
import com.alrivo.source.lib.utils.lookup.EventLookup;
import com.alrivo.source.lib.utils.lookup.EventLookupFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates the rolling output streams of a LocalFileWriter. The directory and the file name may
 * hold tokens between '%' signs, e.g. "out/%@metadata(TableName)%/" or "%@userdata(region)%.csv",
 * resolved per event through EventLookupFactory. Without tokens there is one static stream;
 * with tokens one stream is created per resolved directory plus file name and cached under that
 * key, with its own file name format and event counter.
 *
 * The stream class follows the rolling policy in the writer properties: SourceFilenameChange, else
 * filesize, else eventcount (no count limit when absent). With an interval, streams holding events
 * are also rolled over once they are that old.
 */
public class DynamicDirectoryOutputStreamGenerator {

    private static final Logger logger = LogManager.getLogger(DynamicDirectoryOutputStreamGenerator.class);
    private static final String TOKEN_ENCLOSER = "%";
    private static final long MAX_INTERVAL_CHECK_MILLIS = 1000L;

    private final LocalFileWriter writer;
    private final Map<String, Object> adapterProperties;
    private final boolean fileReplication;
    private final boolean isDSVFormatter;
    private FileMetadataPersistenceManager fileMetadataPersistenceManager;
    private RollOverOutputStream.OutputStreamBuilder outputStreamBuilder;
    private Formatter formatter;

    private String staticDirectory = "";
    private String staticFileName = "";
    // Directory template split at '%': even indexes are literal text, odd indexes tokens.
    private String[] directoryParts;
    private EventLookup directoryLookup;
    private FileEventLookup fileEventLookup;
    private boolean dynamicDirEnabled = false;
    private boolean dynamicFileEnabled = false;

    private CachedStream staticStream;
    private final Map<String, OutputStream> outputStreamCache = new ConcurrentHashMap<>();
    private final Map<String, CachedStream> cachedStreams = new ConcurrentHashMap<>();
    private final Map<String, Long> eventCounters = new ConcurrentHashMap<>();
    private final Map<String, String> schemaPaths = new ConcurrentHashMap<>();

    private final long rolloverInterval;
    private Timer rolloverTimer;
    private DirectoryCreationContext lastContext;

    /**
     * One stream with its directory (null for the static stream), file name format and the number
     * of files it has opened. The event counter follows the file named in counterKey and starts
     * again once a new file has been opened.
     *
     * Registered as an observer of its stream: the stream reports both a rollover and its close
     * before and after, and only a rollover opens a file in between, so a report with no file
     * opened marks the stream closed.
     */
    private static class CachedStream implements RollOverObserver {
        final String directoryName;
        final RolloverFilenameFormat filenameFormat;
        RollOverOutputStream stream;
        volatile int filesOpened = 0;
        private int filesOpenedBeforeRollover = 0;
        volatile boolean closed = false;
        int countedFile = 0;
        String counterKey;

        CachedStream(String directoryName, RolloverFilenameFormat filenameFormat) {
            this.directoryName = directoryName;
            this.filenameFormat = filenameFormat;
        }

        RollOverOutputStream.OutputStreamBuilder counting(RollOverOutputStream.OutputStreamBuilder builder) {
            return (format, streamFormatter) -> {
                OutputStream built = builder.buildOutputStream(format, streamFormatter);
                filesOpened++;
                return built;
            };
        }

        @Override
        public void preRollover(String rolledOverFileDirectoryName, String rollOverFileName) {
            filesOpenedBeforeRollover = filesOpened;
        }

        @Override
        public void postRollover(String lastRolledOverFilename, String rolledOverFileDirectoryName, int noOfEvents,
                Position mergedPosition, int noOfEventsToBeAcked, String rollOverFileName) {
            if (filesOpened == filesOpenedBeforeRollover) {
                closed = true;
            }
        }

        @Override
        public void notifyOnInitialOpen(RolloverFilenameFormat filenameFormat) {
        }
    }

    public DynamicDirectoryOutputStreamGenerator(LocalFileWriter writer, Map<String, Object> adapterProperties) {
        this.writer = writer;
        this.adapterProperties = adapterProperties;
        this.fileReplication = Boolean.TRUE.equals(adapterProperties.get("filereplication"));
        Object formatterName = adapterProperties.get("formatterName");
        this.isDSVFormatter = formatterName != null && formatterName.toString().equalsIgnoreCase("DSVFormatter");
        Object interval = adapterProperties.get(RollOverProperty.ROTATION_INTERVAL);
        this.rolloverInterval = interval instanceof Number && !isSourceFilenameChange() ? Math.abs(((Number) interval).longValue()) : 0L;
    }

    public void setFileMetadataPersistenceManager(FileMetadataPersistenceManager fileMetadataPersistenceManager) {
        this.fileMetadataPersistenceManager = fileMetadataPersistenceManager;
    }

    public void setOutputStreamBuilder(RollOverOutputStream.OutputStreamBuilder outputStreamBuilder) {
        this.outputStreamBuilder = outputStreamBuilder;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Finds the '%' tokens of the directory and the file name and builds their lookups for the
     * incoming type's fields. The file name is a prefix, adjacent tokens and a suffix, as
     * FileEventLookup forms it, e.g. "log_%@metadata(TableName)%.csv".
     */
    public void identifyTokens(Field[] fields, String directory, String fileName) throws IllegalArgumentException {
        staticDirectory = directory == null ? "" : directory;
        staticFileName = fileName == null ? "" : fileName;

        directoryParts = splitTokens(staticDirectory);
        String[] directoryTokens = tokensOf(directoryParts);
        if (directoryTokens.length > 0) {
            directoryLookup = EventLookupFactory.getEventLookup(fields, directoryTokens);
            dynamicDirEnabled = directoryLookup != null;
        }

        String[] fileParts = splitTokens(staticFileName);
        String[] fileTokens = tokensOf(fileParts);
        if (fileTokens.length > 0) {
            for (int i = 2; i < fileParts.length - 1; i += 2) {
                if (!fileParts[i].isEmpty()) {
                    throw new IllegalArgumentException("Invalid file name " + staticFileName + ". Text between file name tokens is not supported; "
                            + "use a prefix, tokens and a suffix, e.g. log_%@metadata(TableName)%.csv");
                }
            }
            Map<String, Object> fileProperties = new HashMap<>();
            fileProperties.put("fileprefix", fileParts[0]);
            fileProperties.put("filesuffix", fileParts[fileParts.length - 1]);
            fileEventLookup = new FileEventLookup(fileProperties);
            fileEventLookup.intiliazeEventLookup(fileTokens, fields);
            dynamicFileEnabled = fileEventLookup.isDynamicFileEnabled();
        }
        logger.debug("Directory {} is {}, file name {} is {}", staticDirectory, dynamicDirEnabled ? "dynamic" : "static",
                staticFileName, dynamicFileEnabled ? "dynamic" : "static");
    }

    public boolean enabled() {
        return dynamicDirEnabled || dynamicFileEnabled;
    }

    public boolean isStaticDirEnabled() {
        return !dynamicDirEnabled;
    }

    public boolean isDynamicFileEnabled() {
        return dynamicFileEnabled;
    }

    /**
     * Builds the one stream of the static case.
     */
    public void createOutputStream(RollOverProperty rollOverProperty, RollOverOutputStream.OutputStreamBuilder outputStreamBuilder,
            RolloverFilenameFormat filenameFormat, String directoryName, Formatter formatter) throws IOException {
        this.outputStreamBuilder = outputStreamBuilder;
        this.formatter = formatter;
        CachedStream created = new CachedStream(null, filenameFormat);
        created.stream = buildStream(created.counting(outputStreamBuilder), filenameFormat, directoryName);
        created.stream.registerObserver(created);
        staticStream = created;
        startRolloverTimer();
    }

    public OutputStream getOutputStream() {
        return staticStream == null ? null : staticStream.stream;
    }

    /**
     * Resolves the event's directory (stored in the context) and file name and returns their
     * stream, opening it on first use: its file metadata entry is created and the formatter header
     * written. Counts the event for the stream's current file.
     */
    public OutputStream getDynamicOutputStream(DirectoryCreationContext context) throws Exception {
        lastContext = context;
        String directoryName = dynamicDirEnabled ? resolveDirectory(context.getEvent()) : staticDirectory;
        context.setDirectoryString(directoryName);

        String fileName = "";
        String fileTemplate = staticFileName;
        if (dynamicFileEnabled) {
            fileEventLookup.createFilePath(context);
            if (fileEventLookup.isFileNameMalformed()) {
                throw new IllegalArgumentException("Unable to form a valid file name from " + staticFileName + " for the event; a token value is "
                        + "missing, empty or a path (" + fileEventLookup.getCurrentFileName() + ")");
            }
            fileName = fileEventLookup.getCurrentFileName();
            fileTemplate = fileName;
        }

        String key = directoryName + fileName;
        CachedStream cached = cachedStreams.get(key);
        if (cached == null) {
            cached = openDynamicStream(key, directoryName, fileName, fileTemplate);
            if (dynamicFileEnabled) {
                fileEventLookup.putInFileCache(fileName);
            }
        }
        countEvent(cached);
        return cached.stream;
    }

    public OutputStream getCachedOutputStream(String key) {
        return outputStreamCache.get(key);
    }

    public Map<String, OutputStream> getOutputStreamCache() {
        return outputStreamCache;
    }

    public RolloverFilenameFormat getCachedFilenameFormat(String key) {
        CachedStream cached = cachedStreams.get(key);
        return cached == null ? null : cached.filenameFormat;
    }

    public String getCachedDirectoryName(String key) {
        CachedStream cached = cachedStreams.get(key);
        return cached == null ? null : cached.directoryName;
    }

    /**
     * Events counted for the file named by directory plus file name, 0 when none.
     */
    public long getEvenCounter(String key) {
        Long count = eventCounters.get(key);
        return count == null ? 0L : count;
    }

    public String getSchemaPath(String directoryName) {
        return schemaPaths.get(directoryName);
    }

    /**
     * Keeps the latest schema file written for the directory; a null path is ignored.
     */
    public void setSchemaPath(String schemaPath, String directoryName) {
        if (schemaPath != null) {
            schemaPaths.put(directoryName, schemaPath);
        }
    }

    /**
     * Forgets every cached stream and stops interval rollover. The streams are closed by the writer
     * before this.
     */
    public synchronized void clear() {
        stopRolloverTimer();
        outputStreamCache.clear();
        cachedStreams.clear();
        eventCounters.clear();
        schemaPaths.clear();
    }

    private CachedStream openDynamicStream(String key, String directoryName, String fileName, String fileTemplate) throws Exception {
        RollOverProperty rollOverProperty = fileMetadataPersistenceManager.getRolloverProperty(directoryName, fileName);
        RolloverFilenameFormat filenameFormat = new RolloverFilenameFormat(fileTemplate, rollOverProperty.getFileLimit(),
                rollOverProperty.getSequenceStart(), rollOverProperty.getIncrementSequenceBy(), rollOverProperty.shouldAddDefaultSequence());
        CachedStream cached = new CachedStream(directoryName, filenameFormat);
        // Cached before the first file opens: the builder and the writer look the format up by key.
        cachedStreams.put(key, cached);
        try {
            cached.stream = buildStream(cached.counting(outputStreamBuilder), filenameFormat, directoryName);
        } catch (IOException | RuntimeException e) {
            cachedStreams.remove(key);
            throw e;
        }
        cached.stream.registerObserver(cached);
        cached.stream.registerObserver(writer);
        outputStreamCache.put(key, cached.stream);
        if (!fileReplication) {
            writer.notifyOnInitialOpen(null);
        }
        if (!isDSVFormatter) {
            byte[] header = formatter.addHeader();
            if (header != null) {
                cached.stream.write(header);
            }
        }
        logger.debug("Opened output stream for {}", key);
        startRolloverTimer();
        return cached;
    }

    /**
     * The count restarts when the stream has opened a new file since the last event, so a rolled
     * over file keeps its count until then for postRollover to read.
     */
    private void countEvent(CachedStream cached) {
        String counterKey = cached.directoryName + cached.filenameFormat.getCurrentFileName();
        int filesOpened = cached.filesOpened;
        if (cached.countedFile != filesOpened || !counterKey.equals(cached.counterKey)) {
            if (cached.counterKey != null) {
                eventCounters.remove(cached.counterKey);
            }
            cached.countedFile = filesOpened;
            cached.counterKey = counterKey;
            eventCounters.put(counterKey, 1L);
        } else {
            eventCounters.merge(counterKey, 1L, Long::sum);
        }
    }

    private RollOverOutputStream buildStream(RollOverOutputStream.OutputStreamBuilder builder, RolloverFilenameFormat filenameFormat,
            String directoryName) throws IOException {
        boolean dataHasHeader = !isDSVFormatter && formatter instanceof BaseFormatter && ((BaseFormatter) formatter).hasValidHeaderAndFooter();
        if (isSourceFilenameChange()) {
            return new SourceFilenameChangeRollOverOutputStream(builder, filenameFormat, dataHasHeader, directoryName, formatter, adapterProperties);
        }
        Object eventCount = adapterProperties.get(RollOverProperty.EVENT_COUNT);
        Object fileSize = adapterProperties.get(RollOverProperty.FILE_SIZE);
        if (fileSize instanceof Number && !(eventCount instanceof Number)) {
            return new FilelengthRolloverOutputStream(builder, filenameFormat, ((Number) fileSize).longValue(), dataHasHeader, directoryName,
                    formatter, adapterProperties);
        }
        if (fileSize instanceof Number) {
            logger.warn("Both eventcount and filesize are given in the rolling policy; files roll over by eventcount only.");
        }
        long maxEventCount = eventCount instanceof Number ? ((Number) eventCount).longValue() : Long.MAX_VALUE;
        return new EventCountRollOverOutputStream(builder, filenameFormat, maxEventCount, dataHasHeader, directoryName, formatter,
                adapterProperties);
    }

    private boolean isSourceFilenameChange() {
        Object policy = adapterProperties.get(RollOverProperty.ROLLOVER_POLICY);
        return policy != null && Arrays.asList(policy.toString().toLowerCase().split(",")).contains("sourcefilenamechange");
    }

    private String resolveDirectory(Event event) throws IllegalArgumentException {
        List<Object> values;
        try {
            values = directoryLookup.get(event);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to form directory string for creating dynamic directory", e);
        }
        StringBuilder directoryName = new StringBuilder(directoryParts[0]);
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value == null || value.toString().trim().isEmpty()) {
                throw new IllegalArgumentException("Unable to form directory string for creating dynamic directory: token "
                        + directoryParts[2 * i + 1] + " has no value in the event");
            }
            String part = value.toString().trim();
            if (part.contains("/") || part.contains("\\") || part.equals("..")) {
                throw new IllegalArgumentException("Unable to form directory string for creating dynamic directory: token "
                        + directoryParts[2 * i + 1] + " has a path as its value in the event");
            }
            directoryName.append(part).append(directoryParts[2 * i + 2]);
        }
        return directoryName.toString();
    }

    /**
     * "a/%x%/b" gives {"a/", "x", "/b"}; an unmatched or empty token is refused.
     */
    private static String[] splitTokens(String text) throws IllegalArgumentException {
        String[] parts = text.split(TOKEN_ENCLOSER, -1);
        if (parts.length % 2 == 0) {
            throw new IllegalArgumentException("Unmatched '" + TOKEN_ENCLOSER + "' in " + text);
        }
        for (int i = 1; i < parts.length; i += 2) {
            if (parts[i].trim().isEmpty()) {
                throw new IllegalArgumentException("Empty token in " + text);
            }
        }
        return parts;
    }

    private static String[] tokensOf(String[] parts) {
        List<String> tokens = new ArrayList<>();
        for (int i = 1; i < parts.length; i += 2) {
            tokens.add(parts[i]);
        }
        return tokens.toArray(new String[tokens.size()]);
    }

    private synchronized void startRolloverTimer() {
        if (rolloverInterval <= 0 || rolloverTimer != null) {
            return;
        }
        long period = Math.max(1L, Math.min(rolloverInterval, MAX_INTERVAL_CHECK_MILLIS));
        rolloverTimer = new Timer("RolloverInterval-" + writer.getClass().getSimpleName(), true);
        rolloverTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                rollOverExpiredStreams();
            }
        }, period, period);
    }

    private synchronized void stopRolloverTimer() {
        if (rolloverTimer != null) {
            rolloverTimer.cancel();
            rolloverTimer = null;
        }
    }

    /**
     * Runs under the writer's lock, like event intake, so no event is written meanwhile, and points
     * the context at the stream's directory for the writer's callbacks. Stops once every stream has
     * been closed.
     */
    private void rollOverExpiredStreams() {
        synchronized (writer) {
            List<CachedStream> watched = new ArrayList<>(cachedStreams.values());
            if (staticStream != null) {
                watched.add(staticStream);
            }
            boolean anyOpen = false;
            long now = System.currentTimeMillis();
            for (CachedStream cached : watched) {
                if (cached.closed || cached.stream == null) {
                    continue;
                }
                anyOpen = true;
                RollOverOutputStream stream = cached.stream;
                if (now - stream.getCreationTime() < rolloverInterval || stream.getEventCount() <= 0) {
                    continue;
                }
                try {
                    if (cached.directoryName != null && lastContext != null) {
                        lastContext.setDirectoryString(cached.directoryName);
                    }
                    stream.rollover();
                } catch (Exception e) {
                    logger.error("Interval rollover failed for " + (cached.directoryName != null ? cached.directoryName : staticDirectory) + " : "
                            + e.getMessage(), e);
                }
            }
            if (!anyOpen) {
                stopRolloverTimer();
            }
        }
    }
}
