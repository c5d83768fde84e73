/* Stand-in for the treasury base library's request to give back (or take back) credit limit used by a bill. */
package kd.tmc.fbp.common.model.interest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class ReturnCreditLimitInfo implements Serializable {
    private Long id;
    private Long bizBillId;
    private Long returnBillId;
    private String entityName;
    private String preEntityName;
    private BigDecimal returnAmt;
    private Date returnTime;
    private boolean last;
    private boolean preOccupy;
    private Map<Long, BigDecimal> entryReturnAmtMap;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public Long getReturnBillId() {
        return returnBillId;
    }

    public void setReturnBillId(Long returnBillId) {
        this.returnBillId = returnBillId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setPreEntityName(String preEntityName) {
        this.preEntityName = preEntityName;
    }

    public BigDecimal getReturnAmt() {
        return returnAmt;
    }

    public void setReturnAmt(BigDecimal returnAmt) {
        this.returnAmt = returnAmt;
    }

    public Date getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(Date returnTime) {
        this.returnTime = returnTime;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setPreOccupy(boolean preOccupy) {
        this.preOccupy = preOccupy;
    }

    public Map<Long, BigDecimal> getEntryReturnAmtMap() {
        return entryReturnAmtMap;
    }

    public void setEntryReturnAmtMap(Map<Long, BigDecimal> entryReturnAmtMap) {
        this.entryReturnAmtMap = entryReturnAmtMap;
    }
}
