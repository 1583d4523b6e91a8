/*
 * Reads keyword words in the update parser after a value or closing bracket, remembering in
 * keywordParseState which recognised letter it saw last. It acts on that letter only when a space
 * ends the word: it reports the matching status and hands control back to StartStateUpdate.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class KeywordParseState implements State {


	StateMachineUpdate stateMachineUpdate;
	/**
	 * Per-instance memory of the pending keyword; it persists across process calls and is reset to
	 * NONE only by a space that acts on it.
	 */
	Constants.parseState keywordParseState;
	

	KeywordParseState(StateMachineUpdate context) {
		this.stateMachineUpdate = context;
		this.keywordParseState = Constants.parseState.NONE;
	}
	

	@Override
	public Constant.status process(char inputChar) {
	
		if (inputChar==Constants.COMMA_CHAR) { // terminating char
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getStartStateUpdate());
			return Constant.status.END_OF_COLUMN;
		} else if(inputChar==Constants.SPACE_CHAR) {
			if(this.keywordParseState==Constants.parseState.COLUMN_DATA_START) {
				this.keywordParseState=Constants.parseState.NONE; 
				stateMachineUpdate.setCurrentState(stateMachineUpdate.getStartStateUpdate()); 
				return Constant.status.COLUMN_DATA_START;
			} else if(this.keywordParseState==Constants.parseState.BEFORE_IMAGE_START) {
				this.keywordParseState=Constants.parseState.NONE; 
				stateMachineUpdate.setCurrentState(stateMachineUpdate.getStartStateUpdate()); 
				return Constant.status.BEFORE_IMAGE_START;
			} else if(this.keywordParseState==Constants.parseState.COLUMN_NAME_START) {
				this.keywordParseState=Constants.parseState.NONE; 
				stateMachineUpdate.setCurrentState(stateMachineUpdate.getStartStateUpdate()); 
				return Constant.status.NORMAL;
			} else {
				stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState()); 
				return Constant.status.NORMAL;
			}
		} else if(Character.toLowerCase(inputChar)==Constants.PARSING_S_CHAR) {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState());
			this.keywordParseState=Constants.parseState.COLUMN_DATA_START;
			return Constant.status.NORMAL;
		} else if(Character.toLowerCase(inputChar)==Constants.PARSING_AND_CHAR) { 
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState());
			this.keywordParseState=Constants.parseState.COLUMN_NAME_START;
			return Constant.status.NORMAL;
		} else if(Character.toLowerCase(inputChar)==Constants.PARSING_WHERE_CHAR)  {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState());
			this.keywordParseState=Constants.parseState.BEFORE_IMAGE_START;
			return Constant.status.NORMAL;
		} else if(inputChar==Constants.EQUAL_TO_CHAR)   {
			stateMachineUpdate.setCurrentState(stateMachineUpdate.getKeywordParseState());
			this.keywordParseState=Constants.parseState.COLUMN_DATA_START;
			return Constant.status.COLUMN_IS_ROWID;
		}
		return Constant.status.NORMAL;
	}

}
