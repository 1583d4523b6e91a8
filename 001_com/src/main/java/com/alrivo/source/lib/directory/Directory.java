package com.alrivo.source.lib.directory;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.source.lib.utils.DefaultFileComparator;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Directory class to store list of files. Keeps the files in a priority
 * queue and supports <code>getNextFile()</code> operation.
 */
public class Directory {
    public static Logger logger = LogManager.getLogger(Directory.class);
    /**
     * List of files in directory
     */
    protected PriorityBlockingQueue<Object> fileList;

    /**
     * Current file processed by directory
     */
    Object currentFile = null;

    public Object getCurrentFile() {
        return currentFile;
    }

    protected Thread watcherThread;
    protected boolean threadStopped = false;
    
    protected static int threadCount = 0;
    
	Comparator<Object> comparator;

	/**
	 * Initializes the list of files ordered by the given comparator
	 */
	public Directory(Comparator<Object> comparator) {
		this.comparator = comparator;
		init();
    }

	/**
	 * Initialize file list
	 */
	private void init() {
		if (comparator == null) {
			comparator = new DefaultFileComparator();
		}
		// 10 is only the initial capacity and the queue grows as needed. Polling yields the lowest
		// file by the comparator.
		fileList = new PriorityBlockingQueue<>(10, comparator);
	}

    public int getFileListSize() {
        return fileList.size();
    }

    /**
     * Provides the next file to process
     *
     * @return Next file to process
     */
    public Object getNextFile() {
        // poll also returns null on an empty queue, so a concurrent drain still ends in null.
        if (!fileList.isEmpty()) {
            currentFile = fileList.poll();
            return currentFile;
        } else {
            return null;
        }
    }

	/**
	 * Gets file corresponding to the file name passed as argument
	 * 
	 * @param fileName name of the file to look up
	 * @return file, or null if not found
	 * @throws AdapterException
	 */
    public Object getFile(String fileName) throws AdapterException {
        // Searches a snapshot, so files added or removed meanwhile are not seen.
        Object[] list = fileList.toArray();
        Arrays.sort(list, fileList.comparator());
        String name = null;
        for (int idx = 0; idx < list.length; idx++) {
			Object file = list[idx];

            name = getFileName(file);

            if (name.equals(fileName)) {
                currentFile = list[idx];
                fileList.remove(currentFile); // remove that file from list
                // remove all other files up in queue
                for (int itr = 0; itr < idx; itr++) {
                    fileList.remove();
                }
                return currentFile;
            }
        }

        return null;
    }

    protected String getFileName(Object file) {
        // The cast needs the queued objects to be File. Subclasses queuing other types must
        // override this.
        return ((File) file).getName();
    }

    /**
     * True as soon as nothing is queued, even while currentFile is still being processed.
     */
    public boolean isLastFile() {
        int filesCount = fileList.size();
        if (filesCount == 0)
            return true;
        else
            return false;
    }

    public void stopThread() {
        // watcherThread must be set before this is called, otherwise it throws
        // NullPointerException.
        watcherThread.interrupt();
        threadStopped = true;
    }

}
