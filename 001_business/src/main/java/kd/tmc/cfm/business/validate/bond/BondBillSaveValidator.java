/*
 * Runs the save-time checks for a bond bill. For each bill it compares the summed main-investor
 * amounts with drawamount, flags repeated investors row by row, and for perpetual bonds requires
 * the first redemption date to be no earlier than the interest start date and the issue date.
 * getSelector names the fields these checks read so that they are loaded before validate runs.
 * Every failure is added as a message rather than thrown, so one bill may report several problems.
 */
package kd.tmc.cfm.business.validate.bond;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondBillSaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector(){
        List<String> sic = new ArrayList<String>(20);
        sic.add("investor_entry");
        sic.add("e_investamount");
        sic.add("e_investortype");
        sic.add("e_investorname");
        sic.add("e_investorid");
        sic.add("drawamount");
        sic.add("finproduct");
        sic.add("firstredeemdate");
        sic.add("startintdate");
        sic.add("bizdate");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {

        for(ExtendedDataEntity dataEntity : dataEntitys){
            DynamicObject bill =  dataEntity.getDataEntity();
            BigDecimal amount = bill.getBigDecimal("drawamount");

            //主要投资人的合计金额不能大于发行金额,投资人不能重复
            DynamicObjectCollection investEntrys = bill.getDynamicObjectCollection("investor_entry");
            if(EmptyUtil.isNoEmpty(investEntrys)){
                // The reduce result is only unwrapped when the entry collection is non-empty, so
                // the Optional always holds a value. For example, rows of 40 and 70 sum to 110,
                // which against a drawamount of 100 triggers the message below; a total equal to
                // drawamount passes.
                BigDecimal investTotalAmt = investEntrys.stream().map(o->o.getBigDecimal("e_investamount")).reduce(BigDecimal::add).get();
                // When the operation variable "byInit" (set by end init) is "true", the total check is skipped. The
                // duplicate check below still runs.
                if(!Boolean.parseBoolean(this.getOption().getVariables().get("byInit"))){
                    if(investTotalAmt.compareTo(amount) > 0) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("主要投资人的合计金额不能大于发行金额，请修改。", "BondBillSaveValidator_0", "tmc-cfm-business"));
                    }
                }
                // The first row with a given key is kept, and every later row with the same key is
                // reported, using i+1 as the 1-based row number shown to the user.
                Set<String> investSet = new HashSet<>(investEntrys.size());
                for(int i =0 ; i< investEntrys.size() ; i++){
                    DynamicObject investEntry = investEntrys.get(i);
                    String investType = investEntry.getString("e_investortype");
                    // The row key is the investor type followed by e_investorname for the OTHER
                    // creditor type and by e_investorid otherwise, so the same id under two
                    // different types does not count as a repeat.
                    String prop = CreditorTypeEnum.OTHER.getValue().equals(investType) ? "e_investorname":"e_investorid";
                    String key = investType + investEntry.get(prop);
                    if(investSet.contains(key)){
                        addErrorMessage(dataEntity, ResManager.loadKDString("第%s行投资人重复，请修改。", "BondBillSaveValidator_1", "tmc-cfm-business",i+1));
                    }else{
                        investSet.add(key);
                    }
                }
            }

            //如为永续债需要首次赎回日要比发行日期和起息日大,校验永续债的日期
            DynamicObject finProduct = bill.getDynamicObject("finproduct");
            if(EmptyUtil.isNoEmpty(finProduct)){
                boolean isPerpetual = finProduct.getBoolean("perpetualbond");
                Date firstRedeemDate = bill.getDate("firstredeemdate");
                Date startintdate = bill.getDate("startintdate");
                Date bizdate = bill.getDate("bizdate");
                // The date rule applies only when finproduct is marked perpetualbond and a first
                // redemption date is filled in. Because before is strict, a redemption date equal
                // to startintdate or bizdate passes.
                if(isPerpetual && !EmptyUtil.isEmpty(firstRedeemDate)){
                    if(firstRedeemDate.before(startintdate) || firstRedeemDate.before(bizdate)){
                        addErrorMessage(dataEntity, ResManager.loadKDString("首次赎回日期需要大于起息日期和发行日期。", "BondBillSaveValidator_2", "tmc-cfm-business"));
                    }
                }
            }


        }
    }
}
