package kd.tmc.cfm.formplugin.home;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
* 首页设置标识
**/
public class HomeSetPlugin extends AbstractFormPlugin implements BeforeF7SelectListener{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit banktype = this.getView().getControl("bank");
        banktype.addBeforeF7SelectListener(this);
    }

    /**
     * Other properties pass through unchanged; only the bank F7 gets the category filter.
     */
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String propName = event.getProperty().getName();
        if ("bank".equals(propName)){
            Date now = new Date();
            // One filter is shared by all three queries, so each entity must have the auto,
            // creditortype and createtime fields.
            QFilter qFilter = new QFilter("auto", "=", true);
            qFilter.and("creditortype", "=", "bank");
            qFilter.and("createtime", "<=", now);
            qFilter.and("createtime", ">=", DateUtils.getFirstDayOfMonth(now));
            DataSet repayDataSet =  QueryServiceHelper.queryDataSet("cfm_repaymentbill", "cfm_repaymentbill", "id,creditor", qFilter.toArray(), null);
            DataSet interestDataSet =  QueryServiceHelper.queryDataSet("cfm_interestbill", "cfm_interestbill", "id,creditor", qFilter.toArray(), null);
            DataSet preinterestDataSet =  QueryServiceHelper.queryDataSet("cfm_preinterestbill", "cfm_preinterestbill", "id,creditor", qFilter.toArray(), null);

            // The three result sets are merged so creditors are collected from all bill types in
            // one pass; the HashSet removes repeated creditors.
            DataSet dataSet = repayDataSet.union(new DataSet[]{interestDataSet,preinterestDataSet});


            Set<Long> finorgSet = new HashSet<>(10);   // 此处存放的是金融机构
            // Closing in finally releases the data set even when reading a row throws.
            try {
                dataSet.forEach(row -> {
                    finorgSet.add(row.getLong("creditor"));
                });
            } finally {
                dataSet.close();
            }
            // The institutions are loaded through the cache only to read their bank category.
            Map<Object, DynamicObject>  finorginfo= TmcDataServiceHelper.loadFromCache("bd_finorginfo", "id,bank_cate", new QFilter[]{new QFilter("id", "in", finorgSet)});

            Set<Long> bankTypeSet = new HashSet<>(10);   // 此处存放的是类型
            for(Map.Entry<Object, DynamicObject> finorginfoEntry : finorginfo.entrySet()){
                // Each institution contributes its bank_cate id, so several institutions of one
                // category yield a single entry.
                bankTypeSet.add(finorginfoEntry.getValue().getDynamicObject("bank_cate").getLong("id"));
            }
            ListShowParameter sp = (ListShowParameter) event.getFormShowParameter();
            sp.getListFilterParameter().getQFilters().add(new QFilter("id", "in",bankTypeSet));
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        if ("save".equals(operate.getOperateKey())) {
            DynamicObjectCollection bankType = (DynamicObjectCollection) this.getModel().getValue("bank");
            // Ten or more selections show the tip and cancel the save, while exactly nine pass.
            if (bankType.size() > 9) {
                this.getView().showTipNotification(ResManager.loadKDString("最多选择9种银行类别，请重新选择。","HomeSetPlugin_0","tmc-cfm-formplugin",new Object[0]));
                args.setCancel(true);
            }
        }

    }
}
