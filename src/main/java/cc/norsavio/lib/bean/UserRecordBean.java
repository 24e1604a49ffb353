/*
 * Wraps a state code with a DataBean holding one recordType string; here the record type is a
 * string, while RecordBean keeps its type as an int.
 */
package cc.norsavio.lib.bean;

public class UserRecordBean {

    private DataBean data;
    private String msg;
    private int stateCode;

    public DataBean getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public static class DataBean {

        private String recordType;

        public String getRecordType() {
            return recordType;
        }
    }
}
