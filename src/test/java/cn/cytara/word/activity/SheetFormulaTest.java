/*
 * Checks the spreadsheet formula flow: the cell input's formula button opens a list, a row's help
 * icon opens that formula's intro, and a picked formula opens a popup that takes a range and runs
 * a formula script in the sheet page. formulaList builds a blank sheet holding A1=3 and A2=4
 * through SheetPage and opens the list. pick taps a row and then hands the list's result to the
 * editor through the shadow's receiveResult. The fields host and edit are set by formulaList and
 * read by pick, so it must run first. The scripts the editor ran are read from MarkPage.Recorder.
 */
package cn.cytara.word.activity;

import static cn.cytara.word.activity.MarkPage.assertRan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.norsavio.sheetlib.activity.SheetFormulaActivity;
import cc.norsavio.sheetlib.activity.SheetFormulaIntroActivity;
import cc.norsavio.sheetlib.view.SheetFormulaView;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A formula picked from the list, with its intro, and applied to a range of cells. */
@Config(shadows = MarkPage.Recorder.class)
public class SheetFormulaTest extends AppTestBase {

    Host host;
    TableEditActivity edit;

    /** A blank sheet, its formula list opened from the cell input's formula button. */
    SheetFormulaActivity formulaList() throws Exception {
        host = launchAs(server.newUser("表格用户", 3));
        edit = SheetPage.newSheet(host);
        SheetPage.opens(host, SheetPage.book("Sheet1", SheetPage.cells("A1", "3", "A2", "4")));
        edit.findViewById(R.id.ibtnFormula).performClick();
        host.run(500);
        SheetFormulaActivity list = (SheetFormulaActivity) host.front();
        // Makes the ListView build its row views, so that Taps can find rows by their text.
        shadowOf(list.formulaList).populateItems();
        return list;
    }

    /** The row of this formula is tapped; Android hands the list's result back to the editor. */
    SheetFormulaView pick(SheetFormulaActivity list, String tag) {
        View row = Taps.find(list, tag);
        // Climbs from the matched text view up to the list's direct child, since performItemClick
        // takes that row and its index among the list's children.
        while (row.getParent() != list.formulaList) {
            row = (View) row.getParent();
        }
        list.formulaList.performItemClick(row, list.formulaList.indexOfChild(row), 0);
        // The list's intent, result code and result intent are delivered to the editor as its
        // activity result.
        shadowOf(edit).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        host.run(500);
        return (SheetFormulaView) edit.formulaView;
    }

    @Test
    public void formulaFromTheListWithItsIntroGoesToTheSelectedCell() throws Exception {
        SheetFormulaActivity list = formulaList();
        // The list offers five formulas.
        assertEquals(5, list.formulaList.getAdapter().getCount());

        Taps.tapInRow(list, "AVERAGE", R.id.ivHelp);
        host.run(500);
        SheetFormulaIntroActivity intro = (SheetFormulaIntroActivity) host.front();
        assertEquals("AVERAGE 平均值", ((TextView) intro.findViewById(R.id.tvAppTitle)).getText().toString());
        // The intro page shows the formula's title and a sample call.
        assertEquals("=AVERAGE(A2:E5)", intro.exampleView.getText().toString());
        intro.findViewById(R.id.rlAppBack).performClick();
        host.run(300);

        SheetFormulaView popup = pick(list, "AVERAGE");
        assertTrue(popup.isShow());
        assertEquals("AVERAGE", popup.nameText.getText().toString());
        ((EditText) popup.findViewById(R.id.etNumber1)).setText("a1");
        ((EditText) popup.findViewById(R.id.etNumber2)).setText("a2");
        popup.findViewById(R.id.tvOk).performClick();
        host.run(500);
        assertRan("NorsavioSheet.formula('average','A1:A2')");
    }

    @Test
    public void formulaWithoutARangeIsRefused() throws Exception {
        SheetFormulaView popup = pick(formulaList(), "SUM");
        // OK is pressed with no range entered.
        popup.findViewById(R.id.tvOk).performClick();
        host.run(300);
        assertEquals("请输入取值区域", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShow());
        // The popup stays open and no formula script reached the page.
        assertFalse(MarkPage.Recorder.scripts.stream().anyMatch(s -> s.startsWith("NorsavioSheet.formula(")));
    }
}
