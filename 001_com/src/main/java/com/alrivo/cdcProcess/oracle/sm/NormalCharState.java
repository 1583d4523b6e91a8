/*
 * Handles the characters of an unquoted value for StateMachine: a comma, open bracket or close
 * bracket ends the value and returns to the start state with END_OF_COLUMN, OPEN_BRK or CLOSE_BRK,
 * and anything else, spaces included, stays part of the value.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class NormalCharState implements State {

	StateMachine stateMachine;

	NormalCharState(StateMachine context) {
		this.stateMachine = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		
		if (inputChar==Constants.COMMA_CHAR) { // terminating char
			stateMachine.setCurrentState(stateMachine.getStartState());
			return Constant.status.END_OF_COLUMN;
		} else if(inputChar==Constants.OPEN_BKT_CHAR) {
			stateMachine.setCurrentState(stateMachine.getStartState()); 
			return Constant.status.OPEN_BRK;
		} else if(inputChar==Constants.CLOSE_BKT_CHAR) {
			stateMachine.setCurrentState(stateMachine.getStartState()); 
			return Constant.status.CLOSE_BRK;
		} else if(inputChar==Constants.SINGLE_QUOTE_CHAR) {
			stateMachine.setCurrentState(stateMachine.getQuotedCharState());
			return Constant.status.NORMAL;
		} else {
			
			return Constant.status.NORMAL;
		}
	}

}
