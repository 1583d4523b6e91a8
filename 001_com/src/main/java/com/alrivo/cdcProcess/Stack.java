/*
 * Links stacks into a chain, each holding one layer. init is forwarded only to linked stacks, and
 * close shuts the linked stack before this stack's own layer.
 */
package com.alrivo.cdcProcess;

import com.alrivo.source.lib.prop.Property;

public class Stack {
	Layer layer;
	Stack linkedStack;
	
	public Stack(Layer layer) {
		this.layer=layer;
	}
	
	public Stack(Stack stack, Layer layer) {
		this.layer=layer;
		this.linkedStack=stack;
	}
	
	
	
	public boolean hasNext() {
		return false;
	}
	
	// Get the next record
	public CDCRecord next() {
		return null;
	}
	
	public void init(Property prop){
		if(linkedStack!=null)
			linkedStack.init(prop);
	}
	
	public void close(){
		if(linkedStack!=null)
			linkedStack.close();
		layer.close();
	}
	
}
