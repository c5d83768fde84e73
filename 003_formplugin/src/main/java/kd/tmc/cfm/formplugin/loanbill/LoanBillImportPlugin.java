/*
 * Opens a modal import form for a loan bill's repayment-plan or interest-plan entry, and writes
 * the rows it returns back into that entry. afterDoOperation maps the operation key to a plan
 * flag, and showForm passes the entry name and a flag-specific callback id to the import form.
 * closedCallBack turns that id back into the flag for entryImportDataHandler. That handler checks
 * the bill number, then clears or prunes the existing rows. dealImportData then adds one checked
 * row per imported record and reports every failure in a single message.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextAreaProp;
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
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款单据分录导入插件
 */
public class LoanBillImportPlugin extends AbstractBasePlugIn {

    /**
     * Used only to log, at info level, the rows that failed to import.
     */
    private static Log logger = LogFactory.getLog(LoanBillImportPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        // Only these two operation keys open the import form; any other key does nothing here.
        switch (operateKey) {
            case "entryimport":
                // The false flag still yields interest_entry when the form id ends with
                // "_intplan", because getEntryPropByFormId checks the suffix first.
                showForm(false);
                break;
            case "intentryimport":
                showForm(true);
                break;
            default:
                break;
        }

    }

    /**
     * 显示还款计划/利息计划导入页面
     *
     * @param isIntPlan 是否为利息计划
     */
    private void showForm(boolean isIntPlan) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cfm_entryimport");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // The form id only selects the entry name; BillFormId below is sent from the data entity
        // type name instead.
        String billFormId = getView().getFormShowParameter().getFormId();

        // 自定义参数，主单标识
        Map<String, Object> params = new HashMap<>(16);
        params.put("BillFormId", this.getModel().getDataEntityType().getName());
        // Example: form id "x_intplan" with isIntPlan false still sends BillEntryId
        // "interest_entry".
        params.put("BillEntryId", getEntryPropByFormId(billFormId, isIntPlan));
        showParameter.setCustomParams(params);
        // The action id carries the plan flag, so closedCallBack can recover it without any stored
        // state.
        showParameter.setCloseCallBack(new CloseCallBack(this, isIntPlan ? "cfm_intentryimport" : "cfm_entryimport"));

        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // A null result means the import form closed without data, so the bill is left as it was.
        Map<String, Object> data = (Map<String, Object>) e.getReturnData();
        if (data == null) {
            return;
        }

