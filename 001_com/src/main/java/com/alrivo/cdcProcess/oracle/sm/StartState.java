/*
 * Entry state of StateMachine, run on the first character of each value and again after every
 * delimiter; even a space here begins an unquoted value. Trace for (1,'a'): '(' gives OPEN_BRK,
 * '1' moves to NormalCharState, ',' gives END_OF_COLUMN back here, the quote opens
 * QuotedCharState, the closing quote goes to SpecialState, and ')' gives CLOSE_BRK.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class StartState implements State {

	StateMachine stateMachine;

	StartState(StateMachine context) {
		this.stateMachine = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		
		if (inputChar==Constants.SINGLE_QUOTE_CHAR) {
			stateMachine.setCurrentState(stateMachine.getQuotedCharState());  // move to quoted char state
			return Constant.status.NORMAL;
		} else if(inputChar==Constants.CLOSE_BKT_CHAR) {
			stateMachine.setCurrentState(stateMachine.getStartState()); // close brk
			return Constant.status.CLOSE_BRK;
		} else if(inputChar==Constants.OPEN_BKT_CHAR) {
			stateMachine.setCurrentState(stateMachine.getStartState()); // open bracket
			return Constant.status.OPEN_BRK;
		}else if(inputChar==Constants.COMMA_CHAR) {
			stateMachine.setCurrentState(stateMachine.getStartState()); // end of column
			return Constant.status.END_OF_COLUMN;
		}else {
			stateMachine.setCurrentState(stateMachine.getNormalCharState()); // move to normal char state
			return Constant.status.NORMAL; // continue
		}
	}

}
