/*
 * One state of the StateMachineUpdate character machine: process reads a single character,
 * switches the shared machine to its next state before returning, and returns a status telling the
 * caller what that character meant.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class StartStateUpdate implements State {
	/**
	 * Shared context; every transition goes through its setCurrentState and its getters, which
	 * return its single instance of each state.
	 */
	StateMachineUpdate stateMachineUpdate;

	StartStateUpdate(StateMachineUpdate context) {
		this.stateMachineUpdate = context;
	}

	@Override
	public Constant.status process(char input) {
		if (input == Constants.SINGLE_QUOTE_CHAR) {
			this.stateMachineUpdate.setCurrentState(this.stateMachineUpdate.getQuotedCharStateUpdate());
			return Constant.status.NORMAL;
		} else if (input == Constants.CLOSE_BKT_CHAR) {
			this.stateMachineUpdate.setCurrentState(this.stateMachineUpdate.getKeywordParseState());
			return Constant.status.CLOSE_BRK;
		} else if (input == Constants.OPEN_BKT_CHAR) {
			this.stateMachineUpdate.setCurrentState(this.stateMachineUpdate.getStartStateUpdate());
			return Constant.status.OPEN_BRK;
		} else if (input == Constants.COMMA_CHAR) {
			this.stateMachineUpdate.setCurrentState(this.stateMachineUpdate.getStartStateUpdate());
			return Constant.status.END_OF_COLUMN;
		} else if (input == Constants.DOUBLE_QUOTE_CHAR) {
			this.stateMachineUpdate.setCurrentState(this.stateMachineUpdate.getDoubleQuotedCharState());
			return Constant.status.COLUMN_NAME_START;
		} else if (input == Constants.SPACE_CHAR) {
			this.stateMachineUpdate.setCurrentState(this.stateMachineUpdate.getStartStateUpdate());
			return Constant.status.NORMAL;
		} else {
			this.stateMachineUpdate.setCurrentState(this.stateMachineUpdate.getNormalCharStateUpdate());
			return Constant.status.NORMAL;
		}
	}
}
