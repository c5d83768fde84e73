/*
 * Checks interest bills before interest trial calculation. Audited bills are rejected outright.
 * For other bills, two date checks run: a business date on or before the loan date, and an end
 * date earlier than the start date. All checks are skipped when the operation runs with byInit set
 * to true. Message texts come from a resource object chosen by the bill's datasource.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;

/**
 * @description 利息试算
 */
public class InterestCalValidator  extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loanbillno");
        sic.add("bizdate");
        sic.add("loandate");
        sic.add("startinstdate");
        sic.add("endinstdate");
        sic.add("billstatus");
        sic.add("datasource");
        return sic;
    }

    public void validate(ExtendedDataEntity[] extDataEntities) throws KDBizException {
        //初始化排除校验
        String byInit = getOption().getVariableValue("byInit","false");
        // The variable defaults to "false", so only an explicit "true" skips every check for the
        // whole batch.
        if("true".equals(byInit)){
            return ;
        }

        for (ExtendedDataEntity dataEntity : extDataEntities) {
            DynamicObject interestEntity = dataEntity.getDataEntity();
            String billstatus = interestEntity.getString("billstatus");
            //资源文件
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(interestEntity.getString("datasource"));
            if(BillStatusEnum.isAudit(billstatus)) {
                addErrorMessage(dataEntity, bizResource.getIbAUDITCalValidator());
            }else {
                Date bizdate = interestEntity.getDate("bizdate");
                Date loandate = interestEntity.getDate("loandate");
                Date startinstdate = interestEntity.getDate("startinstdate");
                Date endinstdate = interestEntity.getDate("endinstdate");
                // Example: bizdate equal to loandate is an error unless the source loan bill,
                // looked up by sourcebillid, exists with the ykx settle-interest mode.
                if(bizdate.compareTo(loandate) <= 0){
                    QFilter qFilter=new QFilter("id","=",interestEntity.getLong("sourcebillid")).and("settleintmode", "=", SettleIntModeEnum.ykx.getValue());
                    if(!QueryServiceHelper.exists("cfm_loanbill", qFilter.toArray())) {
                        addErrorMessage(dataEntity, bizResource.getIbSavePaydateecompValidator());
                    }
                }
                // Checked only when both dates are set. Equal dates pass, since only a strictly
                // earlier end date is reported.
                if(endinstdate != null && startinstdate != null && endinstdate.compareTo(startinstdate) < 0) {
                    addErrorMessage(dataEntity, bizResource.getIbSaveEndmorestartValidator());
                }
            }
        }
    }
}
