/* Stand-in for the host platform's entry grid control: the rows of an entry, selection, row clicks and hyperlinks. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    @Override
    public void clearListeners() {
        super.clearListeners();
        rowClickListeners.clear();
        hyperListeners.clear();
    }
    private int[] selectRows = new int[0];
    private final java.util.Map<Integer, String> rowBackcolors = new java.util.HashMap<>();
    private final java.util.Set<Integer> lockedRows = new java.util.HashSet<>();

    @Override
    public String getEntryKey() {
        return key;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        if (!rowClickListeners.contains(listener)) {
            rowClickListeners.add(listener);
        }
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        if (!hyperListeners.contains(listener)) {
            hyperListeners.add(listener);
        }
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int... rows) {
        selectRows = rows == null ? new int[0] : rows.clone();
        if (selectRows.length > 0) {
            view.getModel().setEntryCurrentRowIndex(key, selectRows[0]);
        }
    }

    /** The user clicks row ROW. */
    public void rowClick(int row) {
        selectRows(row);
        RowClickEvent e = new RowClickEvent(this, row);
        for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
            l.entryRowClick(e);
        }
    }

    /** The user clicks the hyperlink in column FIELD of row ROW. */
    public void hyperLinkClick(String field, int row) {
        selectRows(row);
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, field, row);
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(e);
        }
    }

    /** Sum of column FIELD over the entry's rows. */
    public java.math.BigDecimal getSum(String field) {
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        for (kd.bos.dataentity.entity.DynamicObject row : view.getModel().getEntryEntity(key)) {
            java.math.BigDecimal v = row.getBigDecimal(field);
            sum = v == null ? sum : sum.add(v);
        }
        return sum;
    }

    public void setRowBackcolor(String color, int... rows) {
        for (int r : rows) {
            rowBackcolors.put(r, color);
        }
    }

    public void setRowLock(boolean lock, int... rows) {
        for (int r : rows) {
            if (lock) {
                lockedRows.add(r);
            } else {
                lockedRows.remove(r);
            }
        }
    }

    public void setCellStyle(java.util.List<?> styles) {
        // cell colours are not shown by the launcher
    }
}
