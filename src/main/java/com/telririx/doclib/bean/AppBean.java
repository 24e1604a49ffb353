package com.telririx.doclib.bean;

/**
 * The app's settings from the backend: upgrade (mustUp 1 forces it, upDesc says what is new),
 * maintenance (repair 0, with repairDesc and repairTime), and the addresses of the KDocs template
 * files (temp).
 */
public class AppBean {
    private int mustUp;
    private String upDesc;
    private int repair;
    private String repairDesc;
    private String repairTime;
    private TempBean temp;

    public int getMustUp() {
        return mustUp;
    }

    public String getUpDesc() {
        return upDesc;
    }

    public int getRepair() {
        return repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public TempBean getTemp() {
        return temp;
    }

    public static class TempBean {
        private String pptxUrl;
        private String docxUrl;
        private String xlsxUrl;

        public String getPptxUrl() {
            return pptxUrl;
        }

        public String getDocxUrl() {
            return docxUrl;
        }

        public String getXlsxUrl() {
            return xlsxUrl;
        }
    }
}
