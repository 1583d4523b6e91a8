/*
 * Looks one character past a double quote inside a column name in the update parser. For "A""B" =,
 * the doubled quote returns to DoubleQuotedCharState, while the space after the closing quote
 * reports COLUMN_NAME_END and hands '=' to EqualToCharState.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class SpecialDoubleState implements State {

	StateMachineUpdate stateMachineUpdate;

	SpecialDoubleState(StateMachineUpdate context) {
		this.stateMachineUpdate = context;
	}
	

	@Override
	public Constant.status process(char inputChar) {
		
		if (inputChar==Constants.DOUBLE_QUOTE_CHAR) { // escaped quote, back inside the quoted name
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getDoubleQuotedCharState());
			return Constant.status.NORMAL;
		} else if(inputChar==Constants.SPACE_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getEqualToCharState());
			return Constant.status.COLUMN_NAME_END;
		} else {
			return Constant.status.ERROR;
		}
	}

}
