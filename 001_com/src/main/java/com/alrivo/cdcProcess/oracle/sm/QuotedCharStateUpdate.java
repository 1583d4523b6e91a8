/*
 * Update-parser version of QuotedCharState: delimiters inside single quotes count as data, and a
 * single quote lets SpecialStateUpdate judge the next character.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class QuotedCharStateUpdate implements State {

	StateMachineUpdate stateMachineUpdate;

	QuotedCharStateUpdate(StateMachineUpdate context) {
		this.stateMachineUpdate = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		if (inputChar==Constants.SINGLE_QUOTE_CHAR) { // terminating char
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getSpecialStateUpdate());
			return Constant.status.NORMAL;
		} else {
			return Constant.status.NORMAL;
		}
	}
}
