/*
 * Static helpers for bill forms. They read the comma-separated biztype custom parameter from a
 * view's show parameters, and they pick which contract, drawdown, repayment or interest form id to
 * open from the current entity name and the loantype value. They also open a bill in a new main
 * tab carrying biztype forward, and look up the property collection of a named entity in a data
 * model. The form choosers share one order: entity-prefix checks first, then lease-bill checks
 * where present, then loantype. A loantype that matches no branch keeps the generic default form
 * id.
 */
package kd.tmc.cfm.common.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FormParameterHelper {

    /**
     * 获取表单参数传递的biztype(业务类型)列表
     * @param view
     * @return
     */
    public static Set<String> getBizTypes(IFormView view){
        FormShowParameter parameter = view.getFormShowParameter();
        // The result is never null: a missing or empty biztype parameter yields an empty set, and
        // duplicate values collapse into one element.
        Set<String> bizTypes = new HashSet<>(3);
        String bizType = (String) parameter.getCustomParam("biztype");
        if (EmptyUtil.isNoEmpty(bizType)) {
            // split(",") does no trimming and drops trailing empty tokens, so "LOAN, BOND" gives
            // "LOAN" and " BOND" while "LOAN," gives only "LOAN".
            bizTypes.addAll(Arrays.asList(bizType.split(",")));
        }
        return bizTypes;
    }

    /**
     * 判断表单是否包含key信息
     * @param view
     * @return
     */
    public static boolean containsKey(IFormView view, String key){
        //获取表单参数
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        //判断是否包含key信息
        return customParams.containsKey(key);
    }

    /**
     * 根据业务类型和界面id获取要打开合同单的formid
     * @param view
     * @return
     */
    public static String getContractFormIdByBizType(DynamicObject info, IFormView view){
        String form = "cfm_loancontractbill";
        // The entity id comes from the show parameter, unlike the three choosers below, which use
        // the model's entity type name.
        String entity = CfmBillCommonHelper.getFormIdByShowParameter(view);
        // Investment and ifm entities return before loantype is read, so info is not consulted on
        // those paths.
        if(entity.startsWith("cim") || "cim_invest_initbill".equals(entity)){
            form = "cim_invest_contract";
            return form;
        }
        if(entity.startsWith("ifm")){
            form = "ifm_loancontractbill";
            return form;
        }

        // loantype is read from the passed object. LOAN and SL share one form, as do EC and
        // ENTRUST; any other value, including null, keeps cfm_loancontractbill.
        String biztype = info.getString("loantype");
        // 借款 +  银票
        if (BizTypeEnum.LOAN.getValue().equals(biztype) || BizTypeEnum.SL.getValue().equals(biztype)){
            form = "cfm_loancontract_bl_l";
        }else if(BizTypeEnum.EC.getValue().equals(biztype) || BizTypeEnum.ENTRUST.getValue().equals(biztype)){
            // 委托贷款 + 内部贷款
            form = "cfm_loancontract_ic_l";
        }else if(BizTypeEnum.BOND.getValue().equals(biztype)){
            form = "cfm_loancontract_bo";
        }
        return form;
    }

    /**
     * 根据业务类型和界面id获取要打开提款单的formid
     * @param view
     * @return
     */
    public static String getLoanBillFormByBizType(IFormView view){
        String form = "cfm_loanbill";
        // The entity comes from the data model, so the result depends on which bill the view is
        // bound to rather than on the show parameter.
        String entity = view.getModel().getDataEntityType().getName();
        if(entity.startsWith("cim")){
            form = "cim_invest_loanbill";
            return form;
        }
        if(entity.startsWith("ifm")){
            form = "ifm_loanbill";
            return form;
        }
        // 融资租赁单据打开收款单
        if ("fl_leasecontractbill".equals(entity) || "fl_leasecontractbill_init".equals(entity) || entity.equals("fl_rentpaybill")){
            form = "fl_receiptbill";
            return form;
        }
        // loantype is read from the view model; a null or unmatched value keeps cfm_loanbill.
        String biztype = (String)view.getModel().getValue("loantype");

        // 借款 +  银票
        if (BizTypeEnum.LOAN.getValue().equals(biztype) || BizTypeEnum.SL.getValue().equals(biztype)){
            form = "cfm_loanbill_b_l";
        }else if(BizTypeEnum.EC.getValue().equals(biztype) || BizTypeEnum.ENTRUST.getValue().equals(biztype)){
            // 委托贷款 + 内部贷款
            form = "cfm_loanbill_e_l";
        }else if(BizTypeEnum.BOND.getValue().equals(biztype)){
            form = "cfm_loanbill_bond";
        }
        return form;
    }

    /**
     * 根据业务类型和界面id获取要打开还款单的formid
     * @param view
     * @return
     */
    public static String getRepayBillFormByBizType(IFormView view){
        String form = "cfm_repaymentbill";
        String entity = view.getModel().getDataEntityType().getName();
        if(entity.startsWith("cim")){
            form = "cim_invest_repaybill";
            return form;
        }
        if(entity.startsWith("ifm")){
            form = "ifm_repaymentbill";
            return form;
        }
        // 融资租赁单据打开付租单
        if (entity.equals("fl_receiptbill") || "fl_leasecontractbill".equals(entity) || "fl_leasecontractbill_init".equals(entity)){
            form = "fl_rentpaybill";
            return form;
        }
        String biztype = (String)view.getModel().getValue("loantype");

        // 借款 +  银票
        if (BizTypeEnum.LOAN.getValue().equals(biztype) || BizTypeEnum.SL.getValue().equals(biztype)){
            form = "cfm_repaymentbill_b_l";
        }else if(BizTypeEnum.EC.getValue().equals(biztype) || BizTypeEnum.ENTRUST.getValue().equals(biztype)){
            // 委托贷款 + 内部贷款
            form = "cfm_repaymentbill_e_l";
        }else if(BizTypeEnum.BOND.getValue().equals(biztype)){
            form = "cfm_repaymentbill_bond";
        }
        return form;
    }

    /**
     * 根据业务类型和界面id获取要打开付息单的formid
     * @param view
     * @return
     */
    public static String getInterestBillFormByBizType(IFormView view){
        String form = "cfm_interestbill";
        String entity = view.getModel().getDataEntityType().getName();
        if(entity.startsWith("cim")){
            form = "cim_invest_interestbill";
            return form;
        }
        if(entity.startsWith("ifm")){
            form = "ifm_interestbill";
            return form;
        }
        // There is no lease-bill branch here, so any entity outside the cim and ifm prefixes is
        // decided by loantype alone.
        String biztype = (String)view.getModel().getValue("loantype");

        if (BizTypeEnum.LOAN.getValue().equals(biztype) || BizTypeEnum.SL.getValue().equals(biztype)){
            form = "cfm_interestbill_b";
        }else if(BizTypeEnum.EC.getValue().equals(biztype) || BizTypeEnum.ENTRUST.getValue().equals(biztype)){
            // 委托贷款 + 内部贷款
            form = "cfm_interestbill_e";
        }else if(BizTypeEnum.BOND.getValue().equals(biztype)){
            form = "cfm_interestbill_bond";
        }
        return form;
    }

    /**
     * 显示单据表单，传递业务类型
     * @param view
     * @param formId
     * @param pkId
     */
    public static void showForm(IFormView view, String formId, Object pkId){
        // biztype is copied only when it is non-empty, so the opened bill receives the same
        // business-type parameter as the calling view. The bill opens in edit status on a new main
        // tab.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        String biztype = (String)view.getFormShowParameter().getCustomParam("biztype");
        if(EmptyUtil.isNoEmpty(biztype)) {
            showParameter.setCustomParam("biztype", biztype);
        }
        showParameter.setPkId(pkId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.EDIT);
        view.showForm(showParameter);
    }

    /**
     * 获取数据模型字段列表
     * @param model
     * @param entryName
     * @return
     */
    public static DataEntityPropertyCollection getDataEntityProperties(IDataModel model, String entryName){
        // The result is null when the model has no entities or has none keyed by entryName, so
        // callers must check for null.
        DataEntityPropertyCollection entryProperties = null;
        Map<String, EntityType> allEntities = model.getDataEntityType().getAllEntities();
        if(EmptyUtil.isNoEmpty(allEntities)){
            EntityType entityType = allEntities.get(entryName);
            if(EmptyUtil.isNoEmpty(entityType)){
                entryProperties = entityType.getProperties();
            }
        }
        return entryProperties;
    }
}
