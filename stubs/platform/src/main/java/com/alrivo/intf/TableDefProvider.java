/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.intf;

import java.util.HashMap;
import java.util.List;

import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.utility.ColumnInfo;

/**
 * A source that lists the columns of the tables it is set up to read.
 */
public interface TableDefProvider {
	HashMap<String, List<ColumnInfo>> getTableDefinitions(MetaInfo.MetaObject metaObject) throws Exception;
}
