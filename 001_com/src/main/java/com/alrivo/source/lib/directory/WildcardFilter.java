/*
 * A directory-stream filter that accepts entries whose file name matches a glob pattern from the
 * default file system.
 */
package com.alrivo.source.lib.directory;

import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

public class WildcardFilter implements DirectoryStream.Filter<Path> {
    PathMatcher matcher;
    public WildcardFilter(String wildcard)
    {
        // The glob: prefix selects glob syntax, so a wildcard such as *.csv matches report.csv.
        matcher = FileSystems.getDefault().getPathMatcher("glob:"+wildcard);
    }
    @Override
    public boolean accept(Path entry) {
        // Only the last name element is matched, so *.csv accepts /data/in/x.csv whatever its
        // parent directories are.
        return matcher.matches(entry.getFileName());
    }
}
