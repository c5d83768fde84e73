/*
 * Imports drawdown plan rows into "drawdownplan_entry" from a modal import form. After the
 * "drawplanentryimport" operation, showForm opens "cfm_entryimport", and its close callback hands
 * back the row data and the import method. entryImportDataHandler checks bill numbers and then
 * either clears the entry (cover) or prunes incomplete rows (append). dealImportData then creates
 * one entry row per imported row, validates and sets each field, deletes the row on failure and
 * shows all notes together. dealImportData calls beginInit, and the handler calls endInit after it
 * returns.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 合同-分笔计划导入公共插件
 *
 */
public class ContractDrawPlanImportPlugin extends AbstractBasePlugIn {
    /**
     * Records the per-row failures caught in dealImportData.
     */
    private static Log logger = LogFactory.getLog(ContractDrawPlanImportPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey){
            case "drawplanentryimport":
                this.showForm();
                break;
        }
    }

    /**
     * Passes the bill form id and the target entry id so the import form knows where rows go; the
     * close callback's action id routes the result to closedCallBack.
     */
    private void showForm(){
        FormShowParameter showForm = new FormShowParameter();
        showForm.setFormId("cfm_entryimport");
        showForm.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> params = new HashMap<>(16);
        params.put("BillFormId", this.getModel().getDataEntityType().getName());
        params.put("BillEntryId","drawdownplan_entry");
        showForm.setCustomParams(params);
        showForm.setCloseCallBack(new CloseCallBack(this, "cfm_entryimport"));
        getView().showForm(showForm);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("cfm_entryimport".equals(e.getActionId())) {
            Map<String, Object> data = (Map<String, Object>) e.getReturnData();
            // A null result means the import form closed without returning data, so nothing is
            // imported.
            if (data == null) {
                return;
            }
            this.entryImportDataHandler(data);
        }
    }

    private void entryImportDataHandler(Map<String, Object> importReturnData){
        // Each map holds one imported row keyed by field key, plus "billno" and "excelrow" for
        // checks and messages.
        List<Map<String, String>> rowDatas = (List<Map<String, String>>) importReturnData.get("rowDatas");
        //检查获取导入数据 单据编号是否一致
        Set<String> billnos = rowDatas.stream().map(o->o.get("billno")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        // Rows with an empty bill number are ignored here; rows carrying "A" and "B" give two
        // numbers and the whole import is rejected.
        if (EmptyUtil.isNoEmpty(billnos) && billnos.size() > 1){
            this.getView().showMessage(ResManager.loadKDString("导入的单据编号存在多个,不能导入。", "ContractDrawPlanImportPlugin_1", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        // One bill number must equal the current bill's number. If no row carries a bill number,
        // the check is skipped.
        if (EmptyUtil.isNoEmpty(billnos) && billnos.size() == 1 && !billnos.toArray()[0].equals(this.getModel().getValue("billno"))){
            this.getView().showMessage(ResManager.loadKDString("存在导入的单据编号与当前单据编号不一致,不能导入。", "ContractDrawPlanImportPlugin_2", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        Object imptMethod = importReturnData.get("imptmethod");
        // "cover" drops every existing row; "append" keeps existing rows but removes those lacking
        // a plan date or amount; any other method changes nothing.
        if ("cover".equals(imptMethod)){
            this.getModel().deleteEntryData("drawdownplan_entry");
        }else if ("append".equals(imptMethod)){
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("drawdownplan_entry");
            // Walks backwards so deleting a row does not shift the indexes still to be visited.
            for (int i = entryentity.size()-1; i >= 0 ; i--) {
                DynamicObject entry = entryentity.get(i);
                if (EmptyUtil.isEmpty(entry.get("e_plandrawdate")) || EmptyUtil.isEmpty(entry.get("e_plandrawamt"))){
                    this.getModel().deleteEntryRow("drawdownplan_entry", i);
                    this.getView().updateView("drawdownplan_entry");
                }
            }
        }
        this.dealImportData("drawdownplan_entry", rowDatas);
        // Closes the beginInit opened in dealImportData, then refreshes the entry.
        this.getModel().endInit();
        this.getView().updateView("drawdownplan_entry");

    }

    /**
     * Starts model initialization, which entryImportDataHandler ends after this returns.
     */
    private void dealImportData(String entryProp, List<Map<String, String>> rowDatas){
        StringBuilder errorInfo = new StringBuilder();
        this.getModel().beginInit();
        String dataSource = (String) this.getModel().getValue("datasource");
        // The resource chosen by data source supplies the messages for an empty date or amount.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
        for (Map<String, String> row : rowDatas) {
            // The row is created first, and any failure below deletes it, so only rows that pass
            // every check remain.
            int rowIndex = this.getModel().createNewEntryRow(entryProp);
            try {
                for (Map.Entry<String, String> r : row.entrySet()) {
                    String key = r.getKey();
                    String value = r.getValue();
                    IDataEntityProperty property = this.getModel().getProperty(key);
                    // The date must parse as yyyy-MM-dd. An empty value gives the resource
                    // message, and a parse failure reports a format error naming the field.
                    if ("e_plandrawdate".equals(key)){
                        try {
                            if (EmptyUtil.isEmpty(value)){
                                throw new KDBizException(bizResource.getPlanDrawDateNull());
                            }
                            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
                            Date date = sf.parse(value);
                            this.getModel().setValue(key, date, rowIndex);
                        }catch (KDBizException bizExp){
                            this.getModel().deleteEntryRow(entryProp, rowIndex);
                            String tips = String.format(ResManager.loadKDString("第 %1$s 行: %2$s","ContractDrawPlanImportPlugin_3", "tmc-cfm-formplugin", new Object[0]), row.get("excelrow"), bizExp.getMessage());
                            errorInfo.append(tips).append("\n");
                            // The inner catch has already deleted the row, so break skips the rest
                            // of its fields and the outer catch is not reached.
                            break;
                        }catch (Exception e){
                            this.getModel().deleteEntryRow(entryProp, rowIndex);
                            String importTip = String.format(ResManager.loadKDString("第 %1$s 行: %2$s 字段, 输入数据格式有误。", "ContractDrawPlanImportPlugin_4", "tmc-cfm-formplugin", new Object[0]), row.get("excelrow"), property.getDisplayName().getLocaleValue());
                            errorInfo.append(importTip).append("\n");
                            break;
                        }
                    }
                    // The amount must be above 0 and at most 999999999.99. For example "0" gets
                    // the empty-amount message, "1000000000" gets the limit message, and "abc"
                    // reports the parse exception's message.
                    if ("e_plandrawamt".equals(key)){
                        try {
                            if (EmptyUtil.isEmpty(value)){
                                throw new KDBizException(bizResource.getPlanDrawAmountNull());
                            }
                            BigDecimal amount = new BigDecimal(value);
                            if (amount.compareTo(BigDecimal.ZERO) <= 0){
                                throw new KDBizException(bizResource.getPlanDrawAmountNull());
                            }else if (amount.compareTo(new BigDecimal("999999999.99")) > 0){
                                throw new KDBizException(ResManager.loadKDString("金额数值不能大于999999999.99。","ContractDrawPlanImportPlugin_5", "tmc-cfm-formplugin", new Object[0]));
                            }
                            this.getModel().setValue(key, amount, rowIndex);
                        }catch (Exception e){
                            this.getModel().deleteEntryRow(entryProp, rowIndex);
                            String tips = String.format(ResManager.loadKDString("第 %1$s 行: %2$s","ContractDrawPlanImportPlugin_3", "tmc-cfm-formplugin", new Object[0]), row.get("excelrow"), e.getMessage());
                            errorInfo.append(tips).append("\n");
                            break;
                        }
                    }
                    if ("e_drawdescription".equals(key)){
                        TextProp text = new TextProp();
                        // When the property is not a TextProp, a default TextProp stands in, so
                        // truncation then depends on that default's limit.
                        if (property instanceof TextProp){
                            text = (TextProp)property;
                        }
                        // With a limit of 10, a 15-character text keeps its first 10 characters
                        // and adds a note, but the row is still imported.
                        if (text.getMaxLenth() > 0 && EmptyUtil.isNoEmpty(value) && value.length() > text.getMaxLenth()){
                            value = value.substring(0, text.getMaxLenth());
                            String maxTip = String.format(ResManager.loadKDString("第 %1$s 行: %2$s 字段数据超出最大限制, 已截取有效部分。", "ContractDrawPlanImportPlugin_6", "tmc-cfm-formplugin", new Object[0]), row.get("excelrow"), property.getDisplayName().getLocaleValue());
                            errorInfo.append(maxTip).append("\n");
                        }
                        this.getModel().setValue(key, value, rowIndex);
                    }
                    if ("e_drawacctbank.bankaccountnumber".equals(key)){
                        // These errors are not caught per field, so the outer catch deletes the
                        // row and records the message.
                        if (EmptyUtil.isEmpty(value)){
                            throw new KDBizException(ResManager.loadKDString("账户不能为空。","ContractDrawPlanImportPlugin_7", "tmc-cfm-formplugin", new Object[0]));
                        }
                        QFilter[] filter = new QFilter[]{new QFilter("bankaccountnumber", "=", value)};
                        // The account is found by account number in "bd_accountbanks", and the
                        // loaded object is set directly on the row.
                        DynamicObject account = TmcDataServiceHelper.loadSingle("bd_accountbanks","id,bankaccountnumber,name", filter);
                        if (EmptyUtil.isEmpty(account)){
                            throw new KDBizException(ResManager.loadKDString("填入的账户不存在。","ContractDrawPlanImportPlugin_8", "tmc-cfm-formplugin", new Object[0]));
                        }
                        this.getModel().setValue("e_drawacctbank", account, rowIndex);
                    }
                }
            }catch (KDBizException bizExp){
                // The row is deleted and the message is tagged with the Excel row number, so one
                // bad row does not stop the others.
                this.getModel().deleteEntryRow(entryProp, rowIndex);
                String tips = String.format(ResManager.loadKDString("第 %1$s 行: %2$s","ContractDrawPlanImportPlugin_3", "tmc-cfm-formplugin", new Object[0]), row.get("excelrow"), bizExp.getMessage());
                errorInfo.append(tips).append("\n");
                logger.info("EntryImport >> data >> " + bizExp);
            }
            catch (Exception e){
                this.getModel().deleteEntryRow(entryProp, rowIndex);
                String tips = String.format(ResManager.loadKDString("第 %1$s 行: %2$s","ContractDrawPlanImportPlugin_3", "tmc-cfm-formplugin", new Object[0]), row.get("excelrow"), e.getMessage());
                errorInfo.append(tips).append("\n");
                logger.info("EntryImport >> data >> " + e.getMessage());
            }
        }
        // Truncation notes also trigger this summary, even when every row was imported.
        if (EmptyUtil.isNoEmpty(errorInfo.toString())){
            this.getView().showMessage(ResManager.loadKDString("部分数据导入异常, 请查看。","ContractDrawPlanImportPlugin_9", "tmc-cfm-formplugin", new Object[0]), errorInfo.toString(), MessageTypes.Default);
        }
    }

}
