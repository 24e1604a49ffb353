package cc.norsavio.doc.base.listener;

/**
 * 数据处理监听
 *
 * @ClassName: OnDataHandleListener
 * @Description: 基础库子库 数据处理监听
 **/
public interface OnDataHandleListener {
    /**
     * The exception may be null, as with code 400 from DataHandleUtils.
     */
    void onError(int code, Exception e);//错误返回
    void onSuccess(Object data);//数据处理成功返回
}
