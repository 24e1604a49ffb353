package com.telririx.doclib.web.xlsx.utils;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.web.xlsx.data.CellData;

public class SheetCellUtils {

    /** Whether a cell is worth keeping: it shows something or has a background. */
    public static boolean isChangeOrNotEmpty(CellData cell) {
        return cell != null && cell.getV() != null
                && (!StringUtils.isEmpty(cell.getV().getM()) || !StringUtils.isEmpty(cell.getV().getBg()));
    }
}
