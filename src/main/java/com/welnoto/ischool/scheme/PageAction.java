/*
 * Page action built by parsing: it stores the command name and arguments under the page action
 * name, and execute passes them to ISchoolPage.startPage.
 */
package com.welnoto.ischool.scheme;

public class PageAction extends ISchoolActioin {
    private ISchoolPage mPageImpl;
    
    public PageAction(ISchoolPage pageImpl, String commandName, CommandArgument commandArgument) {
        actionName = ISchoolUtil.SCHOOL_PAGE;
        mPageImpl = pageImpl;
        this.commandName = commandName;
        this.commandArgs = commandArgument;
    }
    
    @Override
    public void execute() {
        mPageImpl.startPage(commandName, commandArgs);
    }
}