        // Callbacks with any other action id are ignored.
        if ("cfm_entryimport".equals(e.getActionId())) {
            // 处理导入数据
            entryImportDataHandler(data, false);

        } else if ("cfm_intentryimport".equals(e.getActionId())) {
            // 处理导入数据
            entryImportDataHandler(data, true);

        }
    }

    /**
     * 处理导入数据
     *
     * @param importReturnData 导入数据
     */
    private void entryImportDataHandler(Map<String, Object> importReturnData, boolean isIntPlan) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // Computed the same way as in showForm, so the rows go into the same entry that was named
        // to the import form.
        String entryProp = getEntryPropByFormId(formId, isIntPlan);

        // Each map holds field keys and string values, plus bookkeeping keys such as "excelrow"
        // (used in messages) and "billno".
        List<Map<String, String>> rowDatas = (List<Map<String, String>>) importReturnData.get("rowDatas");

        // 判断编号字段是否一致
        Set<String> billnos = rowDatas.stream().map(o -> o.get("billno")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        // Example: rows carrying "A" and "B" give a set of size 2, and the import stops before any
        // entry row is touched.
        if (EmptyUtil.isNoEmpty(billnos) && billnos.size() > 1) {
            this.getView().showMessage(ResManager.loadKDString("导入的编码字段存在多个,不能导入。", "LoanBillImportPlugin_10", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        // A single supplied number must equal the current bill's billno, or nothing is imported.
        if (EmptyUtil.isNoEmpty(billnos) && billnos.size() == 1 && !billnos.toArray()[0].equals(this.getModel().getValue("billno"))) {
            this.getView().showMessage(ResManager.loadKDString("存在导入的编码字段与当前单据编号不一致,不能导入。", "LoanBillImportPlugin_11", "tmc-cfm-formplugin", new Object[0]));
            return;
        }

        // 追加 or 覆盖
        Object imptMethod = importReturnData.get("imptmethod");
        // Shared with dealImportData, which adds each imported interest date to this set. An
        // imported date that matches an existing row or an earlier imported row is therefore
        // rejected.
        Set<Date> dateSet = new HashSet<>(16);
        if ("cover".equals(imptMethod)) {
            // 覆盖模式
            this.getModel().deleteEntryData(entryProp);
        } else if ("append".equals(imptMethod)) {
            // 追加模式
            // 从后往前遍历,删除预计还款日期或者金额为空的行
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity(entryProp);
            // Walks backwards so that deleting row i does not shift the indexes of rows still to
            // be visited.
            for (int i = entryentity.size() - 1; i >= 0; i--) {
                DynamicObject entry = entryentity.get(i);

                // 增加利息计划和还款计划各自独有的校验
                if (!formId.endsWith("_intplan") && !isIntPlan) {
                    if (EmptyUtil.isAnyoneEmpty(new Object[]{entry.get("exrepaymentdate"), entry.get("exdrawamount")})) {
                        this.getModel().deleteEntryRow(entryProp, i);
                        this.getView().updateView(entryProp);
                    }
                } else {
                    if (EmptyUtil.isAnyoneEmpty(new Object[]{entry.get("interesdate"), entry.get("interestcalamount")})) {
                        this.getModel().deleteEntryRow(entryProp, i);
                        this.getView().updateView(entryProp);
                    }
                    // 记录已有的付息日期，用于导入数据的重复校验
                    dateSet.add((Date) entry.get("interesdate"));
                }

            }
        }
        // dealImportData opens init mode with beginInit; endInit below closes it once all rows are
        // written.
        dealImportData(entryProp, dateSet, rowDatas);

        this.getModel().endInit();
        this.getView().updateView(entryProp);
    }

    /**
     * 处理导入的数据, 进行数据的校验。校验失败的数据删除。
     *
     * @param entryProp 分录属性
     * @param rowDatas  数据
     */
    private void dealImportData(String entryProp, Set<Date> dateSet, List<Map<String, String>> rowDatas) {
        // Collects one line per problem, each prefixed with the source Excel row number.
        StringBuilder errorInfo = new StringBuilder();
        this.getModel().beginInit();
        //业务数据赋值
        for (Map<String, String> row : rowDatas) {
            // The row is created before any check, so every failure path below deletes it by this
            // index.
            int rowIndex = this.getModel().createNewEntryRow(entryProp);

            try {
                // Fields are handled in the map's iteration order. A break in an inner catch
                // deletes the row and skips that row's remaining fields.
                for (Map.Entry<String, String> r : row.entrySet()) {
                    String key = r.getKey();
                    String value = r.getValue();

                    // Keys that are not model fields, such as "excelrow", give a property that
                    // fails the instanceof checks below.
                    IDataEntityProperty property = this.getModel().getProperty(key);

                    // Over-long description text is cut, not rejected. Example: with a maximum of
                    // 255 and a 300-character value, the first 255 characters are kept, a notice
                    // is logged, and the row still imports.
                    if ("repaymentdesc".equals(key) || "instdescription".equals(key)) {

                        TextAreaProp text = new TextAreaProp();
                        if (property instanceof TextAreaProp) {
                            text = (TextAreaProp) property;
                        }

                        if (text.getMaxLenth() > 0 && EmptyUtil.isNoEmpty(value) && value.length() > text.getMaxLenth()) {
                            value = value.substring(0, text.getMaxLenth());
                            String maxTip = String.format(ResManager.loadKDString("第 %1$s 行: %2$s 字段数据超出最大限制, 已截取有效部分。", "LoanBillImportPlugin_2", "tmc-cfm-formplugin",
                                    new Object[0]), row.get("excelrow"), property.getDisplayName().getLocaleValue());
                            errorInfo.append(maxTip).append("\n");
                        }

                        this.getModel().setValue(key, value, rowIndex);
                    }
                    //校验账号信息
                    if ("repayaccount.bankaccountnumber".equals(key) || "intaccount.bankaccountnumber".equals(key)) {
                        if (EmptyUtil.isEmpty(value)) {
                            throw new KDBizException(
                                    ResManager.loadKDString("还款/付息账户不能为空。",
                                            "LoanBillImportPlugin_12", "tmc-cfm-formplugin", new Object[0]));
                        }
                        QFilter[] filter = new QFilter[]{new QFilter("bankaccountnumber", "=", value), };
                        DynamicObject account = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bankaccountnumber,name", filter);
                        if (EmptyUtil.isEmpty(account)) {
                            throw new KDBizException(
                                    ResManager.loadKDString("填入的还款/付息账户不存在。",
                                            "LoanBillImportPlugin_13", "tmc-cfm-formplugin", new Object[0]));
                        }
                        if ("repayaccount.bankaccountnumber".equals(key)){
                            this.getModel().setValue("repayaccount", account, rowIndex);
                        }else{
                            this.getModel().setValue("intaccount", account, rowIndex);
                        }
                    }

                    // Amounts must be greater than 0 and at most 999999999.99. For example, "0"
                    // and "1000000000" are rejected, and a non-numeric value fails in the
                    // BigDecimal constructor and is reported with that exception's message.
                    if (property instanceof DecimalProp) {
                        try {
                            if (EmptyUtil.isEmpty(value)) {
                                throw new KDBizException(
                                        ResManager.loadKDString("金额数据必须大于0。",
                                                "LoanBillImportPlugin_3", "tmc-cfm-formplugin", new Object[0]));
                            }
                            BigDecimal amount = new BigDecimal(value);
                            if (amount.compareTo(BigDecimal.ZERO) <= 0) {
                                throw new KDBizException(
                                        ResManager.loadKDString("金额数据必须大于0。",
                                                "LoanBillImportPlugin_3", "tmc-cfm-formplugin", new Object[0]));
                            }
                            if (amount.compareTo(new BigDecimal("999999999.99")) > 0) {
                                throw new KDBizException(
                                        ResManager.loadKDString("金额数值不能大于999999999.99。",
                                                "LoanBillImportPlugin_8", "tmc-cfm-formplugin", new Object[0]));
                            }

                            this.getModel().setValue(key, amount, rowIndex);

                        } catch (Exception e) {
                            this.getModel().deleteEntryRow(entryProp, rowIndex);
                            String tips = String.format(ResManager.loadKDString("第 %1$s 行: %2$s",
                                    "LoanBillImportPlugin_5", "tmc-cfm-formplugin", new Object[0]),
                                    row.get("excelrow"), e.getMessage());
                            errorInfo.append(tips).append("\n");
                            break;
                        }
                    }

                    // Dates must be non-empty text in yyyy-MM-dd form.
                    if ("exrepaymentdate".equals(key) || "interesdate".equals(key)) {
                        try {
                            if (EmptyUtil.isEmpty(value)) {
                                throw new KDBizException(ResManager.loadKDString("预计付/收息日期不能为空。", "LoanBillImportPlugin_9",
                                        "tmc-cfm-formplugin", new Object[0]));
                            }

                            // SimpleDateFormat is lenient by default, so out-of-range month or day
                            // values roll over instead of failing.
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = sf.parse(value);

                            if ("interesdate".equals(key)) {
                                // 预计付息日期不允许重复
                                if (!dateSet.add(date)) {
                                    throw new KDBizException(ResManager.loadKDString("预计付/收息日期不允许相等。", "LoanBillImportPlugin_7",
                                            "tmc-cfm-formplugin", new Object[0]));
                                }

                                // Any further date rule is left to LoanBillFormHelper; a non-empty
                                // result is used as the error message.
                                String volidRepayDateResult = LoanBillFormHelper.getVolidRepayDateResult(this.getModel(), date);
                                if (EmptyUtil.isNoEmpty(volidRepayDateResult)) {
                                    throw new KDBizException(volidRepayDateResult);
                                }
                            }

                            this.getModel().setValue(key, date, rowIndex);
                        } catch (KDBizException bizExp) {
                            this.getModel().deleteEntryRow(entryProp, rowIndex);
                            String tips = String.format(ResManager.loadKDString("第 %1$s 行: %2$s",
                                    "LoanBillImportPlugin_5", "tmc-cfm-formplugin", new Object[0]),
                                    row.get("excelrow"), bizExp.getMessage());
                            errorInfo.append(tips).append("\n");
                            break;
                        } catch (Exception e) {
                            this.getModel().deleteEntryRow(entryProp, rowIndex);
                            String importTip = String.format(ResManager.loadKDString("第 %1$s 行: %2$s 字段, 输入数据格式有误。",
                                    "LoanBillImportPlugin_4", "tmc-cfm-formplugin", new Object[0]),
                                    row.get("excelrow"), property.getDisplayName().getLocaleValue());
                            errorInfo.append(importTip).append("\n");
                            break;
                        }
                    }

                    // Repayment-plan rows are stamped with the current user and time. The stamp
                    // runs once per field, so the last field sets the final time.
                    if ("repayplan_entry".equals(entryProp)) {
                        // 修改人
                        QFilter modifyerFilter = new QFilter("id", "=", RequestContext.get().getCurrUserId());
                        DynamicObject bosUser = TmcDataServiceHelper.loadSingleFromCache("bos_user", new QFilter[]{modifyerFilter});
                        this.getModel().setValue("repaymentmodifier", bosUser, rowIndex);

                        // 修改时间
                        this.getModel().setValue("repaymentmodifytime", new Date(), rowIndex);
                    }

                    // 利息计划时，默认设置付息账户
                    if ("interest_entry".equals(entryProp)
                            && "cim_invest_loanb_intplan".equals(this.getView().getFormShowParameter().getFormId())) {
                        DynamicObject accountBank = (DynamicObject) this.getModel().getValue("accountbank");
                        this.getModel().setValue("intaccount", accountBank, rowIndex);
                    }
                }

            } catch (KDBizException bizExp) {
                // 处理数据异常的时候，需要将当前行的数据删除。
                this.getModel().deleteEntryRow(entryProp, rowIndex);
                String tips = String.format(ResManager.loadKDString("第 %1$s 行: %2$s",
                        "LoanBillImportPlugin_5", "tmc-cfm-formplugin", new Object[0]),
                        row.get("excelrow"), bizExp.getMessage());
                errorInfo.append(tips).append("\n");

                // Business errors are logged as the whole exception; other errors below log only
                // their message.
                logger.info("EntryImport >> data >> " + bizExp);
            } catch (Exception e) {
                this.getModel().deleteEntryRow(entryProp, rowIndex);
                String tips = String.format(ResManager.loadKDString("第 %1$s 行: %2$s",
                        "LoanBillImportPlugin_5", "tmc-cfm-formplugin", new Object[0]),
                        row.get("excelrow"), e.getMessage());
                errorInfo.append(tips).append("\n");

                logger.info("EntryImport >> data >> " + e.getMessage());
            }

        }

        // 提示消息
        if (EmptyUtil.isNoEmpty(errorInfo.toString())) {
            this.getView().showMessage(ResManager.loadKDString("部分数据导入异常, 请点击\"展示详情\"查看。",
                    "LoanBillImportPlugin_6", "tmc-cfm-formplugin", new Object[0]),
                    errorInfo.toString(), MessageTypes.Default);
        }
    }

    /**
     * A form id ending in "_intplan" or a true flag selects interest_entry; otherwise
     * repayplan_entry is used.
     */
    private String getEntryPropByFormId(String billFormId, boolean isIntPlan) {
        if (billFormId.endsWith("_intplan") || isIntPlan) {
            return "interest_entry";
        } else {
            return "repayplan_entry";
        }
    }

}
