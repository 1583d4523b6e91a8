/*
 * Receives file events from a directory watcher: modify, create and delete, with deletes reported
 * either as a File or as directory and full path strings.
 */
package com.alrivo.source.lib.directory;

import java.io.File;

public interface WatcherCallback {
    void onFileModify(File file);
    void onFileDelete(File file);
    void onFileCreate(File file);
    void onFileDelete(String directory, String fullpath);
}
