/*
 * Declares Command, a callback whose execute takes no arguments and returns nothing.
 */
package com.britevan.eyetv.utils;

public class CommandUtils
{
	public interface Command
	{
		void execute();
	}
}
