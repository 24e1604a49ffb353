/*
 * Builds a scrollable palette of drawing shapes, grouped under titled headers and laid out in
 * six-column grids, and reports the id of any tapped shape to a registered listener. The
 * constructor inflates the layout, finds the scroll container and the grid host, then fills the
 * hard-coded group list and renders it. Each group is a map with a "title" string and a "data"
 * list of GraphDrawableBean entries. Rendering turns each entry into a tagged, clickable cell.
 * onClick reads the tag back and forwards it to the OnGraphToolbarListener. A listener set with
 * setOnGraphToolbarListener receives every later tap.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.GraphDrawableBean;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A LinearLayout that wraps one inflated root view and acts as the click listener for every filled
 * icon cell it creates.
 */
public class GraphToolbarView extends LinearLayout implements View.OnClickListener {
    /**
     * Number of cells per grid row; buildGraphGroups uses it both to compute the row count and to
     * map a row and column to a list index.
     */
    public static final int COLUMN_COUNT = 6;
    /**
     * Pixel height of every grid cell, set from 48dp in initGraphData before any cell is built.
     */
    public int cellHeight;
    /**
     * Pixel width and height of each icon inside its cell, set from 21dp in initGraphData.
     */
    public int iconSize;

    /**
     * Vertical scroller that scrollToTop resets; null until findViews runs.
     */
    public ScrollView scrollView;
    /**
     * Container that receives every header, grid row and the bottom spacer, in the order
     * buildGraphGroups creates them.
     */
    public LinearLayout llGraphs;


    /**
     * View inflated from slide_graph_toolbar_view and added as this layout's only child at the end
     * of construction.
     */
    public View rootView;

    /**
     * Ordered shape groups; list order is the on-screen order, and each map holds a "title" String
     * and a "data" List of GraphDrawableBean.
     */
    public List<Map<String, Object>> groups;

    /**
     * Receiver of shape selections; may stay null, in which case taps are ignored.
     */
    public OnGraphToolbarListener listener;



    /**
     * Code-only constructor; delegates with null attributes so both paths share one setup
     * sequence.
     */
    public GraphToolbarView(Context context) {
        this(context, null);
    }

    /**
     * Sets up the view in a fixed order, because rendering writes into llGraphs and needs
     * findViews to have run first.
     */
    public GraphToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflated with a null parent, so the layout's root gets no layout params from a parent;
        // they are supplied on the next line instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_graph_toolbar_view, null);
        // Makes the inflated root fill this toolbar in both directions once it is added.
        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must come before initGraphData, since buildGraphGroups calls llGraphs.addView and would
        // fail on a null container.
        findViews();

        // Fills groups and renders them while the root is still detached; the children are already
        // in place when the root is attached below.
        initGraphData();

