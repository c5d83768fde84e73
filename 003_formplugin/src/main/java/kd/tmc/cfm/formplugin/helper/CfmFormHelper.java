/*
 * Static helpers for credit-finance form plugins. A list hyperlink click is resolved to the
 * clicked row's key, which is used to find the cash payment bills whose entries reference it;
 * those bills are then opened as a single bill or as a filtered list. Another helper writes the
 * unlocked payment amount from the payment and locked amounts. A third loads source bills through
 * a configured field mapping and hands them to a mapping service that fills a target model. The
 * methods share no state except the logger.
 */
package kd.tmc.cfm.formplugin.helper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.EntityMapFactory;

public class CfmFormHelper {


    /**
     * Used only by dealNoneBotpPush to record mapping failures.
     */
    public static final Log logger = LogFactory.getLog(CfmFormHelper.class);

    /**
     * 信贷系统付款单超链接
     * @param args
     * @param view
     */
    public static void showPayBillList(HyperLinkClickArgs args, IFormView view) {
        // Cancelled first, so the platform's default hyperlink action is suppressed even when no
        // row id is found and the method returns early.
        args.setCancel(true);
        Object selectedId = getSelectedRowId(args);
        if (null == selectedId) {
            return;
        }
        // 超链接查看信贷付款单
        QFilter filter = new QFilter("entry.e_sourcebillid", "=", selectedId);
        // The filter matches entry rows, so the same pay bill may come back once per matching
        // entry; the distinct below collapses these before the one-or-many decision.
        List<Object> payIds = QueryServiceHelper.queryPrimaryKeys("cas_paybill",
                new QFilter[]{filter}, "createtime desc", -1);
        showTargetBills(view, payIds.stream().distinct().collect(Collectors.toList()));
    }

    /**
     * Matches the clicked row index against the row keys of the list's selected rows and returns
     * the first matching primary key. It returns null when nothing is selected or when the clicked
     * row is not part of the selection.
     */
    private static Object getSelectedRowId(HyperLinkClickArgs args) {
        int rowIndex = args.getRowIndex();
        HyperLinkClickEvent event = args.getHyperLinkClickEvent();
        BillList billList = (BillList) event.getSource();
        ListSelectedRowCollection currentSelectedRowInfo = billList.getSelectedRows();
        if (EmptyUtil.isEmpty(currentSelectedRowInfo)) {
            return null;
        }
        List<Object> selectedIds = currentSelectedRowInfo.stream()
                .filter(r -> rowIndex == r.getRowKey())
                .map(r -> r.getPrimaryKeyValue()).collect(Collectors.toList());
        if (EmptyUtil.isEmpty(selectedIds)) {
            return null;
        }

        return selectedIds.get(0);
    }

    /**
     * 查看目标单据
     * @param view 客户端视图
     * @param payIds 付款单据ID
     */
    private static void showTargetBills(IFormView view, List<Object> payIds) {
        // Exactly one id opens that pay bill read-only in a new main tab. Zero ids, or two or
        // more, take the list branch, so an empty query result still opens a pay bill list
        // filtered to an empty id set.
        if (EmptyUtil.isNoEmpty(payIds) && payIds.size() == 1) {

            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(payIds.get(0));
            showParameter.setFormId("cas_paybill");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            // 打开单据
            view.showForm(showParameter);
        } else {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId("bos_list");
            parameter.setBillFormId("cas_paybill"); //单据标识
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in",
                    payIds));
            parameter.setCustomParam("isTrack", true);
            view.showForm(parameter);
        }


    }

    /**
     * 设置财务部分预提、信贷未解锁的付款金额(表体)
     * @param model
     * @param amoutProp 付款金额字段
     */
    public static void setUnlockPayAmt(IDataModel model, String amoutProp){
        // Forms whose entity has no unlockpayamt field are left untouched.
        if(!model.getDataEntity().containsProperty("unlockpayamt")){
            return;
        }
        // Missing amounts count as zero. For example, payment 1000 with locked 300 gives 700,
        // while locked 1200 gives -200, which the final write turns into zero.
        BigDecimal payAmt = Optional.ofNullable((BigDecimal)model.getValue(amoutProp)).orElse(BigDecimal.ZERO);
        BigDecimal lockPayAmt = Optional.ofNullable((BigDecimal)model.getValue("lockpayamt")).orElse(BigDecimal.ZERO);
        BigDecimal unlockAmt = payAmt.subtract(lockPayAmt);
        String entityName = model.getDataEntityType().getName();
        if("cfm_repaymentbill".equals(entityName) && !(Boolean)model.getValue("isrelcash")){
            unlockAmt = BigDecimal.ZERO; // 不涉及现金的还款单，置为0，不显示合并关闭锁定金额
        }
        //合并确认利息单据，则利息金额由明细确定，整体不显示合并关闭锁定金额
        if("cfm_interestbill".equals(entityName) && ((Boolean)model.getValue("combineinst")
                || !(Boolean)model.getValue("isrelcash") || InterestbillctgEnum.isPrePayint((String) model.getValue("instbillctg")))){
            unlockAmt = BigDecimal.ZERO; // 不涉及现金的利息单，置为0，不显示合并关闭锁定金额
        }
        // Written without firing data-changed events, so property-change handlers do not react to
        // this derived value; negative results are stored as zero.
        TmcViewInputHelper.setValWithoutDataChanged(model, "unlockpayamt", unlockAmt.compareTo(BigDecimal.ZERO) > 0 ? unlockAmt :
                BigDecimal.ZERO);
    }

    /**
     * Asks the NONEBOTP mapping service which source fields to select for the pair of source
     * entity and the target model's entity. It loads the source bills whose ids are in loanIds
     * with those fields and lets the same service execute the mapping into tagModel. If no fields
     * are configured nothing is loaded, and an empty load skips execute.
     */
    public static void dealNoneBotpPush(Set<Object> loanIds, String srcEntity, IDataModel tagModel){
        String tagEntity = tagModel.getDataEntityType().getName();
        //获取取值字段
        List<String> extSelectorPropList = EntityMapFactory.getDealService(BizRangeTypeEnum.NONEBOTP.getValue()).getExtSelectorProp(srcEntity, tagEntity, BizRangeTypeEnum.NONEBOTP.getValue(),true);
        if (EmptyUtil.isEmpty(extSelectorPropList)) {
            return ;
        }
        try {
            //查询单据
            DynamicObject[] loanBills = TmcDataServiceHelper.load(srcEntity, String.join(",", extSelectorPropList), new QFilter[]{new QFilter("id", "in", loanIds)});
            //执行其他逻辑
            if (EmptyUtil.isNoEmpty(loanBills)) {
                EntityMapFactory
                        .getDealService(BizRangeTypeEnum.NONEBOTP.getValue())
                        .execute(loanBills, tagModel, BizRangeTypeEnum.NONEBOTP.getValue());
            }
        }catch (Exception e){
            // Any exception from the load or the mapping is logged and swallowed, so the caller
            // carries on with tagModel filled partly or not at all.
            logger.error("根据实体映射配置执行业务报错 error: \n", e);
        }
    }
}
