package com.welnoto.ischool.scheme;

import com.welnoto.ischool.util.ToastyUtil;

/**
 * Reads ischool://{action}/{commandName}/{commandVersion}/{arguments} into a PageAction (action
 * "page") or a FunctionAction (action "function"), and runs it.
 */
class ISchoolParserImpl implements ISchoolParser {
    private ISchoolPage mPageImpl;
    private ISchoolFunction mFunctionImpl;

    @Override
    public void setPageImpl(ISchoolPage impl) {
        mPageImpl = impl;
    }

    @Override
    public void setFunctionImpl(ISchoolFunction impl) {
        mFunctionImpl = impl;
    }

    /**
     * Null when the url is not an ischool url, names another action, lacks the command name or
     * version, or its version is not a number. The arguments may be absent.
     */
    @Override
    public ISchoolActioin parse(String url) {
        if (!ISchoolUtil.isSchool(url)) {
            return null;
        }
        // Limit 4 keeps '/' inside the arguments: "page/chat/1/a=1/b" gives [page, chat, 1,
        // a=1/b].
        String[] parts = url.substring(ISchoolUtil.SCHOOL_SCHEME.length()).split("/", 4);
        if (parts.length < 3 || parts[1].isEmpty()) {
            return null;
        }
        try {
            // Only checked to be a number; the version is not used further here.
            Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        CommandArgument args = new CommandArgument(parts.length > 3 ? parts[3] : "");
        if (ISchoolUtil.SCHOOL_PAGE.equals(parts[0])) {
            return new PageAction(mPageImpl, parts[1], args);
        } else if (ISchoolUtil.SCHOOL_FUNCTION.equals(parts[0]) && mFunctionImpl != null) {
            return new FunctionAction(mFunctionImpl, mPageImpl, parts[1], args);
        }
        return null;
    }

    @Override
    public void execute(String url) {
        ISchoolActioin action = parse(url);
        if (action != null) {
            action.execute();
        } else {
            ToastyUtil.showInfo("抱歉，不支持的地址：" + url);
        }
    }
}
