/*
 * Wraps a state code with a DataBean describing a template's pages: a list of PagesBean, a list of
 * MastersBean and a list of ConnsBean, plus an ApplyBean with a boolean apply flag and an InfoBean
 * with an int extType. All access is read-only, and msg has no getter.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class TemplatePageListsBean {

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
     * The list getters hand back the stored lists themselves, so a null list means the field was
     * never filled.
     */
    public static class DataBean {

        private ApplyBean apply;
        private List<ConnsBean> conns;
        private InfoBean info;
        private List<MastersBean> masters;
        private List<PagesBean> pages;

        public ApplyBean getApply() {
            return apply;
        }

        public List<ConnsBean> getConns() {
            return conns;
        }

        public InfoBean getInfo() {
            return info;
        }

        public List<MastersBean> getMasters() {
            return masters;
        }

        public List<PagesBean> getPages() {
            return pages;
        }

        public static class ApplyBean {

            private boolean apply;

            public boolean isApply() {
                return apply;
            }
        }

        /**
         * Each entry pairs one int masterId with one int pageId; nothing here prevents duplicate
         * pairs.
         */
        public static class ConnsBean {

            private int masterId;
            private int pageId;

            public int getMasterId() {
                return masterId;
            }

            public int getPageId() {
                return pageId;
            }
        }

        public static class InfoBean {

            private int extType;

            public int getExtType() {
                return extType;
            }
        }

        /**
         * Masters and pages both carry an int id and a string k; pages add nodeNum and type.
         */
        public static class MastersBean {

            private int id;
            private String k;

            public int getId() {
                return id;
            }

            public String getK() {
                return k;
            }
        }

        public static class PagesBean {

            private int id;
            private String k;
            private int nodeNum;
            private int type;

            public int getId() {
                return id;
            }

            public String getK() {
                return k;
            }

            public int getNodeNum() {
                return nodeNum;
            }

            public int getType() {
                return type;
            }
        }
    }
}
