/*
 * Recalculates interest for each pre-interest bill from its source loan bill over the accrual
 * period and writes the results onto the bill in memory; nothing here saves. For each bill, the
 * end date is first adjusted from the loan bill, and then a calculation request is built with the
 * bill's overdue-interest flag. The returned amount and detail lines are copied to the bill only
 * when the call gives a result.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 预提利息单计算逻辑
 */
public class PreInstCalService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        //表单使用的字段
        List<String> ias = super.getSelector();
        ias.add("sourcebillid");                       //来源单据ID
        ias.add("predictpreinstamt");                  //预测预提利息金额
        ias.add("actpreinstamt");                      //实际预提利息金额
        ias.add("prestenddate");                       //预提截止日期
        ias.add("entrys");                             //明细分录
        ias.add("inststartdate");                      //起息日
        ias.add("instenddate");                        //结息日
        ias.add("instdays");                           //计息天数
        ias.add("instprincipalamt");                   //计息本金
        ias.add("rate");                               //利率(%)
        ias.add("ratetrandays");                       //利率折算天
        ias.add("instamt");                            //利息金额
        ias.add("instctg");                            //计息类别
        ias.add("calcoverint");                        //是否计算逾期利息
        return ias;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        //逐个单据操作
        for (DynamicObject preInterestEntity : dataEntities) {
            //预提起始日期
            Date prestartdate = preInterestEntity.getDate("prestartdate");
            //预提结束日期
            Date endinstdate = preInterestEntity.getDate("prestenddate");
            //来源单据ID
            Long sourcebillid = preInterestEntity.getLong("sourcebillid");
            // Loads the loan bill named by sourcebillid; every bill triggers its own load, even
            // when several share a source.
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(sourcebillid, "cfm_loanbill");

            //根据计息截止日调整利息结束日
            endinstdate = InterestCalcHelper.getEndIntDate(loanBill, endinstdate);

            //构造利息计算请求参数
            InterestCalcRequest request = InterestCalcRequest.build(loanBill, prestartdate, endinstdate, true).setCalcOverInt(preInterestEntity.getBoolean("calcoverint"));

            //调用计息工具
            IntBillExtInfo intBill = InterestCalcHelper.callInt(request);
            //利息不为空时
            if (EmptyUtil.isNoEmpty(intBill)) {
                //预测预提利息金额
                preInterestEntity.set("predictpreinstamt", intBill.getAmount());
                //实际预提利息金额，如果有值就用之前的，否则自动生成为预测预提利息金额
                if (EmptyUtil.isEmpty(preInterestEntity.getBigDecimal("actpreinstamt"))) {
                    preInterestEntity.set("actpreinstamt", intBill.getAmount());
                }
                //利息明细分录
                DynamicObjectCollection interest_entry = preInterestEntity.getDynamicObjectCollection("entrys");
                //设置利息计算明细
                InterestCalcHelper.addDetail(interest_entry, intBill.getExtDetails());
            }
        }
    }
}
