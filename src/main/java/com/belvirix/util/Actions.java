/*
 * Provides one shared Action that does nothing, for callers that need an action but have none to
 * run.
 */
package com.belvirix.util;

public class Actions {
	private static final Action NOP_ACTION = new Action() {
		@Override
		public void execute() throws Exception {
			// NO OP
		}
	};
	
	public static Action nop() {
		return NOP_ACTION;
	}
}
