package com.alrivo.source.lib.intf;

/**
 * A change record handed out by a transaction manager.
 */
public interface IRecord {
}
