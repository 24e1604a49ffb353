/*
 * Mutable message describing one data operation. Type says what happens to the data (insert,
 * update, move, abandon or delete), Way says whether it is handled in the cloud or locally, and
 * data carries a String payload. The fields are public and also have getters and setters, so both
 * access paths change the same state.
 */
package cc.norsavio.doc.base.event;

/**
 * 数据处理事件
 *
 * @ClassName: HandleEventMsg
 * @Description: 基础库子库 消息 - 数据处理消息
 **/
public class HandleEventMsg {
    public Type type;
    public Way way;
    public String data;

    public String getData() {
        return data;
    }

    public Type getType() {
        return type;
    }

    public Way getWay() {
        return way;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setWay(Way way) {
        this.way = way;
    }

    public enum Type{
        INSERT,//插入数据
        UPDATE,//更新数据
        MOVE,//移动数据
        ABAN,//废弃数据
        DEL;//删除数据

        /**
         * Builds a new array on each call, so a caller may change the returned array without
         * affecting the enum.
         */
        public static Type[] all(){
            return new Type[]{
                    INSERT,UPDATE,MOVE,ABAN,DEL
            };
        }
    }

    public enum Way{
        CLOUD,//云端处理
        LOCAL;//本地处理

        public static Way[] all(){
            return new Way[]{
                    CLOUD,LOCAL
            };
        }
    }
}
