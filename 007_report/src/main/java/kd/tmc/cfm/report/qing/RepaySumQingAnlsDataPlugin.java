/*
 * Supplies an analysis view of repayment totals, with column layout and rows both taken from the
 * parent report page. getColumnItems reads the serialized report query from the form's custom
 * parameters and uses its statdim value to pick the first column. getData pages through the result
 * the parent report cached under "reportlistap" and turns each cached row into an array in that
 * column order. getDataSet hands back the same cached result, or an empty set when nothing is
 * cached.
 */
package kd.tmc.cfm.report.qing;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.form.FormShowParameter;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.qing.data.AbstractQingAnlsDataPlugin;

public class RepaySumQingAnlsDataPlugin extends AbstractQingAnlsDataPlugin implements IQingDataProvider {
    @Override
    protected List<Object[]> getColumnItems() {
        List<Object[]> field = new LinkedList<Object[]>();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String queryparam = (String) formShowParameter.getCustomParam("queryparam");
        // The custom parameter "queryparam" must hold a Base64-serialized ReportQueryParam set by
        // the page that opened this view.
        ReportQueryParam param = (ReportQueryParam) SerializationUtils.deSerializeFromBase64(queryparam);
        Map<String, Object> paramMap = ReportCommonHelper.transQueryParam(param);
        String statdim = (String)paramMap.get("statdim");
        // Calling equals on the literal keeps a missing statdim from throwing, so any value other
        // than "finprocreditorcny", null included, leads with the company column.
        if("finprocreditorcny".equals(statdim)){
            field.add(new Object[]{"finproduct", ResManager.loadKDString("债券类型", "RepaySumQingAnlsDataPlugin_3", "tmc-cfm-report"), QingFieldType.String.toNumber(),
                    Boolean.valueOf(false)});
        }else{
            field.add(new Object[]{"company", ResManager.loadKDString("借款人", "RepaySumQingAnlsDataPlugin_1", "tmc-cfm-report"), QingFieldType.String.toNumber(),
                    Boolean.valueOf(false)});
        }
        field.add(new Object[]{"creditorname", ResManager.loadKDString("债权人", "RepaySumQingAnlsDataPlugin_2", "tmc-cfm-report"), QingFieldType.String.toNumber(),
                Boolean.valueOf(false)});
        field.add(new Object[]{"currency", ResManager.loadKDString("还款币种", "RepaySumQingAnlsDataPlugin_4", "tmc-cfm-report"), QingFieldType.String.toNumber(),
                Boolean.valueOf(false)});
        // Both amount columns are declared as String, so the date conversion in getData never
        // applies to them.
        field.add(new Object[]{"amount", ResManager.loadKDString("付款金额原币", "RepaySumQingAnlsDataPlugin_5", "tmc-cfm-report"), QingFieldType.String.toNumber(),
                Boolean.valueOf(false)});
        field.add(new Object[]{"examount", ResManager.loadKDString("付款金额折算", "RepaySumQingAnlsDataPlugin_6", "tmc-cfm-report"), QingFieldType.String.toNumber(),
                Boolean.valueOf(false)});

        return field;
    }

    @Override
    protected DataSet getDataSet(Map<String, Object> map) {
        String rptPageId = getView().getFormShowParameter().getParentPageId();
        ReportTaskResult reportTaskResult = ReportCacheManager.getInstance().getCache().getReportTaskResult(rptPageId, "reportlistap");
        if (reportTaskResult != null) {
            // The parent report's cached result is reused instead of running the query again.
            return	Algo.getCacheDataSet(reportTaskResult.getResultId()).toDataSet(Algo.create("myalgo"),false);
        }
        // With no cached result, callers still get a DataSet: an empty one with a single string
        // column, orgname.
        RowMeta rowMeta = new RowMeta(new String[]{"orgname"}, new DataType[]{DataType.StringType});
        return Algo.create("cfm_repaymentwarnsqing").createDataSetBuilder(rowMeta).build();
    }

    /**
     * Uses the same cache lookup as getDataSet but returns the cached set itself, so getData can
     * count its rows and read a page of them.
     */
    private CachedDataSet getCachedDataSet() {
        String pPageId = getView().getFormShowParameter().getParentPageId();
        // Returns null when the parent report has no task result cached under "reportlistap".
        ReportTaskResult reportTaskResult = ReportCacheManager.getInstance().getCache().getReportTaskResult(pPageId, "reportlistap");
        CachedDataSet cacheDataSet = reportTaskResult == null ? null : Algo.getCacheDataSet(reportTaskResult.getResultId());
        return cacheDataSet;
    }

    @Override
    public QingData getData(String qingPageId, int start, int limit) {
        QingData qingData = new QingData();
        qingData.setDataindex(createDataIndex());

        List<Object[]> data = new LinkedList<Object[]>();
        CachedDataSet cacheDataSet = getCachedDataSet();
        int rowCount = cacheDataSet == null ? 0 : cacheDataSet.getRowCount();
        List<Row> list = null;
        // start is 1-based, so getList gets start - 1. With start 1 and limit 50, rows 0 to 49 are
        // read. A start past rowCount gives an empty page, while start equal to rowCount still
        // reads the last row.
        if (cacheDataSet == null || start > rowCount) {
            list = new ArrayList<Row>(0);
        } else {
            list = cacheDataSet.getList(start - 1, limit);
        }

        if (!EmptyUtil.isEmpty(list)) {
            for (Iterator<Row> it = list.iterator(); it.hasNext(); ) {
                Row rs = it.next();
                // The column list is built again for each row, so every row array stays aligned
                // with the current column order.
                List columns = getColumnItems();
                Object[] row = new Object[columns.size()];
                for (int index = 0; index < columns.size(); ++index) {
                    Object[] column = (Object[]) columns.get(index);
                    String field = (String) column[0];
                    Object value = rs.get(field);

                    // Dates become epoch milliseconds. None of the columns declared above has Date
                    // type, so this applies only to a Date column added later.
                    if ((value != null) && (QingFieldType.Date.toNumber() == ((Integer) column[2]).intValue())) {
                        Date date = (Date) rs.get(field);
                        value = Long.valueOf(date.getTime());
                    }

                    // Conversion runs first, so translateCellDisplay receives the millisecond
                    // value for date columns.
                    value = translateCellDisplay(field, value, rs);
                    row[index] = value;
                }

                data.add(row);
            }
        }

        // When no cache exists, the rows are an empty list, so callers still get a QingData object
        // rather than null.
        qingData.setRows(data);
        return qingData;
    }
}
