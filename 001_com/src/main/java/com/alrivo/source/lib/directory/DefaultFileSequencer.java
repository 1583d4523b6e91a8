package com.alrivo.source.lib.directory;

import com.alrivo.common.exc.AdapterException;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands out the files of a directory that match a wildcard, oldest first (by creation time). The
 * files present on first use are queued then; a watcher thread queues files created or modified
 * later and drops deleted ones. Each file is queued once until it is handed out.
 *
 * Config: "directory" (default the working directory) and "wildcard" (glob, default "*").
 */
public class DefaultFileSequencer extends Directory implements WatcherCallback {
	private static final Logger logger = LogManager.getLogger(DefaultFileSequencer.class);

	/** Queued files by canonical path. */
	protected Map<String, File> fileMap = new ConcurrentHashMap<>();
	protected final Path directory;
	protected final WildcardFilter filter;

	public DefaultFileSequencer(Map<String, Object> config) throws IOException, AdapterException {
		super(null);
		Object dir = config.get("directory");
		Object wildcard = config.get("wildcard");
		directory = Paths.get(dir == null || dir.toString().trim().isEmpty() ? "." : dir.toString().trim());
		filter = new WildcardFilter(wildcard == null || wildcard.toString().trim().isEmpty() ? "*" : wildcard.toString().trim());
		if (!Files.isDirectory(directory))
			throw new AdapterException("Directory " + directory + " does not exist");
	}

	/**
	 * Queues the files present and starts the watcher. Runs on first use rather than in the
	 * constructor, so a subclass can first replace the queue with one of its own order.
	 */
	private synchronized void start() throws IOException {
		if (watcherThread != null)
			return;
		// The watch is registered before the listing, so a file created in between is not missed;
		// the map keeps it from being queued twice.
		WatchService watchService = FileSystems.getDefault().newWatchService();
		try {
			directory.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
					StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
			try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, filter)) {
				for (Path path : files) {
					if (Files.isRegularFile(path))
						onFileCreate(path.toFile());
				}
			}
		} catch (IOException e) {
			try {
				watchService.close();
			} catch (IOException closeError) {
				e.addSuppressed(closeError);
			}
			throw e;
		}
		watcherThread = new Thread(() -> watch(watchService), "DefaultFileSequencer-" + (threadCount++));
		watcherThread.setDaemon(true);
		watcherThread.start();
	}

	private void startOrFail() {
		try {
			start();
		} catch (IOException e) {
			throw new RuntimeException("Failed to read directory " + directory, e);
		}
	}

	private void watch(WatchService watchService) {
		try {
			while (!threadStopped) {
				WatchKey key = watchService.take();
				for (WatchEvent<?> event : key.pollEvents()) {
					if (event.kind() == StandardWatchEventKinds.OVERFLOW)
						continue;
					Path path = directory.resolve((Path) event.context());
					if (!filter.accept(path))
						continue;
					if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE)
						onFileCreate(path.toFile());
					else if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY)
						onFileModify(path.toFile());
					else
						onFileDelete(directory.toString(), path.toString());
				}
				if (!key.reset())
					break;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			try {
				watchService.close();
			} catch (IOException e) {
				logger.warn("Failed to close the watcher of " + directory + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Next file to read. The consumed file is returned again while it is longer than the position
	 * read in it (it has grown); otherwise the oldest queued file, or null if none is queued.
	 */
	public File getNextFile(File consumedFile, long position) {
		startOrFail();
		if (consumedFile != null && consumedFile.exists() && consumedFile.length() > position)
			return consumedFile;
		File next = (File) getNextFile();
		if (next != null) {
			try {
				fileMap.remove(getFilename(next));
			} catch (IOException e) {
				fileMap.values().remove(next);
			}
		}
		return next;
	}

	/**
	 * Canonical path of the file, the key it is queued under.
	 */
	public String getFilename(File file) throws IOException {
		return file.getCanonicalPath();
	}

	/**
	 * Queues the file unless it is queued already.
	 */
	public void addFileToMapAndList(String fileName, File file) {
		if (fileMap.putIfAbsent(fileName, file) == null)
			fileList.add(file);
	}

	/**
	 * Drops the queued files before the named one (by name, not path) and makes it the next file.
	 * Returns false if no queued file has that name.
	 */
	public boolean position(String fileName) {
		startOrFail();
		try {
			File file = (File) getFile(new File(fileName).getName());
			if (file == null)
				return false;
			Object[] queued = fileList.toArray();
			fileMap.clear();
			for (Object queuedFile : queued)
				fileMap.put(getFilename((File) queuedFile), (File) queuedFile);
			addFileToMapAndList(getFilename(file), file);
			return true;
		} catch (AdapterException | IOException e) {
			logger.error("Failed to position on file " + fileName + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Also safe before first use, when no watcher runs yet.
	 */
	@Override
	public void stopThread() {
		threadStopped = true;
		if (watcherThread != null)
			watcherThread.interrupt();
	}

	@Override
	public void onFileCreate(File file) {
		try {
			addFileToMapAndList(getFilename(file), file);
		} catch (IOException e) {
			logger.error("Unable to retrieve canonical pathname for the file " + file.getName());
		}
	}

	/**
	 * A modified file that was handed out earlier is queued again. The file being read is not:
	 * getNextFile returns it again once it has grown.
	 */
	@Override
	public void onFileModify(File file) {
		if (!file.equals(getCurrentFile()))
			onFileCreate(file);
	}

	@Override
	public void onFileDelete(File file) {
		try {
			File queued = fileMap.remove(getFilename(file));
			if (queued != null)
				fileList.remove(queued);
		} catch (IOException e) {
			logger.error("Unable to retrieve canonical pathname for the file " + file.getName());
		}
	}

	@Override
	public void onFileDelete(String directory, String fullpath) {
		onFileDelete(new File(fullpath));
	}
}
