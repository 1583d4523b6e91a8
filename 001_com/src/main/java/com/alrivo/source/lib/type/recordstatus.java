/*
 * Eight record-status constants covering record presence plus CDC process launch, init and stop
 * outcomes.
 */
package com.alrivo.source.lib.type;

public enum recordstatus {

 WA_NO_RECORD,
 WA_VALID_RECORD,
 WA_END_OF_RECORD,
 WA_CDCPROCESS_LAUNCH,
    WA_CDCPROCESS_LAUNCH_FAILURE,
    WA_CDCPROCESS_INIT,
    WA_STOP_CDCPROCESS,
    WA_STOP_CDCPROCESS_FAILURE

}
