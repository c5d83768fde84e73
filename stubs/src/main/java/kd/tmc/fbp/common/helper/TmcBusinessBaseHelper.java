/*
 * Stand-in for the treasury base library's business base data helper. An organisation ("bos_org")
 * keeps its base currency in "basecurrency" (ref bd_currency) and its exchange rate table in
 * "exratetable" (ref bd_exratetable); both are looked up the parent chain. Rates come from the
 * host's base data service.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class TmcBusinessBaseHelper {
    private static final Map<String, String> LAYOUT_BILLS = Map.of(
            "cfm_loanbill_layout", "cfm_loanbill", "cfm_loancontractbi_layout", "cfm_loancontractbill",
            "cim_invest_loanbil_layout", "cim_invest_loanbill", "cim_invest_contrac_layout", "cim_invest_contract",
            "cim_invest_repaybi_layout", "cim_invest_repaybill", "cim_invest_interes_layout", "cim_invest_interestbill",
            "cim_invest_extendb_layout", "cim_invest_extendbill");

    /** The field of the organisation or, when empty, of its nearest parent that has it. */
    private static DynamicObject orgField(Long orgId, String field) {
        DynamicObject org = orgId == null ? null : BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        for (int i = 0; org != null && i < 100; i++, org = org.getDynamicObject("parent")) {
            if (org.getDynamicObject(field) != null) {
                return org.getDynamicObject(field);
            }
        }
        return null;
    }

    public static DynamicObject getBaseCurrency(Long orgId) {
        return orgField(orgId, "basecurrency");
    }

    /** Base currency of the organisation's company. */
    public static DynamicObject getCasBaseCurrency(Long orgId) {
        Map<String, Object> company = OrgUnitServiceHelper.getCompanyByOrg(orgId, true, true);
        return getBaseCurrency(company == null ? orgId : (Long) company.get("id"));
    }

    /** The exchange rate table of the organisation, else the first one stored, else 0. */
    public static Long getExchageTableId(Long orgId) {
        DynamicObject table = orgField(orgId, "exratetable");
        if (table != null) {
            return table.getLong("id");
        }
        DynamicObject[] tables = BusinessDataServiceHelper.load("bd_exratetable", "id", null, "id");
        return tables.length == 0 ? 0L : tables[0].getLong("id");
    }

    /** Rate from one currency to another on the date by the organisation's table; null when unknown. */
    public static BigDecimal getExchangeRate(Long sourceCurrencyId, Long targetCurrencyId, Long orgId, Date date) {
        return BaseDataServiceHelper.getExchangeRate(getExchageTableId(orgId), sourceCurrencyId, targetCurrencyId, date);
    }

    /** As getExchangeRate: null when no rate is known (its callers then ask for the rate to be kept). */
    public static BigDecimal getExchangeRateNew(Long sourceCurrencyId, Long targetCurrencyId, Long orgId, Date date) {
        return getExchangeRate(sourceCurrencyId, targetCurrencyId, orgId, date);
    }

    /** Rows tarcurrency, rate: the rate from each currency into the statement currency (null when unknown). */
    public static DataSet getExChangeDataSet(List<Long> currencyIds, Long statCurrencyId, Long orgId, Date date, boolean byOrgView) {
        DataSetBuilder builder = Algo.create("tmc.exrate").createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"tarcurrency", "rate"}, new DataType[]{DataType.LongType, DataType.BigDecimalType}));
        for (Long currencyId : currencyIds.stream().distinct().collect(Collectors.toList())) {
            builder.append(new Object[]{currencyId, getExchangeRate(currencyId, statCurrencyId, orgId, date)});
        }
        return builder.build();
    }

    /** The internal organisation a supplier or customer stands for ("internal_company"), or null. */
    public static DynamicObject getInternalOrg(DynamicObject bizPartner) {
        DynamicObject partner = BusinessDataServiceHelper.loadSingleFromCache(bizPartner.getPkValue(), bizPartner.getDataEntityType().getName());
        return partner == null ? null : partner.getDynamicObject("internal_company");
    }

    /** The bill entity behind a layout form id. */
    public static String getBillFormId(String formId) {
        return formId == null ? null : LAYOUT_BILLS.getOrDefault(formId, formId);
    }

    public static String idListToString(List<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
