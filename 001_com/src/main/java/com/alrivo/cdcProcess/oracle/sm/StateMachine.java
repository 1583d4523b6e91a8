/*
 * Drives a character-by-character parse: the machine owns one instance each of four states, all
 * built with a reference back to it, and process hands each character to whichever is current. The
 * states switch currentState themselves through setCurrentState, so the machine only delegates.
 */
package com.alrivo.cdcProcess.oracle.sm;

import com.alrivo.source.lib.constant.Constant;
import com.alrivo.source.lib.intf.State;

public class StateMachine {

	StartState startState = new StartState(this);
	QuotedCharState quotedCharState = new QuotedCharState(this);
	NormalCharState normalCharState = new NormalCharState(this);
	SpecialState specialState = new SpecialState(this);
	/**
	 * Must follow the startState declaration, since it takes that already-built instance; reset
	 * restores it.
	 */
	State currentState = startState;
	/**
	 * Null until setCurrentStatus is called; process never writes it.
	 */
	Constant.status currentStatus;

	public Constant.status process(char input) {
		return currentState.process(input);
	}

	public StartState getStartState() {
		return startState;
	}

	public QuotedCharState getQuotedCharState() {
		return quotedCharState;
	}

	public NormalCharState getNormalCharState() {
		return normalCharState;
	}

	public State getCurrentState() {
		return currentState;
	}

	public Constant.status getCurrentStatus() {
		return currentStatus;
	}

	public SpecialState getSpecialState() {
		return this.specialState;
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

	public void reset() {
		this.setCurrentState(getStartState());
	}
}
