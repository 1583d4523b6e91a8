/*
 * Control record kinds: begin, commit, rollback and truncate, with no extra state.
 */
package com.alrivo.source.lib.type;

public enum controltype {
 WA_BEGIN,
 WA_COMMIT,
 WA_ROLLBACK,
 WA_TRUNCATE

}
