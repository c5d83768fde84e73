/*
 * Configures the list of loan bills flagged as unified loan return, along with the filters,
 * pickers and hyperlinks that act on it. A page-cache value records whether the last search ran on
 * the source entry or on the use entry. Later filter and navigation calls read that value.
 * setFilter uses it to add a credit-side or debit-side condition. showCurrentBill uses it to
 * choose which bill form to open. The financing product filter is given a combo list and an F7
 * restriction, both built from the products found on such bills. Each hyperlink click is cancelled
 * and replaced by opening the related bill in view mode in a new main tab.
 */
package kd.tmc.cfm.formplugin.unifyloanreturn;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @说明：统借统还-融资数据列表插件
 */
public class UnifyLoanRepayList extends AbstractListPlugin {

    /**
     * Page cache key holding which entry the last search targeted; it is written only with
     * FROM_ENTRY or USE_ENTRY.
     */
    private final static String SELECT_ENTRY = "select_entry";
    private final static String FROM_ENTRY = "fromEntry";
    private final static String USE_ENTRY = "useEntry";

    @Override
    public void setFilter(SetFilterEvent e) {
        // The platform's filter list is changed in place, so each added condition narrows the rows
        // shown.
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(new QFilter("isunifyloanreturn", "=", true));

        // With no cached value, for example before any search, the final else applies the same
        // credit-side filter as FROM_ENTRY.
        String selectEntry = getView().getPageCache().get(SELECT_ENTRY);
        if (FROM_ENTRY.equals(selectEntry)) {
            qFilters.add(new QFilter("isunifycredit", "=", true));
        } else if (USE_ENTRY.equals(selectEntry)) {
            qFilters.add(new QFilter("isunifydebit", "=", true));
        } else {
            qFilters.add(new QFilter("isunifycredit", "=", true));
        }
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
        // Only the two known entry names update the cache; a search on any other entry leaves the
        // earlier choice as it was.
        String entryEntity = args.getEntryEntity();
        if ("unifyloanfrom_entry".equals(entryEntity)) {
            IPageCache pageCache = this.getView().getPageCache();
            pageCache.put(SELECT_ENTRY, FROM_ENTRY);
        } else if ("unifyloanuse_entry".equals(entryEntity)) {
            IPageCache pageCache = this.getView().getPageCache();
            pageCache.put(SELECT_ENTRY, USE_ENTRY);
        }
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : filterColumnList) {
            // The cast assumes every common filter column is a CommonFilterColumn; any other type
            // would throw ClassCastException here.
            CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilter.getFieldName();
            // 融资产品
            if (fieldName.startsWith("finproduct.")) {
                // The combo list comes from the same bills the list filter selects, so users can
                // only choose products that actually occur on them.
                commonFilter.setComboItems(getFinproductCombo());
            }
        }
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        String fieldName = args.getFieldName();
        if (fieldName.startsWith("finproduct.")) {
            List<QFilter> qfilters = args.getQfilters();
            QFilter qFilter = new QFilter("isunifyloanreturn", "=", true);
            // Each matching loan bill yields one row, and collecting into a Set removes repeats
            // when several bills share a product.
            DynamicObjectCollection finproductCols = QueryServiceHelper.query("cfm_loanbill", "finproduct", new QFilter[]{qFilter}, "");
            Set<Long> finproductIds = finproductCols.stream().map(r -> r.getLong("finproduct")).collect(Collectors.toSet());
            // Clearing first drops any conditions already present, so the picker is limited solely
            // by the id set built above.
            qfilters.clear();
            qfilters.add(new QFilter("id", "in", finproductIds));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList billlistap = this.getView().getControl("billlistap");
        // The entry key identifies the clicked entry row, which the source and use handlers look
        // up in the loaded bill.
        ListSelectedRow currentSelectedRowInfo = billlistap.getCurrentSelectedRowInfo();
        Object selectedRowId = currentSelectedRowInfo.getPrimaryKeyValue();
        Object entryPrimaryId = currentSelectedRowInfo.getEntryPrimaryKeyValue();
        String fieldName = args.getFieldName();
        // Field names other than the three cases are not cancelled and keep the default hyperlink
        // behaviour.
        switch (fieldName) {
            // 当前融资单
            case "billno":
                showCurrentBill(args, selectedRowId);
                break;
            // 来源单据-超链接
            case "e_loanbill":
                showFromEntryBill(args, selectedRowId, entryPrimaryId);
                break;
            // 使用单据-超链接
            case "u_loanbill":
                showUseEntryBill(args, selectedRowId, entryPrimaryId);
                break;
        }
    }

