/*
 * Contract for restarting a component and setting or reading its position.
 */
package com.alrivo.source.intf;

public interface Restartable {

	public boolean isRestartable();
	public boolean restart();
	public void setPosition(Object position);
	public Object getLastPosition();
	
}
