/*
 * Empty public class with no fields, constructors of its own, or methods.
 */
package com.alrivo.source.lib.rs;

public class MetaData {

}
