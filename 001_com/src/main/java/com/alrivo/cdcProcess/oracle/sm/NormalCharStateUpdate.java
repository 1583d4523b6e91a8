/*
 * Update-parser counterpart of NormalCharState for unquoted values: the same delimiters end the
 * value, but after a close bracket or a space, control passes to KeywordParseState so that the
 * following keyword can be read.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class NormalCharStateUpdate implements State {

	StateMachineUpdate stateMachineUpdate;

	NormalCharStateUpdate(StateMachineUpdate context) {
		this.stateMachineUpdate = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		
		if (inputChar==Constants.COMMA_CHAR) { // terminating char
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getStartStateUpdate());
			return Constant.status.END_OF_COLUMN;
		} else if(inputChar==Constants.OPEN_BKT_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getStartStateUpdate()); 
			return Constant.status.OPEN_BRK;
		} else if(inputChar==Constants.CLOSE_BKT_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState()); 
			return Constant.status.CLOSE_BRK;
		} else if(inputChar==Constants.SINGLE_QUOTE_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getQuotedCharStateUpdate());
			return Constant.status.NORMAL;
		} else {
			// A space ends an unquoted value with END_OF_COLUMN: in "1 where", the space after 1
			// ends the value and 'w' is read by KeywordParseState.
			if(inputChar==Constants.SPACE_CHAR) {
				stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState());
				return Constant.status.END_OF_COLUMN;
			} else {
				return Constant.status.NORMAL;
			}
		}
	}

}