    private List<ComboItem> getFinproductCombo() {
        List<ComboItem> ids = new ArrayList<>(10);
        QFilter qFilter = new QFilter("isunifyloanreturn", "=", true);
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "cfm_loanbill",
                "finproduct.id finproductid, finproduct.name finproductname",
                new QFilter[]{qFilter},
                ""
        );
        if (EmptyUtil.isEmpty(dataSet)) {
            // An empty dataset returns null rather than an empty list.
            return null;
        }
        // The query returns one row per bill, so distinct collapses bills that share the same
        // product id and name into one combo item.
        dataSet = dataSet.distinct();
        for (; dataSet.hasNext(); ) {
            Row row = dataSet.next();
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(row.getString("finproductname")));
            // The product id is stored as a string value, matching the "finproduct." field the
            // combo is attached to.
            item.setValue(row.getString("finproductid"));
            ids.add(item);
        }
        return ids;
    }

    /**
     * 展示当前融资单
     */
    private void showCurrentBill(HyperLinkClickArgs args, Object selectedRowId) {
        // Cancelling stops the default hyperlink handling, so only the form chosen below opens.
        args.setCancel(true);
        DynamicObject loanBill = getLoanBill(selectedRowId);
        String selectEntry = this.getPageCache().get(SELECT_ENTRY);
        String formId = "cfm_loanbill";
        // No search yet is handled like the source entry, in line with setFilter's default. With a
        // creditor type equal to SETTLECENTER the form becomes ifm_loanbill, otherwise
        // cim_invest_loanbill. On the use entry, a bond loan type opens cfm_loanbill_bond,
        // otherwise cfm_loanbill_b_l.
        if (EmptyUtil.isEmpty(selectEntry) || FROM_ENTRY.equals(selectEntry)) {
            formId = "cim_invest_loanbill";
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(loanBill.getString("creditortype"))) {
                formId = "ifm_loanbill";
            }
        } else if (USE_ENTRY.equals(selectEntry)) {
            formId = "cfm_loanbill_b_l";
            if (LoanTypeEnum.isBond(loanBill.getString("loantype"))) {
                formId = "cfm_loanbill_bond";
            }
        }
        // The cast requires the list primary key to be a Long.
        this.buildAndShowForm(formId, (Long) selectedRowId);
    }

    /**
     * 展示 来源单据
     */
    private void showFromEntryBill(HyperLinkClickArgs args, Object selectedRowId, Object entryPrimaryId) {
        args.setCancel(true);

        DynamicObject loanBill = getLoanBill(selectedRowId);
        DynamicObjectCollection fromEntry = loanBill.getDynamicObjectCollection("unifyloanfrom_entry");

        // If no entry row matches the clicked key, the loop leaves id 0 and form cfm_loanbill, and
        // that pair is still passed on to be shown.
        Long loanBillId = 0L;
        String formId = "cfm_loanbill";
        for (int i = 0; i < fromEntry.size(); i++) {
            DynamicObject row = fromEntry.get(i);
            // equals compares key objects, so the clicked key and the entry key must have the same
            // boxed type to match.
            if (!row.getPkValue().equals(entryPrimaryId)) {
                continue;
            }

            loanBillId = row.getDynamicObject("e_loanbillid").getLong("id");
            String fromType = row.getString("e_fromtype");
            // From type bond opens cfm_loanbill_bond and cfm opens cfm_loanbill_b_l; any other
            // value keeps cfm_loanbill.
            if ("bond".equals(fromType)) {
                formId = "cfm_loanbill_bond";
            } else if ("cfm".equals(fromType)) {
                formId = "cfm_loanbill_b_l";
            }
            break;
        }

        this.buildAndShowForm(formId, loanBillId);
    }

    /**
     * 展示 使用单据
     */
    private void showUseEntryBill(HyperLinkClickArgs args, Object selectedRowId, Object entryPrimaryId) {
        args.setCancel(true);

        DynamicObject loanBill = getLoanBill(selectedRowId);
        DynamicObjectCollection useEntry = loanBill.getDynamicObjectCollection("unifyloanuse_entry");

        Long loanBillId = 0L;
        String formId = "cfm_loanbill";
        for (int i = 0; i < useEntry.size(); i++) {
            DynamicObject row = useEntry.get(i);
            if (!row.getPkValue().equals(entryPrimaryId)) {
                continue;
            }
            loanBillId = row.getDynamicObject("u_loanbillid").getLong("id");
            String useType = row.getString("u_usetype");
            // Use type enter opens cim_invest_loanbill and bank opens ifm_loanbill; any other
            // value keeps cfm_loanbill.
            if ("enter".equals(useType)) {
                formId = "cim_invest_loanbill";
            } else if ("bank".equals(useType)) {
                formId = "ifm_loanbill";
            }
            break;
        }
        this.buildAndShowForm(formId, loanBillId);
    }

    private DynamicObject getLoanBill(Object selectedRowId) {
        // Only the fields read by the three show methods are loaded: creditor and loan type, plus
        // the type and linked bill of each source and use entry row.
        return TmcDataServiceHelper.loadSingleFromCache("cfm_loanbill",
                "id,creditortype,loantype,"
                        + "unifyloanfrom_entry.e_fromtype,unifyloanfrom_entry.e_loanbillid,"
                        + "unifyloanuse_entry.u_usetype,unifyloanuse_entry.u_loanbillid",
                new QFilter[]{new QFilter("id", "=", selectedRowId)}
        );
    }

    private void buildAndShowForm(String formId, Long loanBillId) {
        BillShowParameter parameter = new BillShowParameter();
        // The target bill opens read-only in a new main tab, keeping the list page open behind it.
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId(formId);
        parameter.setPkId(loanBillId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }
}