        // Attaching last means the complete view tree is added in one step.
        addView(rootView);
    }

    /**
     * Sets the cell and icon sizes, builds the five groups in display order, and ends by rendering
     * them. The sizes must be set before buildGraphGroups, which reads cellHeight and iconSize for
     * every cell. Calling it again would append a second full set of views, because rendering
     * never clears llGraphs.
     */
    public final void initGraphData() {
        // Converted through DisplayUtils.dp2px and truncated to int; at a 3x density, 48dp becomes
        // 144 pixels.
        cellHeight = (int) DisplayUtils.dp2px(getContext(), 48);
        iconSize = (int) DisplayUtils.dp2px(getContext(), 21);

        // A fresh list, so the groups built below are the only ones rendered.
        groups = new ArrayList<>();

        // First group: four line styles, so its grid has one row with two trailing empty cells.
        List<GraphDrawableBean> lines = new ArrayList<>();

        GraphDrawableBean temp = new GraphDrawableBean();
        temp.setId("solid");
        temp.setRes(R.drawable.line_solid_graph);
        lines.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("dashed");
        temp.setRes(R.drawable.line_dashed_graph);
        lines.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("solid-arrow");
        temp.setRes(R.drawable.line_solid_arrow_graph);
        lines.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("dashed-arrow");
        temp.setRes(R.drawable.line_dashed_arrow_graph);
        lines.add(temp);

        // Group maps pair the header text with the icon list under the two keys buildGraphGroups
        // looks up.
        Map<String, Object> lineGroup = new HashMap<>();
        lineGroup.put("title", "线条");
        lineGroup.put("data", lines);

        groups.add(lineGroup);


        // Ten rectangle shapes; 10 / 6 = 1 with remainder 4, so they render as two rows and the
        // last two cells stay empty.
        List<GraphDrawableBean> rects = new ArrayList<>();

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-001");
        temp.setRes(R.drawable.rect_shape_001);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-002");
        temp.setRes(R.drawable.rect_shape_002);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-003");
        temp.setRes(R.drawable.rect_shape_003);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-004");
        temp.setRes(R.drawable.rect_shape_004);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-005");
        temp.setRes(R.drawable.rect_shape_005);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-006");
        temp.setRes(R.drawable.rect_shape_006);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-007");
        temp.setRes(R.drawable.rect_shape_007);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-008");
        temp.setRes(R.drawable.rect_shape_008);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-009");
        temp.setRes(R.drawable.rect_shape_009);
        rects.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("rect-shape-010");
        temp.setRes(R.drawable.rect_shape_010);
        rects.add(temp);

        // Appended after the line group, so its header appears second.
        Map<String, Object> rectGroup = new HashMap<>();
        rectGroup.put("title", "矩形");
        rectGroup.put("data", rects);

        groups.add(rectGroup);

        // Fifty numbered shapes followed by four "other-shape" entries, 54 in all, which fill
        // exactly nine rows of six.
        List<GraphDrawableBean> commons = new ArrayList<>();

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-001");
        temp.setRes(R.drawable.comm_shape_001);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-002");
        temp.setRes(R.drawable.comm_shape_002);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-003");
        temp.setRes(R.drawable.comm_shape_003);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-004");
        temp.setRes(R.drawable.comm_shape_004);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-005");
        temp.setRes(R.drawable.comm_shape_005);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-006");
        temp.setRes(R.drawable.comm_shape_006);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-007");
        temp.setRes(R.drawable.comm_shape_007);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-008");
        temp.setRes(R.drawable.comm_shape_008);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-009");
        temp.setRes(R.drawable.comm_shape_009);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-010");
        temp.setRes(R.drawable.comm_shape_010);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-011");
        temp.setRes(R.drawable.comm_shape_011);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-012");
        temp.setRes(R.drawable.comm_shape_012);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-013");
        temp.setRes(R.drawable.comm_shape_013);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-014");
        temp.setRes(R.drawable.comm_shape_014);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-015");
        temp.setRes(R.drawable.comm_shape_015);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-016");
        temp.setRes(R.drawable.comm_shape_016);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-017");
        temp.setRes(R.drawable.comm_shape_017);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-018");
        temp.setRes(R.drawable.comm_shape_018);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-019");
        temp.setRes(R.drawable.comm_shape_019);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-020");
        temp.setRes(R.drawable.comm_shape_020);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-021");
        temp.setRes(R.drawable.comm_shape_021);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-022");
        temp.setRes(R.drawable.comm_shape_022);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-023");
        temp.setRes(R.drawable.comm_shape_023);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-024");
        temp.setRes(R.drawable.comm_shape_024);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-025");
        temp.setRes(R.drawable.comm_shape_025);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-026");
        temp.setRes(R.drawable.comm_shape_026);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-027");
        temp.setRes(R.drawable.comm_shape_027);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-028");
        temp.setRes(R.drawable.comm_shape_028);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-029");
        temp.setRes(R.drawable.comm_shape_029);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-030");
        temp.setRes(R.drawable.comm_shape_030);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-031");
        temp.setRes(R.drawable.comm_shape_031);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-032");
        temp.setRes(R.drawable.comm_shape_032);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-033");
        temp.setRes(R.drawable.comm_shape_033);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-034");
        temp.setRes(R.drawable.comm_shape_034);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-035");
        temp.setRes(R.drawable.comm_shape_035);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-036");
        temp.setRes(R.drawable.comm_shape_036);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-037");
        temp.setRes(R.drawable.comm_shape_037);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-038");
        temp.setRes(R.drawable.comm_shape_038);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-039");
        temp.setRes(R.drawable.comm_shape_039);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-040");
        temp.setRes(R.drawable.comm_shape_040);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-041");
        temp.setRes(R.drawable.comm_shape_041);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-042");
        temp.setRes(R.drawable.comm_shape_042);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-043");
        temp.setRes(R.drawable.comm_shape_043);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-044");
        temp.setRes(R.drawable.comm_shape_044);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-045");
        temp.setRes(R.drawable.comm_shape_045);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-046");
        temp.setRes(R.drawable.comm_shape_046);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-047");
        temp.setRes(R.drawable.comm_shape_047);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-048");
        temp.setRes(R.drawable.comm_shape_048);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-049");
        temp.setRes(R.drawable.comm_shape_049);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("comm-shape-050");
        temp.setRes(R.drawable.comm_shape_050);
        commons.add(temp);


        // These entries use the same bean type and the same group, so in the grid they look like
        // the numbered shapes; only their ids differ.
        temp = new GraphDrawableBean();
        temp.setId("other-shape-001");
        temp.setRes(R.drawable.other_shape_001);
        commons.add(temp);


        temp = new GraphDrawableBean();
        temp.setId("other-shape-003");
        temp.setRes(R.drawable.other_shape_003);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("other-shape-004");
        temp.setRes(R.drawable.other_shape_004);
        commons.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("other-shape-005");
        temp.setRes(R.drawable.other_shape_005);
        commons.add(temp);

        // Third group in display order.
        Map<String, Object> commonGroup = new HashMap<>();
        commonGroup.put("title", "常规");
        commonGroup.put("data", commons);

        groups.add(commonGroup);

        // Twenty-four arrow shapes, which divide evenly into four full rows.
        List<GraphDrawableBean> arrows = new ArrayList<>();

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-001");
        temp.setRes(R.drawable.arrow_shape_001);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-002");
        temp.setRes(R.drawable.arrow_shape_002);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-003");
        temp.setRes(R.drawable.arrow_shape_003);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-004");
        temp.setRes(R.drawable.arrow_shape_004);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-005");
        temp.setRes(R.drawable.arrow_shape_005);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-006");
        temp.setRes(R.drawable.arrow_shape_006);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-007");
        temp.setRes(R.drawable.arrow_shape_007);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-008");
        temp.setRes(R.drawable.arrow_shape_008);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-009");
        temp.setRes(R.drawable.arrow_shape_009);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        // The map for the arrow group is created here but filled only after all 24 arrows are
        // added, so its position among the bean setup has no effect on the result.
        Map<String, Object> aGroup = new HashMap<>();
        temp.setId("arrow-shape-010");
        temp.setRes(R.drawable.arrow_shape_010);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-011");
        temp.setRes(R.drawable.arrow_shape_011);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-012");
        temp.setRes(R.drawable.arrow_shape_012);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-013");
        temp.setRes(R.drawable.arrow_shape_013);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-014");
        temp.setRes(R.drawable.arrow_shape_014);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-015");
        temp.setRes(R.drawable.arrow_shape_015);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-016");
        temp.setRes(R.drawable.arrow_shape_016);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-017");
        temp.setRes(R.drawable.arrow_shape_017);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-018");
        temp.setRes(R.drawable.arrow_shape_018);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-019");
        temp.setRes(R.drawable.arrow_shape_019);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-020");
        temp.setRes(R.drawable.arrow_shape_020);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-021");
        temp.setRes(R.drawable.arrow_shape_021);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-022");
        temp.setRes(R.drawable.arrow_shape_022);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-023");
        temp.setRes(R.drawable.arrow_shape_023);
        arrows.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("arrow-shape-024");
        temp.setRes(R.drawable.arrow_shape_024);
        arrows.add(temp);

        // The arrow list is complete at this point, so the map holds all 24 entries.
        aGroup.put("title", "箭头");
        aGroup.put("data", arrows);

        groups.add(aGroup);

        // Last group: nine line shapes, giving one full row and a second row with three filled and
        // three empty cells.
        List<GraphDrawableBean> lines2 = new ArrayList<>();

        temp = new GraphDrawableBean();
        temp.setId("line-shape-001");
        temp.setRes(R.drawable.line_shape_001);
        lines2.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("line-shape-002");
        temp.setRes(R.drawable.line_shape_002);
        lines2.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("line-shape-003");
        temp.setRes(R.drawable.line_shape_003);
        lines2.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("line-shape-004");
        temp.setRes(R.drawable.line_shape_004);
        lines2.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("line-shape-005");
        temp.setRes(R.drawable.line_shape_005);
        lines2.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("line-shape-006");
        temp.setRes(R.drawable.line_shape_006);
        lines2.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("line-shape-007");
        temp.setRes(R.drawable.line_shape_007);
        lines2.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("line-shape-008");
        temp.setRes(R.drawable.line_shape_008);
        lines2.add(temp);

        temp = new GraphDrawableBean();
        temp.setId("line-shape-015");
        temp.setRes(R.drawable.line_shape_015);
        lines2.add(temp);

        // Appended last, so this header and grid sit just above the bottom spacer.
        Map<String, Object> lineGroup2 = new HashMap<>();
        lineGroup2.put("title", "线性");
        lineGroup2.put("data", lines2);

        groups.add(lineGroup2);

        // Runs only after groups is fully built; rendering reads the list once and keeps no link
        // to later changes in it.
        buildGraphGroups(); // 将组数据渲染到界面上
    }

    /**
     * Looks up the scroll container and the grid host inside the inflated root; both ids must
     * exist in the layout, or the fields stay null.
     */
    public final void findViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        llGraphs = rootView.findViewById(R.id.llGraphs);
    }

    /**
     * Jumps back to the first group without animation; the null check covers a call made before
     * findViews has run.
     */
    public void scrollToTop() {
        if (scrollView != null)
            scrollView.scrollTo(0, 0);
    }

    /**
     * Renders each group as a header followed by rows of six equal-width cells, then adds a bottom
     * spacer. It only appends to llGraphs and never removes existing children.
     */
    public final void buildGraphGroups() {
        int groupSize = groups.size();
        // Horizontal header padding of 15dp in pixels, computed once for all headers.
        int lP = (int) DisplayUtils.dp2px(getContext(), 15);
        for (int i = 0; i < groupSize; i++) {
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            // A header TextView is added even when the title is missing or empty; it then shows
            // only its padding and background.
            if (groups.get(i).containsKey("title") && !TextUtils.isEmpty(groups.get(i).get("title").toString()))
                textView.setText(groups.get(i).get("title").toString());
            // Vertical padding is 12/15 of the horizontal padding, using integer math: with lP =
            // 40, vP = 40 * 12 / 15 = 32; with lP = 44, vP = 528 / 15 = 35.
            int vP = lP * 12 / 15;
            textView.setPadding(lP, vP, lP, vP);
            textView.setTextSize(13.5f);
            textView.setLetterSpacing(0.05f);
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appBackground));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
            // The header goes in before the group's rows, so each title sits directly above its
            // own icons.
            llGraphs.addView(textView);

            // A group without a "data" key, or with an empty list, produces a header and no rows.
            if (groups.get(i).containsKey("data")) {
                // Unchecked cast; each value stored under "data" must be a List of
                // GraphDrawableBean, or reading an element fails later.
                List<GraphDrawableBean> icons = (List<GraphDrawableBean>) groups.get(i).get("data");
                if (icons != null && icons.size() > 0) {
                    int iconCount = icons.size();
                    // Ceiling division: for 10 icons, 10 / 6 = 1 plus 1 for the remainder 4, which
                    // gives 2 rows; for 54 icons, 54 / 6 = 9 with no remainder, which gives 9
                    // rows.
                    int rowSize = (iconCount / COLUMN_COUNT) + (iconCount % COLUMN_COUNT > 0 ? 1 : 0);
                    for (int j = 0; j < rowSize; j++) {
                        LinearLayout rowLayout = new LinearLayout(getContext());
                        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        rowLayout.setOrientation(HORIZONTAL);
                        // Always builds COLUMN_COUNT cells per row, including past the end of the
                        // list, so partial rows keep the same column widths as full ones.
                        for (int k = 0; k < COLUMN_COUNT; k++) {
                            RelativeLayout rlCell = new RelativeLayout(getContext());
                            // Zero width with weight 1 splits the row width equally among the six
                            // cells.
                            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, cellHeight);
                            cellParams.weight = 1;
                            rlCell.setLayoutParams(cellParams);
                            // Each cell, filled or empty, gets its own touch-feedback background
                            // from the selector drawable.
                            rlCell.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_touch_selector));
                            // Row-major index: the third cell (k = 2) of the second row (j = 1) is
                            // 1 * 6 + 2 = 8.
                            int index = j * COLUMN_COUNT + k;
                            // Cells beyond the last icon get no image, tag or click listener, so
                            // tapping them does nothing.
                            if (index < icons.size()) {
                                ImageView imageView = new ImageView(getContext());
                                RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                                imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                imageView.setLayoutParams(imageViewParams);
                                // Every icon is tinted with the same color, whatever colors its
                                // drawable defines.
                                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.graph_shape_color));

                                imageView.setImageResource(icons.get(index).getRes());

                                // The bean id stored as the tag is the only link from a tapped
                                // cell back to its shape; onClick reads it back from the view.
                                rlCell.setTag(icons.get(index).getId());

                                rlCell.addView(imageView);

                                // Only filled cells get this view as their click listener.
                                rlCell.setOnClickListener(this);
                            }
                            // Empty cells are still added to the row to hold their share of the
                            // width.
                            rowLayout.addView(rlCell);
                        }
                        llGraphs.addView(rowLayout);
                    }
                }
            }
        }

        // 底部留出空白
        View view = new View(getContext());
        // The spacer height is 30 raw pixels, not converted from dp, so its physical size depends
        // on screen density.
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) 30));
        llGraphs.addView(view);
    }

    /**
     * Handles taps on filled cells by passing the cell's tag to the listener.
     */
    @Override
    public void onClick(View v) {
        // Views without a tag are ignored before the cast below.
        if (v.getTag() != null) {
            // The cast assumes a String tag, which holds for the cells created in
            // buildGraphGroups.
            String tag = (String) v.getTag();
            if (!TextUtils.isEmpty(tag) && listener != null) {
                listener.onGraphSelected(tag);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops further callbacks, because onClick checks
     * for null.
     */
    public void setOnGraphToolbarListener(OnGraphToolbarListener l) {
        this.listener = l;
    }

    /**
     * Callback for shape selection; the id passed is the string set on the tapped cell's bean,
     * such as "rect-shape-003".
     */
    public interface OnGraphToolbarListener {
        /**
         * Called synchronously from onClick, only with a non-empty id.
         */
        void onGraphSelected(String id);
    }
}
