package com.taldadex.query;

import com.taldadex.context.QueryContext;
import com.taldadex.query.jdbc.CDCExclQueryGenerator;
import com.taldadex.query.jdbc.CDCInclQueryGenerator;
import com.taldadex.query.jdbc.CDCQueryGenerator;
import com.taldadex.query.jdbc.ILQueryGenerator;

/**
 * Represents a base class for obtaining query generator implementations. All
 * connection specific query generator implementations should not be directly
 * retrieved but instead queried for through this type. Each implementation
 * should have a defined case for which it is selectable and a default
 * implementation should be provided.
 *
 */
public class QueryGeneratorFactory {

    /**
     * A new generator is built on every call, so no generator state is shared between contexts.
     */
    public static QueryGeneratorIntf getInstance(QueryContext ctx) {
        QueryGeneratorIntf queryGenerator = null;
        // A null query type makes this enum switch throw NullPointerException.
        switch(ctx.getQueryType()) {
            case CDC:
                queryGenerator = new CDCQueryGenerator();
                break;
            case CDC_INCL:
                queryGenerator = new CDCInclQueryGenerator();
                break;
            case CDC_EXCL:
                queryGenerator = new CDCExclQueryGenerator();
                break;
            // Any type other than the three CDC variants gets the IL generator, which reads
            // neither check column nor position.
            default:
                queryGenerator = new ILQueryGenerator();
        }
        return queryGenerator;
    }
 }
