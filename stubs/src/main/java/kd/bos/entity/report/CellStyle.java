/* Stand-in for the host platform's cell style: the colour of one cell (field, row) of a grid. */
package kd.bos.entity.report;

public class CellStyle {
    private String fieldKey;
    private int row;
    private String backColor;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
