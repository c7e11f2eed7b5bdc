package com.belvirix.util;

/**
 * A piece of work with no argument and no result; see {@link Actions#nop()} for one that does
 * nothing.
 */
public interface Action {
	public void execute() throws Exception;
}
