/*
 * Character-driven parse machine with eight states, each created once with a reference to this
 * machine and reachable through a getter. process forwards each character to the current state,
 * which picks its successor via setCurrentState and returns a status; StartStateUpdate, for
 * example, moves to keywordParseState on CLOSE_BKT_CHAR.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class StateMachineUpdate {

	StartStateUpdate startStateUpdate = new StartStateUpdate(this);
	QuotedCharStateUpdate quotedCharStateUpdate = new QuotedCharStateUpdate(this);
	NormalCharStateUpdate normalCharStateUpdate = new NormalCharStateUpdate(this);
	SpecialStateUpdate specialStateUpdate = new SpecialStateUpdate(this);
	DoubleQuotedCharState doubleQuotedCharState = new DoubleQuotedCharState(this);
	SpecialDoubleState specialDoubleState = new SpecialDoubleState(this);
	EqualToCharState equalToCharState = new EqualToCharState(this);
	KeywordParseState keywordParseState = new KeywordParseState(this);

	/**
	 * Parsing starts in startStateUpdate, and reset returns here.
	 */
	State currentState = startStateUpdate;
	Constant.status currentStatus;

	/**
	 * The returned status is not stored, so currentStatus and getMode change only through
	 * setCurrentStatus.
	 */
	public Constant.status process(char input) {
		return currentState.process(input);
	}

	/**
	 * Each getter returns the same instance every time, so one state object is shared by every
	 * transition into it.
	 */
	public StartStateUpdate getStartStateUpdate() {
		return startStateUpdate;
	}

	public QuotedCharStateUpdate getQuotedCharStateUpdate() {
		return quotedCharStateUpdate;
	}

	public NormalCharStateUpdate getNormalCharStateUpdate() {
		return normalCharStateUpdate;
	}

	public State getCurrentState() {
		return currentState;
	}

	public Constant.status getCurrentStatus() {
		return currentStatus;
	}

	public SpecialStateUpdate getSpecialStateUpdate() {
		return this.specialStateUpdate;
	}

	public DoubleQuotedCharState getDoubleQuotedCharState() {
		return this.doubleQuotedCharState;
	}

	public SpecialDoubleState getSpecialDoubleState() {
		return this.specialDoubleState;
	}

	public EqualToCharState getEqualToCharState() {
		return this.equalToCharState;
	}

	public KeywordParseState getKeywordParseState() {
		return this.keywordParseState;
	}

	public void setCurrentState(State state) {
		this.currentState = state;
	}

	public void setCurrentStatus(Constant.status status) {
		this.currentStatus = status;
	}

	Constant.status getMode() {
		return currentStatus;
	}

	/**
	 * Restores only the current state; currentStatus and any data held by the reused state
	 * instances are kept.
	 */
	public void reset() {
		this.setCurrentState(getStartStateUpdate());
	}
}
