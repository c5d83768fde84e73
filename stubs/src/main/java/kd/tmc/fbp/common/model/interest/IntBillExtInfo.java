/* Stand-in for the treasury base library's interest bill with extended rows and its float/benchmark interest. */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.tmc.fbp.common.constant.Constants;

public class IntBillExtInfo extends IntBillInfo {
    private List<IntBillDetailExtInfo> extDetails = new ArrayList<>();
    private BigDecimal floatInt;
    private BigDecimal benchmarkInt;

    /** A copy whose details are extended rows; getDetails() and getExtDetails() are two lists of the same rows. */
    public static IntBillExtInfo clone(IntBillInfo bill) {
        IntBillExtInfo ext = new IntBillExtInfo();
        ext.setBizDate(bill.getBizDate());
        ext.setBeginDate(bill.getBeginDate());
        ext.setEndDate(bill.getEndDate());
        ext.setAmount(bill.getAmount());
        ext.initExtDetails(bill.getDetails());
        if (bill instanceof IntBillExtInfo) {
            ext.floatInt = ((IntBillExtInfo) bill).floatInt;
            ext.benchmarkInt = ((IntBillExtInfo) bill).benchmarkInt;
        }
        return ext;
    }

    /** Extended copies of the rows become both the extended rows and the rows of this bill. */
    public void initExtDetails(List<IntBillDetailInfo> details) {
        extDetails = new ArrayList<>();
        if (details != null) {
            for (IntBillDetailInfo d : details) {
                extDetails.add(IntBillDetailExtInfo.clone(d));
            }
        }
        setDetails(new ArrayList<>(extDetails));
    }

    /**
     * The annual rate (in %, 6 places) at which the rows' principal over their days would earn the given interest:
     * amount * 100 / sum(principal * days / basis days). Null when there is no interest-bearing row.
     */
    public BigDecimal calcIntYearRate(BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        BigDecimal base = BigDecimal.ZERO;
        for (IntBillDetailInfo d : getDetails()) {
            if (d.getPrinciple() != null && d.getBasisDay() > 0) {
                base = base.add(d.getPrinciple().multiply(BigDecimal.valueOf(d.getDays()))
                        .divide(BigDecimal.valueOf(d.getBasisDay()), 20, RoundingMode.HALF_UP));
            }
        }
        return base.signum() == 0 ? null : amount.multiply(Constants.ONE_HUNDRED).divide(base, 6, RoundingMode.HALF_UP);
    }

    @com.alibaba.fastjson.annotation.JSONField(serialzeFeatures = com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect)
    public List<IntBillDetailExtInfo> getExtDetails() {
        return extDetails;
    }

    /** The extended rows are this bill's rows too (JSON writes them whole, not as references to the rows). */
    public void setExtDetails(List<IntBillDetailExtInfo> extDetails) {
        this.extDetails = extDetails;
        setDetails(extDetails == null ? new ArrayList<>() : new ArrayList<>(extDetails));
    }

    public BigDecimal getFloatInt() {
        return floatInt;
    }

    public void setFloatInt(BigDecimal floatInt) {
        this.floatInt = floatInt;
    }

    public BigDecimal getBenchmarkInt() {
        return benchmarkInt;
    }

    public void setBenchmarkInt(BigDecimal benchmarkInt) {
        this.benchmarkInt = benchmarkInt;
    }
}
