package com.welnoto.ischool.scheme;

public interface ISchoolParser {

    void setPageImpl(ISchoolPage impl);
    
    
    void setFunctionImpl(ISchoolFunction impl);
    /**
     * 根据Url字符串生成解析
     * <p>Url的格式：ischool://{action}/{commandName}/{commandVersion}/{arguments}</p>
     * <p>{arguments}的格式：key=value&key=value&key=value</p>
     */
    ISchoolActioin parse(String url);
    
    /**
     * 执行Scheme
     */
    void execute(String url); 
    
    public static class Factory {
        public static ISchoolParser newInstance() {
            // Each call returns a new parser; only the page registry is shared. The function
            // handler is left unset.
            ISchoolParser parser = new ISchoolParserImpl();
            parser.setPageImpl(ISchoolPage.Factory.getInstance());
            return parser;
        }
    }
}
