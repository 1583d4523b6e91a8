/*
 * Picklist output choice: api, value, or apiAndValueAsJson.
 */
package com.alrivo.source.lib.enums;

/*
Picklist Modes
 */
public enum PickListModes {
	api,
	value,
	apiAndValueAsJson
}
