/* Stand-in for the host platform's date field control: the dates it accepts. */
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {

    private Date minDate;
    private Date maxDate;

    /**
     * Unread in this stub, so any date passes, unlike on the platform.
     */
    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    private String formatString = "yyyy-MM-dd";

    public String getFormatString() {
        return formatString;
    }
}
