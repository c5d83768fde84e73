/*
 * Recalculates the predicted interest of each interest accrual bill from its source loan bill. The
 * period runs from startinstdate to an end date that InterestCalcHelper derives from the bill's
 * bizdate and the loan bill. A result with details fills predictinstamt and the detail entries,
 * plus the yearly rate fields where the entity has them. actualinstamt and convertintamt are
 * filled only when actualinstamt is empty, so amounts already entered are kept.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.math.BigDecimal;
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
 * @Description 计息服务，更新利息计提单的预计利息
 */
public class InterestCalService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {

        // Adds the header fields and the entrys detail fields that the calculation reads and
        // fills.
        List<String> selectors = super.getSelector();
        selectors.add("sourcebillid");
        selectors.add("predictinstamt");
        selectors.add("actualinstamt");
        selectors.add("endinstdate");
        selectors.add("entrys");
        selectors.add("billstatus");

        selectors.add("entrys.seq");
        selectors.add("inststartdate");
        selectors.add("instenddate");
        selectors.add("instdays");
        selectors.add("instprincipalamt");
        selectors.add("rate");
        selectors.add("ratetrandays");
        selectors.add("instamt");
        selectors.add("instctg");
        selectors.add("datasource");
        selectors.add("calcoverint");
        selectors.add("isinit");
        selectors.add("convertrate");
        selectors.add("convertintamt");
        return selectors;
    }

    @Override
    public void process(final DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject interestEntity : dataEntities) {
            Long sourcebillid = interestEntity.getLong("sourcebillid");
            // 获取计息起始日期
            Date beginDate = interestEntity.getDate("startinstdate");
            Date endDate = interestEntity.getDate("bizdate");
            // The source loan bill is loaded once per interest bill, inside the loop.
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(sourcebillid, "cfm_loanbill");
            /**
             * 结息日期取利息计提单的业务日期，再按借款单确定
             */
            endDate = InterestCalcHelper.getEndIntDate(loanBill, endDate);
            // The bill's calcoverint flag is passed into the request, so each bill decides
            // separately whether that part is calculated.
            InterestCalcRequest request = InterestCalcRequest.build(loanBill, beginDate, endDate, false)
                    .setCalcOverInt(interestEntity.getBoolean("calcoverint"));
            IntBillExtInfo intBill = InterestCalcHelper.callInt(request);
            // A null result or one without details leaves the bill unchanged, including its
            // predicted amount.
            if (EmptyUtil.isNoEmpty(intBill) && EmptyUtil.isNoEmpty((Object) intBill.getDetails())) {
                interestEntity.set("predictinstamt", intBill.getAmount());
                if (EmptyUtil.isEmpty(interestEntity.getBigDecimal("actualinstamt"))) {
                    interestEntity.set("actualinstamt", intBill.getAmount());
                    BigDecimal convertRate = interestEntity.getBigDecimal("convertrate");
                    // A convert rate that is not above zero counts as 1; so 1000 interest with
                    // rate 0 gives 1000, and with rate 6.5 gives 6500.
                    convertRate = convertRate.compareTo(BigDecimal.ZERO) > 0 ? convertRate : BigDecimal.ONE;
                    interestEntity.set("convertintamt", intBill.getAmount().multiply(convertRate));
                }

                DynamicObjectCollection entrys = interestEntity.getDynamicObjectCollection("entrys");
                // The loan bill is passed with the extended details so the helper can fill the
                // entry rows of this bill's entrys collection.
                InterestCalcHelper.addDetail(entrys, intBill.getExtDetails(), loanBill);
                // The yearly rate fields are set only on entity types that declare them.
                if (interestEntity.containsProperty("intyearrate")) {
                    // The actual rate uses actualinstamt, which may be a value entered earlier,
                    // while preintyearrate always uses the newly calculated predicted amount.
                    interestEntity.set("intyearrate", intBill.calcIntYearRate(interestEntity.getBigDecimal("actualinstamt")));
                }
                if (interestEntity.containsProperty("preintyearrate")) {
                    interestEntity.set("preintyearrate", intBill.calcIntYearRate(interestEntity.getBigDecimal("predictinstamt")));
                }
            }
        }
    }

}
