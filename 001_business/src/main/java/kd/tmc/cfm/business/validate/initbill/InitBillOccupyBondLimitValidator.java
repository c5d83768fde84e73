/*
 * Checks the bond issuance limits that an init bill's loan entries occupy. Entries are grouped by
 * their limit, and each limit is loaded and checked for status, enable flag and whether each
 * entry's start date falls within the limit's effect and expiry dates. The draw amounts are then
 * summed per limit and compared with the available amount. The map of remaining available amounts
 * is shared by all bills in one validate call, so later bills see what earlier ones consumed.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class InitBillOccupyBondLimitValidator extends AbstractTmcBizOppValidator {



    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        // Adds the limit reference, start date and draw amount so that the entry fields read below
        // are loaded.
        sic.add("occupybondlimit");
        sic.add("loaddate");
        sic.add("drawamount");
        return sic;
    }


    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Lives for one validate call and maps each limit id to the amount still free after the
        // bills checked so far.
        Map<Long, BigDecimal> limitAvaliamtMap = new HashMap<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject initBill = dataEntity.getDataEntity();
            // 校验发行额度
            validateOccupybondlimit(dataEntity, initBill, limitAvaliamtMap);

        }
    }


    private void validateOccupybondlimit(ExtendedDataEntity extendedDataEntity, DynamicObject initBill, Map<Long, BigDecimal> limitAvaliamtMap) {
        DynamicObjectCollection loanentry = initBill.getDynamicObjectCollection("loanentry");
        // Entries without an occupied limit are left out, and the rest are grouped by the limit's
        // primary key cast to Long.
        Map<Long, List<DynamicObject>> entryGroup = loanentry.stream().filter(e -> e.getDynamicObject("occupybondlimit")!= null).collect(Collectors.groupingBy(e -> (Long)e.getDynamicObject("occupybondlimit").getPkValue(),Collectors.toList()));
        Map<Long,BigDecimal> limitdrawMap = new HashMap<>(16);
        for(Map.Entry<Long,List<DynamicObject>> mapEntry : entryGroup.entrySet()){
            Long limitId = mapEntry.getKey();
            // Loaded once per limit and shared by every entry in the group.
            DynamicObject limit = TmcDataServiceHelper.loadSingle(limitId,"bdim_bond_limit","number,status,enable,effectdate,expirydate,availamt");
            List<DynamicObject> entrys = mapEntry.getValue();
            BigDecimal groupDrawAmount = BigDecimal.ZERO;
            for(DynamicObject entry: entrys){
                Date bizdate = entry.getDate("loaddate");
                BigDecimal drawAmount = entry.getBigDecimal("drawamount");
                // The status and enable checks run once per entry, so a bad limit used by three
                // entries adds three identical messages.
                validateStatus(extendedDataEntity,limit);
                validateEnable(extendedDataEntity,limit);
                validateBizdate(extendedDataEntity,limit,bizdate);
                groupDrawAmount = groupDrawAmount.add(drawAmount);
            }
            if(limitdrawMap.containsKey(limitId)){
                BigDecimal amount = limitdrawMap.get(limitId);
                limitdrawMap.put(limitId,amount.add(groupDrawAmount));
            }else{
                limitdrawMap.put(limitId,groupDrawAmount);
            }
        }
        if(limitdrawMap.size()>0){
            for(Map.Entry<Long,BigDecimal> entry : limitdrawMap.entrySet()){
                Long id = entry.getKey();
                BigDecimal amount = entry.getValue();
                // Loaded again just to get the limit number for the shortfall message.
                DynamicObject limit = TmcDataServiceHelper.loadSingle(id,"bdim_bond_limit","number,availamt");
                // An earlier bill in the batch already reduced this limit. For example, with
                // availamt 100 and bill A drawing 60, 40 is left. Bill B drawing 50 then fails,
                // and bill C drawing 30 passes, leaving 10.
                if(limitAvaliamtMap.containsKey(id)){
                    BigDecimal availamt = limitAvaliamtMap.get(id);
                    if( availamt.compareTo(amount)<0){
                        // A shortfall is reported with addMessage, and the map is not reduced, so
                        // the amount that failed stays free for later bills.
                        addMessage(extendedDataEntity, String.format(ResManager.loadKDString("结束初始化失败，注册额度%1$s可用额度不足。", "InitBillOccupyBondLimitValidator_4", "tmc-cfm-business", new Object[0]),limit.getString("number")));
                    }else{
                        limitAvaliamtMap.put(id,availamt.subtract(amount));
                    }

                }else{
                    // First use of this limit in the batch, so the starting figure is the stored
                    // availamt.
                    BigDecimal availamt = limit.getBigDecimal("availamt");
                    if( availamt.compareTo(amount)<0){
                        addMessage(extendedDataEntity, String.format(ResManager.loadKDString("结束初始化失败，注册额度%1$s可用额度不足。", "InitBillOccupyBondLimitValidator_4", "tmc-cfm-business", new Object[0]),limit.getString("number")));
                    }else{
                        limitAvaliamtMap.put(id,availamt.subtract(amount));
                    }
                }
            }
        }


    }

    private void validateStatus(ExtendedDataEntity extendedDataEntity,DynamicObject limit){
        String billstatus = limit.getString("status");
        // Any status other than "C", including null, adds the error.
        if(!"C".equals(billstatus)){
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("发行额度的单据状态不是已审核，请修改占用发行额度。", "InitBillOccupyBondLimitValidator_0", "tmc-cfm-business", new Object[0]));
        }
    }


    private void validateEnable(ExtendedDataEntity extendedDataEntity,DynamicObject limit){
        String enable = limit.getString("enable");
        // Only the exact value "0" is rejected, and null or any other value passes.
        if("0".equals(enable)){
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("发行额度的使用状态不可用，请修改占用发行额度。", "InitBillOccupyBondLimitValidator_1", "tmc-cfm-business", new Object[0]));
        }

    }

    private void validateBizdate(ExtendedDataEntity extendedDataEntity,DynamicObject limit,Date bizdate){
        Date effectdate = limit.getDate("effectdate");
        Date expirydate = limit.getDate("expirydate");
        // Both ends are inclusive, because after and before are strict: a start date equal to the
        // effect or expiry date passes.
        if(bizdate.after(expirydate)||bizdate.before(effectdate)){
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("发行日期不在发行额度有效期内，请修改占用发行额度。", "InitBillOccupyBondLimitValidator_2", "tmc-cfm-business", new Object[0]));
        }
    }


    /**
     * Compares one draw amount with the stored availamt. An amount equal to availamt passes, and a
     * larger one adds an error naming the limit number.
     */
    private void validateAmount(ExtendedDataEntity extendedDataEntity,DynamicObject limit,BigDecimal drawAmount){
        BigDecimal availamt = limit.getBigDecimal("availamt");
        if( drawAmount.compareTo(availamt)>0 ){
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("发行额度%s可用额度不足，请修改占用发行额度。", "InitBillOccupyBondLimitValidator_3", "tmc-cfm-business", new Object[]{limit.getString("number")}));
        }

    }



}
