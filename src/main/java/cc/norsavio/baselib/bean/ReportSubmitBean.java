/*
 * Plain data holder pairing a ReportBean payload with a message string and an integer state code,
 * read and written only through its getters and setters.
 */
package cc.norsavio.baselib.bean;

public class ReportSubmitBean
{
    private ReportBean data;
    private String msg;
    private int stateCode;

    public ReportBean getData()
    {
        return data;
    }

    public String getMsg()
    {
        return msg;
    }

    public int getStateCode()
    {
        return stateCode;
    }

    public void setData(ReportBean data)
    {
        this.data = data;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public void setStateCode(int stateCode)
    {
        this.stateCode = stateCode;
    }
}
