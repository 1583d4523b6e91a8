/*
 * Inside a single-quoted value for StateMachine, every character, commas and brackets included,
 * counts as NORMAL; a quote hands the next character to SpecialState.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class QuotedCharState implements State {

	StateMachine stateMachine;

	QuotedCharState(StateMachine context) {
		this.stateMachine = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		if (inputChar==Constants.SINGLE_QUOTE_CHAR) { // terminating char
			stateMachine.setCurrentState(stateMachine.getSpecialState());
			return Constant.status.NORMAL;
		} else {
			return Constant.status.NORMAL;
		}
	}

}
