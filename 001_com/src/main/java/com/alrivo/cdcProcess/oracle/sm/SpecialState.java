/*
 * Judges the character right after a single quote for StateMachine. For 'O''B', the doubled quote
 * resumes QuotedCharState, and the comma after the final quote reports END_OF_COLUMN_QUOTED, a
 * status distinct from the unquoted END_OF_COLUMN.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class SpecialState implements State {

	StateMachine stateMachine;

	SpecialState(StateMachine context) {
		this.stateMachine = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		
		if (inputChar==Constants.COMMA_CHAR) {
			stateMachine.setCurrentState(stateMachine.getStartState());
			return Constant.status.END_OF_COLUMN_QUOTED;
		} else if(inputChar==Constants.CLOSE_BKT_CHAR) {
			stateMachine.setCurrentState(stateMachine.getStartState()); 
			return Constant.status.CLOSE_BRK;
		} else if(inputChar==Constants.SINGLE_QUOTE_CHAR) {
			stateMachine.setCurrentState(stateMachine.getQuotedCharState());  // quoted
			return Constant.status.NORMAL;
		} else {
			return Constant.status.ERROR;      // error
		}
	}

}
