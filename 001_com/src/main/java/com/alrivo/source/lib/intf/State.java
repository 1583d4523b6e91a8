package com.alrivo.source.lib.intf;

import com.alrivo.source.lib.constant.Constant;

/**
 * One state of a character-driven parser: takes the next character, may switch the machine to
 * another state, and reports what the character meant.
 */
public interface State {
	Constant.status process(char input);
}
