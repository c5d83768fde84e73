/*
 * Shows, on a contract bill form, the loan bills that belong to the contract and the rate records
 * of whichever loan bill the user picks. Two lists of loan bills, one on each rate tab, are
 * filtered by the contract's primary key. Clicking a row reloads the matching grid of rate reset
 * or rate history entries from the stored loan bill, without marking the contract as changed.
 * After the rate adjust operations succeed, the code either opens a rate adjust form, asks for
 * confirmation first, or shows errors. Confirm answers come back through confirmCallBack with ids
 * carried as JSON, and closing the modal form reloads the reset grid.
 */
package kd.tmc.cfm.formplugin.contractbill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements HyperLinkClickListener so that hyperlink clicks from the history loan list and the
 * history grid, both registered in registerListener, arrive at hyperLinkClick.
 */
public class ContractRateAdjustTabEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    /**
     * Entry-qualified property paths, joined with commas into the select list for loadSingle in
     * loadRateResetCalList, so only the rate reset entry and these columns are read. Any column
     * the copy loop reads must be listed here too.
     */
    private static final String[] rateResetProps = {
            "rateadjust_entry",                 //利率重置分录
            "rateadjust_entry.ra_effectdate",   //重置生效日
            "rateadjust_entry.ra_confirmdate",  //重置确认日
            "rateadjust_entry.ra_yearrate",     //当日年化利率
            "rateadjust_entry.ra_remark",       //变更原因
            "rateadjust_entry.ra_modifier",     //重置人
            "rateadjust_entry.ra_modifydate"    //重置时间
    };

    /**
     * Select list for loadRateAdjustCalList; it includes the entry id, which is copied into the
     * grid's own id column.
     */
    private static final String[] rateAdjustProps = {
            "ratehistory_entry",                 //利率调整历史
            "ratehistory_entry.rh_effectdate",   //重置生效日
            "ratehistory_entry.rh_rateadjno",  //利率调整单号
            "ratehistory_entry.id", //分录ID
            "ratehistory_entry.rh_remark",       //变更原因
            "ratehistory_entry.rh_modifier",     //重置人
            "ratehistory_entry.rh_modifydate"    //重置时间
    };

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // initControlEvt casts and uses tab_contractinfo without a null check, so that tab control
        // must exist on the form.
        initControlEvt();
        // The filter is built from the model's current primary key each time it is applied;
        // beforeBindData applies it again.
        initTabListFilter();

        // Only clicks on the rh_rateadjno field are handled in hyperLinkClick, so other hyperlinks
        // from this list or the grid below do nothing.
        BillList adjustLoanList = this.getControl("rh_loanbilllistap");
        if (adjustLoanList != null) {
            adjustLoanList.addHyperClickListener(this);
        }

        EntryGrid rateAdjustList = getControl("rh_rateadjust_entry");
        if (rateAdjustList != null) {
            rateAdjustList.addHyperClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initTabListFilter();
    }

    /**
     * 选中贷款单行时刷新分录，切换页签时默认选中首行
     */
    private void initControlEvt() {
        if (getControl("ra_loanbilllistap") != null) {
            ((BillList) this.getControl("ra_loanbilllistap")).addListRowClickListener(new ListRowClickListener() {
                @Override
                public void listRowClick(ListRowClickEvent evt) {
                    // A click that yields no selected row is ignored; otherwise the row's primary
                    // key is cast to Long as the loan bill id.
                    ListSelectedRow row = evt.getCurrentListSelectedRow();
                    if (EmptyUtil.isEmpty(row)) {
                        return;
                    }
                    //记录页面刷新前“数据是否修改过”状态
                    boolean isChanged = getModel().getDataChanged();
                    // Reloading deletes and recreates grid rows, which would mark the model as
                    // changed; restoring the saved flag afterwards means that just browsing loan
                    // bills does not leave the contract flagged as modified.
                    loadRateResetCalList((Long) row.getPrimaryKeyValue());
                    //页面刷新结束后还原“数据是否修改过” 标志位
                    getModel().setDataChanged(isChanged);
                }
            });
        }

        if (getControl("rh_loanbilllistap") != null) {
            ((BillList) this.getControl("rh_loanbilllistap")).addListRowClickListener(new ListRowClickListener() {
                @Override
                public void listRowClick(ListRowClickEvent evt) {
                    ListSelectedRow row = evt.getCurrentListSelectedRow();
                    if (EmptyUtil.isEmpty(row)) {
                        return;
                    }
                    //记录页面刷新前“数据是否修改过”状态
                    boolean isChanged = getModel().getDataChanged();
                    loadRateAdjustCalList((Long) row.getPrimaryKeyValue());
                    //页面刷新结束后还原“数据是否修改过” 标志位
                    getModel().setDataChanged(isChanged);
                }
            });
        }

        // Tab selection picks row 0 of the tab's loan list only when nothing is selected yet, so
        // an earlier choice is kept when the user switches back.
        Tab tab = (Tab) getControl("tab_contractinfo");
        tab.addTabSelectListener(evt -> {
            String tabKey = evt.getTabKey();
            if (StringUtils.equals(tabKey, "rateadjusttab")) {
                BillList raLoanList = getControl("ra_loanbilllistap");
                if (EmptyUtil.isEmpty(raLoanList.getSelectedRows())) {
                    raLoanList.selectRows(0);
                }
            } else if (StringUtils.equals(tabKey, "rateadjusthistorytab")) {
                BillList rahLoanList = getControl("rh_loanbilllistap");
                if (EmptyUtil.isEmpty(rahLoanList.getSelectedRows())) {
                    rahLoanList.selectRows(0);
                }
            }

        });
    }

    /**
     * 获取列表行过滤条件
     */
    private QFilter getContractQFilter() {
        // The primary key of the contract being edited; the loan lists are keyed on it.
        Long contractBillId = (Long) this.getModel().getDataEntity().getPkValue();
        // When EmptyUtil judges the key empty, the filter 1 = 2 matches no row, so both lists show
        // nothing instead of every loan bill.
        if (EmptyUtil.isEmpty(contractBillId)) {
            return new QFilter("1", "=", 2);
        }
        // Loan bills point back to this contract through sourcebillid.
        return new QFilter("sourcebillid", "=", contractBillId);
    }

    //按当前合同单ID过滤贷款单列表
    private void initTabListFilter() {
        if (this.getControl("ra_loanbilllistap") != null) {
            BillList raLoanBillList = this.getControl("ra_loanbilllistap");
            QFilter qFilter = getContractQFilter();
            raLoanBillList.setFilter(qFilter);
        }
        if (this.getControl("rh_loanbilllistap") != null) {
            BillList rhLoanBillList = this.getControl("rh_loanbilllistap");
            QFilter qFilter = getContractQFilter();
            rhLoanBillList.setFilter(qFilter);
        }
    }

    /**
     * 加载利率重置记录信息
     *
     * @param loanBillId 选中行对应的贷款单ID
     */
    private void loadRateResetCalList(Long loanBillId) {
        if (getControl("ra_rateadjust_entry") != null) {
            // Existing rows are cleared first so entries of the previously selected loan bill do
            // not remain; if the new loan bill has no reset entries, nothing is added after this.
            this.getModel().deleteEntryData("ra_rateadjust_entry");
            String[] selectProps = rateResetProps;
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", String.join(",", selectProps));
            DynamicObjectCollection rateResetCals = loanBill.getDynamicObjectCollection("rateadjust_entry");
            if (EmptyUtil.isNoEmpty(rateResetCals)) {
                // Field order here must match the argument order of each addRow call below.
                TableValueSetter vs = new TableValueSetter();
                vs.addField("ra_effectdate");
                vs.addField("ra_confirmdate");
                vs.addField("ra_yearrate");
                vs.addField("ra_remark");
                vs.addField("ra_modifier");
                vs.addField("ra_modifydate");
                for (DynamicObject rateResetCal : rateResetCals) {
                    vs.addRow(
                            rateResetCal.getDate("ra_effectdate"),
                            rateResetCal.getDate("ra_confirmdate"),
                            rateResetCal.getBigDecimal("ra_yearrate"),
                            rateResetCal.getString("ra_remark"),
                            rateResetCal.getDynamicObject("ra_modifier").getPkValue(),
                            rateResetCal.getDate("ra_modifydate"));
                }
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // Rows are created in one batch between beginInit and endInit, and the grid is
                // then redrawn explicitly with updateView.
                model.beginInit();
                model.batchCreateNewEntryRow("ra_rateadjust_entry", vs);
                model.endInit();
                this.getView().updateView("ra_rateadjust_entry");
            }
        }
    }

    /**
     * 加载利率调整历史信息
     *
     * @param loanBillId 选中行对应的贷款单ID
     */
    private void loadRateAdjustCalList(Long loanBillId) {
        if (getControl("rh_rateadjust_entry") != null) {
            // Same clear, load and batch-fill sequence as loadRateResetCalList, but over
            // ratehistory_entry into the history grid.
            this.getModel().deleteEntryData("rh_rateadjust_entry");
            String[] selectProps = rateAdjustProps;
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", String.join(",", selectProps));
            DynamicObjectCollection rateAdjustCals = loanBill.getDynamicObjectCollection("ratehistory_entry");
            if (EmptyUtil.isNoEmpty(rateAdjustCals)) {
                TableValueSetter vs = new TableValueSetter();
                vs.addField("rh_effectdate");
                vs.addField("rh_rateadjno");
                // The entry's own id is kept in the grid row alongside the displayed columns.
                vs.addField("id");
                vs.addField("rh_remark");
                vs.addField("rh_modifier");
                vs.addField("rh_modifydate");
                for (DynamicObject rateAdjustCal : rateAdjustCals) {
                    vs.addRow(
                            rateAdjustCal.getDate("rh_effectdate"),
                            rateAdjustCal.getString("rh_rateadjno"),
                            rateAdjustCal.getLong("id"),
                            rateAdjustCal.getString("rh_remark"),
                            rateAdjustCal.getDynamicObject("rh_modifier").getPkValue(),
                            rateAdjustCal.getDate("rh_modifydate"));
                }
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.beginInit();
                model.batchCreateNewEntryRow("rh_rateadjust_entry", vs);
                model.endInit();
                this.getView().updateView("rh_rateadjust_entry");
            }
        }
    }
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt){
        String fieldName = evt.getFieldName();
        //选单号跳转
        if ("rh_rateadjno".equals(fieldName)) {
            int rowIndex = evt.getRowIndex();
            // A negative row index means no grid row is attached to the click, so nothing happens.
            if(rowIndex>-1){
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("rh_rateadjust_entry",rowIndex);
                String rateAdjNumb = entryRowEntity.getString("rh_rateadjno");
                if(EmptyUtil.isNoEmpty(rateAdjNumb)){
                    QFilter qFilter = new QFilter("billno", "=", rateAdjNumb);
                    // The link holds only the adjustment bill number, so the bill's id is looked
                    // up by billno; a number with no matching bill shows the not-found tip.
                    DynamicObject rateAdjObj = TmcDataServiceHelper.loadSingle("cfm_rateadjustbill","id",new QFilter[] { qFilter });
                    if(EmptyUtil.isEmpty(rateAdjObj)){
                        this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。","ContractRateAdjustTabEdit_01", "tmc-cfm-formplugin",new Object[0]));
                        return;
                    }
                    // 跳转到详情页
                    BillShowParameter parameter = new BillShowParameter();
                    // The form id of the target page comes from CfmRateAdjustHelper for this view,
                    // not from a fixed key.
                    parameter.setFormId(CfmRateAdjustHelper.getFormEntity(this.getView()));
                    parameter.setPkId(rateAdjObj.getLong("id"));
                    parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    this.getView().showForm(parameter);
                }else{
                    // An empty adjustment number gives the same not-found tip as a number with no
                    // bill.
                    this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。","ContractRateAdjustTabEdit_01", "tmc-cfm-formplugin",new Object[0]));
                }
            }
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Both branches act only when the operation succeeded; other keys and failed results fall
        // through with no effect.
        String operateKey = args.getOperateKey();
        if("rateadjust".equals(operateKey) && args.getOperationResult().isSuccess()){
            // The rate adjust applies to the loan bill currently selected in the reset tab's list.
            BillList ra_loanBillList = this.getControl("ra_loanbilllistap");
            ListSelectedRow currentSelectedRowInfo = ra_loanBillList.getCurrentSelectedRowInfo();
            if (currentSelectedRowInfo == null) {
                DynamicObject bizBill = this.getModel().getDataEntity();
                // The text of the no-selection tip depends on the contract's datasource value.
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
                this.getView().showTipNotification(bizResource.chooseDataIsNull());
                return;
            }
            Object primaryKeyValue = currentSelectedRowInfo.getPrimaryKeyValue();
            // A null or zero key ends the handler without any message.
            if (primaryKeyValue == null || ((Long) primaryKeyValue).longValue() == 0) {
                return;
            }
            DynamicObject cfmLoanBill = TmcDataServiceHelper.loadSingle(primaryKeyValue, MetadataServiceHelper.getDataEntityType("cfm_loanbill"));
            // Rules are checked on the fully loaded loan bill; an empty or null error list allows
            // the form to open.
            List<String> errorList = CfmRateAdjustHelper.validCanRateAdjustOp(cfmLoanBill);
            if(CollectionUtils.isEmpty(errorList) || errorList.size() == 0) {
                Map<String,Object> param = new HashMap<>(16);
                // The modal form gets the loan bill key as formPrimId, and its close is routed to
                // closedCallBack under the action id cfm_rateadjust_callback.
                param.put("formId", "cfm_rateadjust");
                param.put("formPrimId", primaryKeyValue);
                param.put("fromEntityBill", "cfm_loanbill_bond");
                FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
                showParameter.setCloseCallBack(new CloseCallBack(this, "cfm_rateadjust_callback"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
            }else{
                // All validation messages are joined with commas into a single message.
                String str = String.join(",", errorList);
                this.getView().showMessage(str);
            }
        }else if("rateadjustop".equals(operateKey) && args.getOperationResult().isSuccess()){
            // This branch works at contract level: it looks for rate adjust bills of this contract
            // whose status is anything other than audited.
            Long selectedId = this.getModel().getDataEntity().getLong("id");
            QFilter adjustFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                    .and(new QFilter("loancontractbill", "=", selectedId));
            DynamicObject[] rateAdjustBills = TmcDataServiceHelper.load("cfm_rateadjustbill", "id,loancontractbill", new QFilter[] { adjustFilter });
            if(EmptyUtil.isNoEmpty(rateAdjustBills)){
                //存在未审核的利率调整单，询问是否编辑该单据
                Long rateAdjustId = rateAdjustBills[0].getLong("id");
                Map<String,Long> paramMap = new HashMap<>();
                paramMap.put("selectedId", selectedId);
                paramMap.put("rateAdjustId", rateAdjustId);
                this.getView().showConfirm(ResManager.loadKDString("该合同有未审核的利率调整单，是否进行编辑该单据？", "ContractRateAdjustTabEdit_2","tmc-cfm-formplugin", new Object[0]), "", MessageBoxOptions.YesNo, ConfirmTypes.Default,new ConfirmCallBackListener("CONFIRM_RATEADJUST_CALLBACK"),new HashMap(),JSON.toJSONString(paramMap));
            }else{
                //无未审核的利率调整单，拉利率调整界面
                String formId = getView().getFormShowParameter().getFormId();
                // Only on the cfm_loancontract_bo form is a count from CfmRateAdjustHelper checked
                // first; a count above zero asks the user before opening the form.
                if(StringUtils.equals(formId,"cfm_loancontract_bo")){
                    //存在债券发行已设置利率加点数，询问调整后是否失效
                    long openPerpetual = CfmRateAdjustHelper.getLoanBondBillNum(selectedId);
                    if(openPerpetual > 0){
                        Map<String,Long> paramMap = new HashMap<>();
                        paramMap.put("selectedId", selectedId);
                        this.getView().showConfirm(ResManager.loadKDString("存在债券发行已设置利率加点数，调整生效日期以后的加点数将失效。", "ContractBaseList_02",
                                        "tmc-cfm-formplugin", new Object[0]), "", MessageBoxOptions.YesNo,
                                ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_CALLBACK_OPENPERPETUAL"),
                                new HashMap(), JSON.toJSONString(paramMap));
                    }else{
                        // A null first argument opens the rate adjust form without an existing
                        // bill, whereas the confirm path passes the unaudited bill's id in that
                        // place.
                        CfmRateAdjustHelper.showRateAdjustForm(null,selectedId,this.getView());
                    }
                }else{
                    CfmRateAdjustHelper.showRateAdjustForm(null,selectedId,this.getView());
                }
            }

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        // Only a Yes answer acts; No, or any other callback id, leaves the form unchanged.
        if (StringUtils.equals(id, "CONFIRM_RATEADJUST_CALLBACK") && MessageBoxResult.Yes.equals(res)) {
            String customVaule = messageBoxClosedEvent.getCustomVaule();
            Map paramMap = JSON.parseObject(customVaule, Map.class);
            if(EmptyUtil.isNoEmpty(paramMap)) {
                // The ids are read back from the JSON that afterDoOperation put into the confirm's
                // custom value.
                Long selectedId = (Long) paramMap.get("selectedId");
                Long rateAdjustId = (Long) paramMap.get("rateAdjustId");
                CfmRateAdjustHelper.showRateAdjustForm(rateAdjustId, selectedId, this.getView());
            }
        }else if(StringUtils.equals(id, "CONFIRM_CALLBACK_OPENPERPETUAL") && MessageBoxResult.Yes.equals(res)){
            String customVaule = messageBoxClosedEvent.getCustomVaule();
            Map paramMap = JSON.parseObject(customVaule, Map.class);
            if(EmptyUtil.isNoEmpty(paramMap)){
                // After the user accepts the bond markup notice, the form opens as a new
                // adjustment for the contract.
                Long selectedId = (Long) paramMap.get("selectedId");
                CfmRateAdjustHelper.showRateAdjustForm(null,selectedId,this.getView());
            }
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent e){
        super.closedCallBack(e);
        // After the modal opened by the rateadjust branch closes, the reset grid is reloaded for
        // the loan bill still selected, so new reset entries appear; a row is expected to still be
        // selected, since the selection is read without a null check.
        if("cfm_rateadjust_callback".equals(e.getActionId())){
            BillList ra_loanBillList = this.getControl("ra_loanbilllistap");
            ListSelectedRow currentSelectedRowInfo = ra_loanBillList.getCurrentSelectedRowInfo();
            Object primaryKeyValue = currentSelectedRowInfo.getPrimaryKeyValue();
            loadRateResetCalList((Long)primaryKeyValue);
        }
    }
}
