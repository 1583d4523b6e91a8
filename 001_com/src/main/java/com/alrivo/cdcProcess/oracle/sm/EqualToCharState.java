/*
 * Handles the text between a closing double-quoted column name and its value in the update parser.
 * Trace for "C" = 'v': SpecialDoubleState sends the space here, '=' keeps this state, and the next
 * space returns COLUMN_DATA_START and starts the value.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class EqualToCharState implements State {

	StateMachineUpdate stateMachineUpdate;

	EqualToCharState(StateMachineUpdate context) {
		this.stateMachineUpdate = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		
		if (inputChar==Constants.EQUAL_TO_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getEqualToCharState());
			return Constant.status.NORMAL;
		} else if(inputChar==Constants.SPACE_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getStartStateUpdate()); 
			return Constant.status.COLUMN_DATA_START; 
		} else if(Character.toLowerCase(inputChar)==(Constants.PARSING_I_CHAR)) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState());
			return Constant.status.NORMAL; 
		} else {

			return Constant.status.ERROR;
		}
	}

}
