// LOCAL SCAFFOLD - do not commit
package com.welnoto.ischool.scheme;
public interface ISchoolParser {
    ISchoolActioin parse(String url);
    default void setFunctionImpl(Object o) {}
    default void execute(String url) {}
    class Factory { public static ISchoolParser newInstance() { return url -> new ISchoolActioin() { public void execute() {} }; } }
}
