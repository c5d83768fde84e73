/* Stand-in for the treasury base library's repayment / settlement scheme: cycle, months, day of month, offset day. */
package kd.tmc.fbp.common.model.interest;

import java.io.Serializable;
import java.util.List;

import kd.tmc.fbp.common.enums.RepaySchemeEnum;

public class RepaySchemeInfo implements Serializable {
    private RepaySchemeEnum repayScheme;
    private List<Integer> repayMonths;
    private Integer repayDay;
    private int offetDay;
    private boolean repayMonthSettle;

    public RepaySchemeEnum getRepayScheme() {
        return repayScheme;
    }

    public void setRepayScheme(RepaySchemeEnum repayScheme) {
        this.repayScheme = repayScheme;
    }

    public List<Integer> getRepayMonths() {
        return repayMonths;
    }

    public void setRepayMonths(List<Integer> repayMonths) {
        this.repayMonths = repayMonths;
    }

    public Integer getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(Integer repayDay) {
        this.repayDay = repayDay;
    }

    public int getOffetDay() {
        return offetDay;
    }

    public void setOffetDay(int offetDay) {
        this.offetDay = offetDay;
    }

    /** Whether a cycle date in the month of the start date is kept. */
    public boolean isRepayMonthSettle() {
        return repayMonthSettle;
    }

    public void setRepayMonthSettle(boolean repayMonthSettle) {
        this.repayMonthSettle = repayMonthSettle;
    }
}
