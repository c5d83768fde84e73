/* Stand-in for the host platform's report column: field key, type and display settings. */
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {

    private static final long serialVersionUID = 1L;

    private String fieldKey;
    private String fieldType;
    private String currencyField;
    private boolean zeroShow;
    private boolean hyperlink;
    private int scale;
    private LocaleString width;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }


    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getCurrencyField() {
        return currencyField;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }


    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }


    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }


    public void setWidth(LocaleString width) {
        this.width = width;
    }
}
