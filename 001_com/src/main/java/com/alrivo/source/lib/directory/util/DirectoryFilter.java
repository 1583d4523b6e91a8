/*
 * A directory-stream filter that accepts only entries that exist on disk and are directories.
 */
package com.alrivo.source.lib.directory.util;

import java.nio.file.DirectoryStream;
import java.nio.file.Path;

public class DirectoryFilter implements DirectoryStream.Filter<Path> {
    @Override
    public boolean accept(Path entry) {
        return entry.toFile().isDirectory();
    }
}
