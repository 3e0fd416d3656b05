// LOCAL SCAFFOLD - do not commit
package com.welnoto.ischool.scheme;
public interface ISchoolPage {
    Class getPage(String name);
    class Factory { public static ISchoolPage getInstance() { return name -> null; } }
}
