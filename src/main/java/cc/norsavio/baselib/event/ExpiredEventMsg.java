/*
 * Event carrying which kind of expiry occurred; allTypes returns a new array holding the single
 * constant USER.
 */
package cc.norsavio.baselib.event;

public class ExpiredEventMsg
{
    public enum Type
    {
        USER;

        public static Type[] allTypes()
        {
            Type[] array = {USER};
            return array;
        }
    }

    public Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
