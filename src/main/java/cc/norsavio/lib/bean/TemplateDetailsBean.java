/*
 * Wraps a state code with a detail DataBean that groups a template's counters, price, images, an
 * InfoBean of text attributes and a list of TemplateBean recommendations. Everything is read
 * through getters; collect alone has a setter, so a UserCollectBean can be attached or replaced on
 * an already filled object. msg has no getter and stays unread here.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class TemplateDetailsBean {

    private DataBean data;
    private String msg;
    private int stateCode;

    public DataBean getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }

    /**
     * The list getters return the stored lists directly, so changes to them show in this object,
     * and a list that was never filled comes back as null.
     */
    public static class DataBean {

        private int broNum;
        private int categoryItemId;
        private int colNum;
        private UserCollectBean collect;
        private int editType;
        private List<String> images;
        private String imgUrl;
        private InfoBean info;
        /**
         * Held as a float, so an amount such as 0.1 is stored only approximately.
         */
        private float price;
        private List<TemplateBean> recommends;
        private String title;

        public int getBroNum() {
            return broNum;
        }

        public int getCategoryItemId() {
            return categoryItemId;
        }

        public int getColNum() {
            return colNum;
        }

        public UserCollectBean getCollect() {
            return collect;
        }

        public int getEditType() {
            return editType;
        }

        public List<String> getImages() {
            return images;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public InfoBean getInfo() {
            return info;
        }

        public float getPrice() {
            return price;
        }

        public List<TemplateBean> getRecommends() {
            return recommends;
        }

        public String getTitle() {
            return title;
        }

        /**
         * The only setter in DataBean, so collect is the one field a caller can swap in
         * afterwards.
         */
        public void setCollect(UserCollectBean collect) {
            this.collect = collect;
        }

        public static class InfoBean {

            private String code;
            private String colors;
            private String description;
            private int pageNum;
            private String videoAddr;

            public String getCode() {
                return code;
            }

            public String getColors() {
                return colors;
            }

            public String getDescription() {
                return description;
            }

            public int getPageNum() {
                return pageNum;
            }

            public String getVideoAddr() {
                return videoAddr;
            }
        }
    }
}
