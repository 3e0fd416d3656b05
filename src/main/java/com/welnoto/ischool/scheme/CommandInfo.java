/*
 * Holds a command or page name with its integer version, as reported to page script.
 */
package com.welnoto.ischool.scheme;

public class CommandInfo {
	public String commandName;
	public int commandVersion;

	public CommandInfo() {
		super();
	}

	public CommandInfo(String commandName, int commandVersion) {
		super();
		this.commandName = commandName;
		this.commandVersion = commandVersion;
	}

}
