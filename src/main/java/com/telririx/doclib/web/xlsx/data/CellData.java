package com.telririx.doclib.web.xlsx.data;

/**
 * One cell: row r, column c and its value v with its formatting.
 */
public class CellData {
    private int r;
    private int c;
    private ValueData v;

    public ValueData getV() {
        return v;
    }

    /**
     * A cell's value: v the raw value, m what is shown, f a formula, ct the format (fa the format
     * pattern, t the type), and the style: bg background, fc font colour, fs font size, bl bold,
     * it italic, un underline, cl strike-through, ht/vt horizontal/vertical alignment.
     */
    public static class ValueData {
        private Object v;
        private String m;
        private String f;
        private CtData ct;
        private String bg;
        private String fc;
        private Integer fs;
        private Integer bl;
        private Integer it;
        private Integer un;
        private Integer cl;
        private Integer ht;
        private Integer vt;

        public String getM() {
            return m;
        }

        public CtData getCt() {
            return ct;
        }

        public String getBg() {
            return bg;
        }
    }

    public static class CtData {
        private String fa;
        private String t;

        public void setFa(String fa) {
            this.fa = fa;
        }
    }
}
