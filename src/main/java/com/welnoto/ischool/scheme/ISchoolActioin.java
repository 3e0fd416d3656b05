/*
 * Base action type: command name, arguments and an abstract execute().
 */
package com.welnoto.ischool.scheme;

public abstract class ISchoolActioin {
	public String actionName;
	public CommandArgument commandArgs;
	public String commandName;
	
	public abstract void execute();
}
