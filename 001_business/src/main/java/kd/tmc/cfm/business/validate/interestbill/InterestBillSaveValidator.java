/*
 * Validates interest bills on save. Unless the operation came from a repayment or an
 * initialization, each bill still in saved status goes through the helper's save checks and then
 * its submit checks, which use the interest start date and the source loan. Every returned pair
 * becomes a message on that bill. The selector lists the fields those checks read.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.helper.InterestValidateHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 付息单暂存校验器
 */
public class InterestBillSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");//源头单据id
        sic.add("bizdate");//单据时间
        sic.add("loandate");//放款日期
        sic.add("startinstdate");//本次计息起始日
        sic.add("endinstdate");//本次计息结束日 
        sic.add("actualinstamt");//付息金额
        sic.add("instbankacct");//付息银行账号
        sic.add("billstatus");//单据状态
        sic.add("datasource");//数据来源
        sic.add("isoverseaentfill");//海外主体填报
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Option variables are strings. Only the exact value "true" skips validation, so a missing
        // variable (which defaults to "false") or any other text lets the checks run.
        String repaymentFlag = getOption().getVariableValue("repaymentFlag","false");
        if("true".equals(repaymentFlag)){
            //还款单过来的，不校验
            return;
        }
        String byInit = getOption().getVariableValue("byInit","false");
        if("true".equals(byInit)){
            //初始化生成的，不校验
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject interestEntity = dataEntity.getDataEntity();

            // The message resource is chosen from the bill's datasource value and is then passed
            // to the submit check below.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(interestEntity.getString("datasource"));

            String billstatus = interestEntity.getString("billstatus");
            // Bills in any status other than saved are skipped without messages.
            if(!BillStatusEnum.SAVE.getValue().equals(billstatus)){
                continue;
            }
            Date startinstdate = interestEntity.getDate("startinstdate");
            List<Pair<String,String>> results = InterestValidateHelper.validateOnSave(interestEntity);

            Long loanBillId = interestEntity.getLong("sourcebillid");
            List<Pair<String,String>> result = InterestValidateHelper.validateOnSubmit(startinstdate, loanBillId, bizResource);

            // Save-check messages are added before submit-check messages. A pair whose left side
            // is exactly "error" becomes an error, and any other left value becomes a warning.
            for (Pair<String, String> p : results) {
                addMessage(dataEntity,p.getRight(),"error".equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
            }

            for (Pair<String, String> p : result) {
                addMessage(dataEntity,p.getRight(),"error".equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
            }


        }
    }
}
