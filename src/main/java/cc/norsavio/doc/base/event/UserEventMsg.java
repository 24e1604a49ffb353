/*
 * Message carrying one user account event (login, logout or cache expiry); only the Type field is
 * stored.
 */
package cc.norsavio.doc.base.event;

/**
 * 用户操作事件
 *
 * @ClassName: UserEventMsg
 * @Description: 基础库子库 用户操作事件
 */
public class UserEventMsg {
    public Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type{
        LOGIN,//登录
        EXIT,//退出登录
        EXPIRE;//缓存过期

        public static Type[] all(){
            return new Type[]{
                    LOGIN,EXIT,EXPIRE
            };
        }
    }
}
