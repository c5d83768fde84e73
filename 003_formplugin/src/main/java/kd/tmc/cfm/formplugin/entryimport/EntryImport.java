/*
 * Imports entry rows from an uploaded Excel template and hands them to the parent form. upload
 * parses and validates the sheet, and the btn_upload click returns the parsed rows. The parent
 * passes BillEntryId, BillFormId and payeetype as custom show parameters; they drive the header
 * check and the payee lookups. On success upload stores the rows as JSON in the page cache under
 * rowDatas and enables btn_upload, and uploadData reads that entry back, so a successful upload
 * has to come before the upload click. btnresetfile puts the view back into its upload state, and
 * download opens the import template for the same BillFormId.
 */
package kd.tmc.cfm.formplugin.entryimport;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Form plugin that handles clicks on the panel's buttons and also listens for uploads on the
 * btnupload image control, so file parsing happens in the upload callback rather than on a button
 * press.
 */
public class EntryImport extends AbstractFormPlugin implements UploadListener {
    /**
     * Shared static logger; upload writes caught exception messages and the serialized rows to it
     * at info level.
     */
    private static Log logger = LogFactory.getLog(EntryImport.class);

    /**
     * Routes the three button keys to click and registers this plugin on btnupload so that upload
     * receives the file URLs; the cast requires btnupload to be an Image control.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"btnresetfile","download","btn_upload"});
        Image fileLabel = (Image)this.getControl("btnupload");
        fileLabel.addUploadListener(this);
    }

    /**
     * A new form starts with the file panel hidden and btn_upload disabled, so nothing can be
     * returned to the parent before a file has passed validation in upload.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getView().setVisible(false,"filepanel");
        this.getView().setEnable(false,"btn_upload");
    }

    /**
     * Dispatches on the clicked control's key; any key other than the three handled ones reaches
     * the default branch and does nothing.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control contol = (Control) evt.getSource();
        String key = contol.getKey();
        switch (key) {
            // Clears the stored file name and path, shows the upload panel again and disables
            // btn_upload, so another file must pass upload before rows can be returned.
            case "btnresetfile":
                this.getModel().setValue("filename","");
                this.getModel().setValue("filepath","");
                this.getView().setVisible(false,"filepanel");
                this.getView().setVisible(true, "uploadpanel");
                this.getView().setEnable(false,"btn_upload");
                break;
            // Opens the platform's template download form modally, passing the BillFormId this
            // form was opened with and asking for the import (IMPT) template type.
            case "download":
                FormShowParameter currShowParameter = getView().getFormShowParameter();
                String billFormId = (String) currShowParameter.getCustomParam("BillFormId");
                final FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("bos_downloadtemplate");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("BillFormId", billFormId);
                showParameter.setCustomParam("TemplateType", "IMPT");
                this.getView().showForm(showParameter);
                break;
            case "btn_upload":
                uploadData();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the chosen import method and the rows cached by upload to the parent form, then closes
     * this view. It depends on a successful upload, because the only place btn_upload is enabled
     * is the end of upload's success path.
     */
    private void uploadData() {
        String rowDataString = getPageCache().get("rowDatas");
        // Each element is one data row keyed by column title, plus excelrow holding the one-based
        // sheet row number.
        List<Map<String,Object>> rowDatas = (List<Map<String,Object>>)SerializationUtils.fromJsonString(rowDataString, List.class);
        Object importMethod = this.getModel().getValue("imptmethod");
        Map<String,Object> returnData = new HashMap<>();
        returnData.put("imptmethod",importMethod);
        returnData.put("rowDatas",rowDatas);
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

    /**
     * Parses the first uploaded file into one map per data row and validates it in stages: the
     * template header, required cells, gaps between data rows, and lookups of payee, payee bank
     * and fund flow item against enabled base data. Row-level problems are collected in errorInfo
     * and shown together. Structural problems throw KDBizException and are reported by the first
     * catch. Only when no error text was collected does it show the file panel, enable btn_upload
     * and cache the rows for uploadData.
     */
    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        // Only the first URL is used; any further files in the same event are ignored.
        Object[] urls = evt.getUrls();
        String url = (String) urls[0];
        FileService service = FileServiceFactory.getAttachmentFileService();
        InputStream inputStream = service.getInputStream(url);
        // dataIndexes holds the zero-based numbers of non-empty data rows for the gap check,
        // mustInputIndexes the columns whose title starts with an asterisk, and title maps column
        // index to field key.
        List<Integer> dataIndexes = new ArrayList<>();
        List<Integer> mustInputIndexes = new ArrayList<>();
        StringBuffer errorInfo = new StringBuffer();
        Map<Integer,String> title = new HashMap<>();
        List<Map<String,String>> returnData = new ArrayList<>();
        String billEntryId = (String)getView().getFormShowParameter().getCustomParam("BillEntryId");
        String billFormId = (String)getView().getFormShowParameter().getCustomParam("BillFormId");
        try{
            ExcelReader excelReader = new ExcelReader();
            // The handler is called once per parsed row with zero-based row numbers: row 0 is
            // checked as the template header, row 2 gives the column titles, rows 1 and 3 are
            // skipped, and rows from 4 on are data.
            excelReader.read(inputStream, new SheetHandler() {
                @Override
                public void handleRow(ParsedRow row) {
                    // A header mismatch throws from inside the handler, which ends the read before
                    // any data row is processed.
                    if(row.getRowNum() == 0) {
                        // The header passes if cell 0 equals BillEntryId, or the text after " # "
                        // in cell 0 matches BillEntryId (ignoring case) or BillFormId (exact
                        // case), or the text after " # " in cell 1 matches BillEntryId. The tests
                        // run left to right and stop at the first match, and an empty header row
                        // fails at once.
                        if (row.isEmpty() || !(row.get(0).equalsIgnoreCase(billEntryId) || row.get(0).split(" # ")[1].equalsIgnoreCase(billEntryId) ||
                                row.get(0).split(" # ")[1].equals(billFormId) || row.get(1).split(" # ")[1].equalsIgnoreCase(billEntryId))) {
                            throw new KDBizException(ResManager.loadKDString("模板格式错误, 请重新下载模板。", "EntryImport_01", "tmc-cfm-formplugin"));
                        }
                    }else if(row.getRowNum() == 2){
                        // Title cells can hold a label and a field key separated by " # "; the key
                        // becomes the column's name in every data-row map.
                        Map<Integer, String> rowTitle = row.getData();
                        rowTitle.forEach((key,value) -> {
                            // An asterisk marks a required column, and the test runs on the raw
                            // title, before the separator is stripped.
                            if(value.startsWith("*")){
                                mustInputIndexes.add(key);
                            }
                            // With " # " present only the text after it is kept, so "*Payee #
                            // payee.number" gives the key payee.number and marks the column
                            // required. Without the separator the whole title, asterisk included,
                            // is the key.
                            String titleStr = value;
							if(value.contains(" # ")) {
                            	titleStr = value.split(" # ")[1];
							}
                        	title.put(key,titleStr);
                        });
                    } else if (row.getRowNum() > 1 && !row.isEmpty() && row.getRowNum() != 3) {
                        // Row 2 is taken by the branch above and rows 1 and 3 fail this branch's
                        // conditions, so only rows 4 and up reach here. Empty rows are skipped,
                        // and that is what leaves gaps in dataIndexes.
                        dataIndexes.add(row.getRowNum());
                        for(Integer index : mustInputIndexes){
                            // At most one missing-required message is written per row, because the
                            // loop breaks at the first required column that is null or the empty
                            // string. Reported rows are one-based, so zero-based row 5 appears as
                            // row 6.
                            if((row.get(index) == null) || "".equals(row.get(index))){
                                String rowError = String.format(ResManager.loadKDString("第 %s 行存在必录项未填写, 请补充完整。 \n", "EntryImport_16", "tmc-cfm-formplugin"), row.getRowNum() + 1);
                                errorInfo.append(rowError);
                                break;
                            }
                        }

                        // excelrow keeps the one-based sheet row so the later lookup errors can
                        // point at it. If no title row was read, the row is left out of returnData
                        // but still counted in dataIndexes.
                        Map<String, String> dataRow = new HashMap<>();
                        dataRow.put("excelrow", (row.getRowNum() + 1) + "");
                        if (title.size() > 0) {
                            title.forEach((key, value) -> {
                                dataRow.put(value, row.get(key));
                            });
                            returnData.add(dataRow);
                        }
                    }
                }
            });
            // With no data rows, the collected required-field messages are shown as the detail and
            // the method returns inside the try, leaving btn_upload and the panels as they were.
            if(returnData.size() < 1) {
                this.getView().showMessage(ResManager.loadKDString("未解析到有效数据。", "EntryImport_15", "tmc-cfm-formplugin"),
                        errorInfo.toString(), MessageTypes.Default);
                return;
            }
            // Walks backwards and drops every index that directly follows its predecessor, so only
            // the first data row and the first row after each gap remain. For data at rows
            // 4,5,6,9,10 the list shrinks to 4,9.
            for(int i = dataIndexes.size() - 1; i > 0; i--){
                if(dataIndexes.get(i) - dataIndexes.get(i - 1) <= 1){
                    dataIndexes.remove(i);
                }
            }
            // Two or more survivors mean at least one empty row sits between data rows; the file
            // is rejected with KDBizException and reported by the first catch.
            if(dataIndexes.size() >= 2){
                StringBuilder sb = new StringBuilder();
                Integer i = 1, size = dataIndexes.size(), first = dataIndexes.get(0), last = dataIndexes.get(i);
                while(i < size){
                    sb.append(++first + 1).append("、");
                    if((first + 1) != last) continue;
                    if(++i >= size) break;
                    first = last;
                    last = dataIndexes.get(i);
                }
                sb.setLength(sb.length() - 1);
                throw new KDBizException(ResManager.loadKDString("存在为空的数据行, 请删除后再继续操作。", "EntryImport_17", "tmc-cfm-formplugin"));
            }
            // Collects the distinct codes of the three referenced objects across all rows, so each
            // object type is checked with one in-query instead of one query per row.
            Set<String> payeeNums = new HashSet<>(returnData.size());
            Set<String> payeebankNums = new HashSet<>(returnData.size());
            Set<String> undflowItemNums = new HashSet<>(returnData.size());
            FormShowParameter currShowParameter = getView().getFormShowParameter();
            String payeetype = (String) currShowParameter.getCustomParam("payeetype");
            for(Map<String, String> rowData : returnData){
                payeeNums.add(rowData.get("payee.number"));
                payeebankNums.add(rowData.get("payeebank.number"));
                undflowItemNums.add(rowData.get("e_fundflowitem.number"));
            }
            // Missing and empty-string cells are taken out so they are neither queried nor
            // reported as unknown; values made only of whitespace stay in the sets.
            payeeNums.remove(null);
            payeeNums.remove("");
            payeebankNums.remove(null);
            payeebankNums.remove("");
            undflowItemNums.remove(null);
            undflowItemNums.remove("");
            //加判断名称
            Set<String> payeeNames = new HashSet<>(returnData.size());
            // The same distinct-value collection for the name columns, used for the same in-query
            // subtraction as the codes.
            Set<String> payeebankNames = new HashSet<>(returnData.size());
            Set<String> undflowItemNames = new HashSet<>(returnData.size());
            for(Map<String, String> rowData : returnData){
                payeeNames.add(rowData.get("payee.name"));
                payeebankNames.add(rowData.get("payeebank.name"));
                undflowItemNames.add(rowData.get("e_fundflowitem.name"));
            }
            payeeNames.remove(null);
            payeeNames.remove("");
            payeebankNames.remove(null);
            payeebankNames.remove("");
            undflowItemNames.remove(null);
            undflowItemNames.remove("");

            // payeetype is the entity in which payees are looked up. After every code and name
            // found among enabled records is removed, whatever stays in the sets is unknown or
            // disabled. When payeetype is blank or "other", the payee sets are emptied, so no
            // payee existence error can be raised.
            if(!isEmpty(payeetype) && !"other".equals(payeetype)) {
                DynamicObjectCollection payeeDyms = QueryServiceHelper.query(payeetype, "id, number,name",
                        new QFilter[]{new QFilter("number", "in", payeeNums),new QFilter("enable", "=", "1")});
                DynamicObjectCollection payeeNameDyms = QueryServiceHelper.query(payeetype, "id, number,name",
                        new QFilter[]{new QFilter("name", "in", payeeNames),new QFilter("enable", "=", "1")});
                for (DynamicObject payeeDym : payeeDyms) {
                    payeeNums.remove(payeeDym.getString("number"));
                }
                for (DynamicObject payeeNameDym : payeeNameDyms) {
                    payeeNames.remove(payeeNameDym.getString("name"));
                }
            } else {
                payeeNums.clear();
                payeeNames.clear();
            }
            // The same subtraction for payee banks in bd_bebank: codes and names left over have no
            // enabled match.
            DynamicObjectCollection payeebankDyms = QueryServiceHelper.query("bd_bebank", "id, number",
                    new QFilter[]{new QFilter("number", "in", payeebankNums),new QFilter("enable", "=", "1")});
            DynamicObjectCollection payeebankNameDyms = QueryServiceHelper.query("bd_bebank", "id, name",
                    new QFilter[]{new QFilter("name", "in", payeebankNames),new QFilter("enable", "=", "1")});
            for(DynamicObject payeebankDym : payeebankDyms){
                payeebankNums.remove(payeebankDym.getString("number"));
            }
            for(DynamicObject payeebankNameDym : payeebankNameDyms){
                payeebankNames.remove(payeebankNameDym.getString("name"));
            }
            // The same subtraction for fund flow items in cas_fundflowitem.
            DynamicObjectCollection undflowItemDyms = QueryServiceHelper.query("cas_fundflowitem", "id, number",
                    new QFilter[]{new QFilter("number", "in", undflowItemNums),new QFilter("enable", "=", "1")});
            DynamicObjectCollection undflowItemNameDyms = QueryServiceHelper.query("cas_fundflowitem", "id, name",
                    new QFilter[]{new QFilter("name", "in", undflowItemNames),new QFilter("enable", "=", "1")});
            for(DynamicObject undflowItemDym : undflowItemDyms){
                undflowItemNums.remove(undflowItemDym.getString("number"));
            }
            for(DynamicObject undflowItemNameDym : undflowItemNameDyms){
                undflowItemNames.remove(undflowItemNameDym.getString("name"));
            }
            // Per-row checks append to errorInfo instead of throwing, so every problem in the file
            // is reported in one message. Each row can cause up to three name queries and three
            // combined code-and-name loads.
            returnData.forEach(rowData -> {
                //加名称判断
                if(!isEmpty(payeetype) && !"other".equals(payeetype) && !isEmpty(rowData.get("payee.name")) && isEmpty(rowData.get("payee.number"))){
                    // A payee given only by name must match a single enabled record; more than one
                    // match is ambiguous and reported. No match at all is left to the
                    // leftover-name check further down.
                    DynamicObjectCollection payeeNamesTemp = QueryServiceHelper.query(payeetype, "id, number,name",
                            new QFilter[]{new QFilter("name", "=", rowData.get("payee.name")),new QFilter("enable", "=", "1")});
                    if(!isEmpty(payeeNamesTemp) && payeeNamesTemp.size() > 1){
                        String rowError = String.format(ResManager.loadKDString("第 %s 行: 收款人名称不唯一,不能用该名称导入。\n", "EntryImport_18", "tmc-cfm-formplugin"), rowData.get("excelrow"));
                        errorInfo.append(rowError);
                    }
                }
                // The same uniqueness rule applies to a payee bank given only by name.
                if(!isEmpty(rowData.get("payeebank.name")) && isEmpty(rowData.get("payeebank.number"))){
                    DynamicObjectCollection payeebankNamesTemp = QueryServiceHelper.query("bd_bebank", "id, number,name",
                            new QFilter[]{new QFilter("name", "=", rowData.get("payeebank.name")),new QFilter("enable", "=", "1")});
                    if(!isEmpty(payeebankNamesTemp) && payeebankNamesTemp.size() > 1){
                        String rowError = String.format(ResManager.loadKDString("第 %s 行: 收款银行名称不唯一,不能用该名称导入。\n", "EntryImport_19", "tmc-cfm-formplugin"), rowData.get("excelrow"));
                        errorInfo.append(rowError);
                    }
                }
                // The same uniqueness rule applies to a fund flow item given only by name.
                if(!isEmpty(rowData.get("e_fundflowitem.name")) && isEmpty(rowData.get("e_fundflowitem.number"))){
                    DynamicObjectCollection e_fundflowitemNamesTemp = QueryServiceHelper.query("cas_fundflowitem", "id, number,name",
                            new QFilter[]{new QFilter("name", "=", rowData.get("e_fundflowitem.name")),new QFilter("enable", "=", "1")});
                    if(!isEmpty(e_fundflowitemNamesTemp) && e_fundflowitemNamesTemp.size() > 1){
                        String rowError = String.format(ResManager.loadKDString("第 %s 行: 资金用途名称不唯一,不能用该名称导入。\n", "EntryImport_20", "tmc-cfm-formplugin"), rowData.get("excelrow"));
                        errorInfo.append(rowError);
                    }
                }
                //判断编码和名称都存在才算通过
                if(!isEmpty(payeetype) && !"other".equals(payeetype) && !isEmpty(rowData.get("payee.number")) && ! isEmpty(rowData.get("payee.name"))){
                    // When both code and name are filled, they must belong to the same enabled
                    // record, so a load filtered on both that returns nothing is reported as a
                    // mismatch. A code and a name that each exist but on different records pass
                    // the set checks below, so this load is what catches that case.
                    DynamicObject payeeDyms2 = BusinessDataServiceHelper.loadSingle(payeetype, "id, number,name",
                            new QFilter[]{new QFilter("number", "=", rowData.get("payee.number")),new QFilter("name", "=", rowData.get("payee.name")),new QFilter("enable", "=", "1")});
                    if(isEmpty(payeeDyms2)){
                        String rowError = String.format(ResManager.loadKDString("第 %s 行: 收款人编码和名称不匹配。\n", "EntryImport_21", "tmc-cfm-formplugin"), rowData.get("excelrow"));
                        errorInfo.append(rowError);
                    }
                }
                if(!isEmpty(rowData.get("payeebank.number")) && ! isEmpty(rowData.get("payeebank.name"))){
                    DynamicObject payeebankDyms2 = BusinessDataServiceHelper.loadSingle("bd_bebank", "id, number,name",
                            new QFilter[]{new QFilter("number", "=", rowData.get("payeebank.number")),new QFilter("name", "=", rowData.get("payeebank.name")),new QFilter("enable", "=", "1")});
                    if(isEmpty(payeebankDyms2)){
                        String rowError = String.format(ResManager.loadKDString("第 %s 行: 收款银行编码和名称不匹配。\n", "EntryImport_22", "tmc-cfm-formplugin"), rowData.get("excelrow"));
                        errorInfo.append(rowError);
                    }
                }
                if(!isEmpty(rowData.get("e_fundflowitem.number")) && ! isEmpty(rowData.get("e_fundflowitem.name"))){
                    DynamicObject e_fundflowitemDyms2 = BusinessDataServiceHelper.loadSingle("cas_fundflowitem", "id, number,name",
                            new QFilter[]{new QFilter("number", "=", rowData.get("e_fundflowitem.number")),new QFilter("name", "=", rowData.get("e_fundflowitem.name")) ,new QFilter("enable", "=", "1")});
                    if(isEmpty(e_fundflowitemDyms2)){
                        String rowError = String.format(ResManager.loadKDString("第 %s 行: 资金用途编码和名称不匹配。\n", "EntryImport_23", "tmc-cfm-formplugin"), rowData.get("excelrow"));
                        errorInfo.append(rowError);
                    }
                }
                // Membership in a leftover set flags a value with no enabled match. A code and a
                // name can both be reported for the same row.
                if(payeeNums.contains(rowData.get("payee.number"))){
                    String rowError = String.format(ResManager.loadKDString("第 %1$s 行: 收款人 %2$s 在系统中不存在或不可用。", "EntryImport_24", "tmc-cfm-formplugin"), rowData.get("excelrow"), rowData.get("payee.number"));
                    errorInfo.append(rowError).append("\n");
                }
                if(payeeNames.contains(rowData.get("payee.name"))){
                    String rowError = String.format(ResManager.loadKDString("第 %1$s 行: 收款人 %2$s 在系统中不存在或不可用。", "EntryImport_24", "tmc-cfm-formplugin"), rowData.get("excelrow"), rowData.get("payee.name"));
                    errorInfo.append(rowError).append("\n");
                }
                if(payeebankNums.contains(rowData.get("payeebank.number"))){
                    String rowError = String.format(ResManager.loadKDString("第 %1$s 行: 收款银行 %2$s 在系统中不存在或不可用。", "EntryImport_25", "tmc-cfm-formplugin"), rowData.get("excelrow"), rowData.get("payeebank.number"));
                    errorInfo.append(rowError).append("\n");
                }
                if(payeebankNames.contains(rowData.get("payeebank.name"))){
                    String rowError = String.format(ResManager.loadKDString("第 %1$s 行: 收款银行 %2$s 在系统中不存在或不可用。", "EntryImport_25", "tmc-cfm-formplugin"), rowData.get("excelrow"), rowData.get("payeebank.name"));
                    errorInfo.append(rowError).append("\n");
                }
                if(undflowItemNums.contains(rowData.get("e_fundflowitem.number"))){
                    String rowError = String.format(ResManager.loadKDString("第 %1$s 行: 资金用途 %2$s 在系统中不存在或不可用。", "EntryImport_26", "tmc-cfm-formplugin"), rowData.get("excelrow"), rowData.get("e_fundflowitem.number"));
                    errorInfo.append(rowError).append("\n");
                }
                if(undflowItemNames.contains(rowData.get("e_fundflowitem.name"))){
                    String rowError = String.format(ResManager.loadKDString("第 %1$s 行: 资金用途 %2$s 在系统中不存在或不可用。", "EntryImport_26", "tmc-cfm-formplugin"), rowData.get("excelrow"), rowData.get("e_fundflowitem.name"));
                    errorInfo.append(rowError).append("\n");
                }
            });
        } catch (KDBizException e) {
            // Structural failures, a bad header or empty rows between data rows, end up here.
            // btn_upload is disabled so uploadData cannot run after this failed parse, and the
            // exception text is shown as the detail.
            this.getView().setEnable(false, "btn_upload");
            this.getView().showMessage(ResManager.loadKDString("文档解析有误, 请检查。", "EntryImport_09", "tmc-cfm-formplugin"), e.getMessage(), MessageTypes.Default);
            logger.info("EntryImport >>> " + e.getMessage());
            return;
        } catch (Exception e) {
            // Any other exception raised inside the try, for example while reading the sheet, gets
            // the general contact-administrator message, with btn_upload disabled in the same way.
            this.getView().setEnable(false, "btn_upload");
            this.getView().showMessage(ResManager.loadKDString("文档解析异常, 请联系管理员。", "EntryImport_11", "tmc-cfm-formplugin"), e.getMessage(), MessageTypes.Default);
            logger.info("EntryImport >>> " + e.getMessage());
            return;
        }
        // Any collected row error blocks the import and is shown in one message; the rows are not
        // cached and the panels stay unchanged.
        if(errorInfo.length() > 0){
            this.getView().showMessage(ResManager.loadKDString("文档解析有误, 请检查。", "EntryImport_09", "tmc-cfm-formplugin"), errorInfo.toString(), MessageTypes.Default);
            return;
        }
        // On success the view switches to the file panel, shows the file name taken from the last
        // path segment of the URL, and enables btn_upload.
        this.getView().setVisible(true,"filepanel");
        this.getView().setVisible(false,"uploadpanel");
        this.getModel().setValue("filename",url.substring(url.lastIndexOf('/') + 1));
        this.getModel().setValue("filepath",url);
        this.getView().setEnable(true, "btn_upload");
        // Caches the parsed rows as JSON under rowDatas, the entry uploadData reads back when
        // btn_upload is clicked.
        String rowDatas = SerializationUtils.toJsonString(returnData);
        this.getPageCache().put("rowDatas", rowDatas);
        logger.info("EntryImport >> " + SerializationUtils.toJsonString(rowDatas));
    }

    /**
     * A String counts as empty when it is blank after trimming, a Long or BigDecimal when it is
     * numerically zero (so 0.00 counts), and any other object only when it is null. Query results
     * and loaded records therefore count as empty only when they are null.
     */
    private boolean isEmpty(Object o) {
        if (o instanceof String)
            return ( o == null || o.toString().trim().length() == 0 );
        else if (o instanceof Long)
            return ( o == null || (Long)o == 0 );
        else if (o instanceof BigDecimal)
            return ( o == null || ((BigDecimal)o).compareTo(BigDecimal.ZERO) == 0 );
        else
            return ( o == null );
    }
}
