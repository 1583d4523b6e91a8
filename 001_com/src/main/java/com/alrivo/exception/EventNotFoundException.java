/*
 * Checked exception with no message or fields of its own.
 */
package com.alrivo.exception;

public class EventNotFoundException extends Exception
{

}
