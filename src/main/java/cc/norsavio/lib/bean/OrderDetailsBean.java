/*
 * Holds a state code and a nested order record three levels deep. data carries the creation time
 * and number as strings, plus an info object with an image address, a float price and a title.
 * Every value is read-only, and nested objects are null when unset, so a caller reaching price
 * must check data and info first.
 */
package cc.norsavio.lib.bean;

public class OrderDetailsBean {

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

        private String createTime;
        private InfoBean info;
        private String no;

        public String getCreateTime() {
            return createTime;
        }

        public InfoBean getInfo() {
            return info;
        }

        public String getNo() {
            return no;
        }

        public static class InfoBean {

            private String imgUrl;
            private float price;
            private String title;

            public String getImgUrl() {
                return imgUrl;
            }

            public float getPrice() {
                return price;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
