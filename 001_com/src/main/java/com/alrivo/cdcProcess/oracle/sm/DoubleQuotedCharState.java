/*
 * Inside a double-quoted column name in the update parser, takes every character as NORMAL until a
 * double quote, then lets SpecialDoubleState decide whether the name closed.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class DoubleQuotedCharState implements State {


	StateMachineUpdate stateMachineUpdate;

	DoubleQuotedCharState(StateMachineUpdate context) {
		this.stateMachineUpdate = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		if (inputChar==Constants.DOUBLE_QUOTE_CHAR) { // terminating char
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getSpecialDoubleState());
			return Constant.status.NORMAL;
		} else {
			return Constant.status.NORMAL;
		}
	}

}
