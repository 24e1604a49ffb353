package com.telririx.doclib.web.xlsx.data;

import java.util.List;

/**
 * One sheet of the spreadsheet page: its name, place and cells.
 */
public class SheetData {
    private String name;
    private Integer index;
    private Integer order;
    private Integer status;
    private List<CellData> celldata;
    private Object config;

    public String getName() {
        return name;
    }

    public List<CellData> getCelldata() {
        return celldata;
    }
}
