/*
 * Update-parser counterpart of SpecialState, run on the character after a single quote: a second
 * quote resumes the quoted value, while a comma, close bracket or space closes it.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class SpecialStateUpdate implements State {

	StateMachineUpdate stateMachineUpdate;

	SpecialStateUpdate(StateMachineUpdate context) {
		this.stateMachineUpdate = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		
		if (inputChar==Constants.COMMA_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getStartStateUpdate());
			return Constant.status.END_OF_COLUMN_QUOTED;
		} else if(inputChar==Constants.CLOSE_BKT_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState()); 
			return Constant.status.CLOSE_BRK;
		} else if(inputChar==Constants.SINGLE_QUOTE_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getQuotedCharStateUpdate());  // quoted
			return Constant.status.NORMAL;
		} else {
			// In "'x' where", the space reports END_OF_COLUMN_QUOTED and KeywordParseState then
			// reads the keyword; any other character gives ERROR with no state change.
			if(inputChar==Constants.SPACE_CHAR) {
				stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState());
				return Constant.status.END_OF_COLUMN_QUOTED;
			} else {
				return Constant.status.ERROR;      // error
			}
		}
	}

}
