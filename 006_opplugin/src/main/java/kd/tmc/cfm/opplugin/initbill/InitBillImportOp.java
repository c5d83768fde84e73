/*
 * Runs before each imported row is saved and resolves the creditor name in the row into a
 * base-data id. For cfm_initbill rows, the creditor type picks the lookup table: bd_finorginfo,
 * bos_org or bd_bizpartner. The name is then matched exactly, and the found id, or 0, is written
 * to the row's creditor field. A row with no match is rejected unless its type is OTHER. Every
 * row, whatever its form, is marked with isimport true. The after-import hook does nothing.
 */
package kd.tmc.cfm.opplugin.initbill;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.opplugin.sysimport.AbstractTmcBatchImportPlugin;

public class InitBillImportOp extends AbstractTmcBatchImportPlugin {

    @Override
    protected void beforeImportOp(Map<String, Object> rowdata, Map<String, Object> options) throws ParseException {
        // Only this form gets the creditor lookup. Rows of any other form skip straight to the
        // isimport flag.
        if ("cfm_initbill".equals(getBillFormId())) {
            String creditortype = (String) rowdata.get("creditortype");
            final String textCreditor = (String) rowdata.get("textcreditor");
            // The match is by exact name equality on the text the user typed, so a name with a
            // spelling difference finds nothing.
            QFilter creditorQF = new QFilter("name", "=", textCreditor);
            DynamicObject refObj = null;
            // The default stays 0 when the type is OTHER and nothing is found, so such rows are
            // saved with creditor 0.
            Long creditor = 0L;
            // Bank, financial institution and settlement centre creditors are all looked up in the
            // same financial-institution table.
            if (CreditorTypeEnum.BANK.getValue().equals(creditortype)
                    || CreditorTypeEnum.FINORG.getValue().equals(creditortype)
                    || CreditorTypeEnum.SETTLECENTER.getValue().equals(creditortype)) {
                refObj = TmcDataServiceHelper.loadSingleFromCache("bd_finorginfo", creditorQF.toArray());
            } else if (CreditorTypeEnum.INNERUNIT.getValue().equals(creditortype)) {
                // Inner units must also be organisations flagged fisbankroll, so an organisation
                // with the right name but without that flag is not found.
                creditorQF.and("fisbankroll", "=", true);
                refObj = TmcDataServiceHelper.loadSingleFromCache("bos_org", creditorQF.toArray());
            } else if (CreditorTypeEnum.CUSTOM.getValue().equals(creditortype)) {
                refObj = TmcDataServiceHelper.loadSingleFromCache("bd_bizpartner", creditorQF.toArray());
            }
            // refObj is also null when the type matches none of the branches, including a null
            // type. Such rows fail here unless the type equals OTHER's value.
            if (refObj == null) {
                if (!CreditorTypeEnum.OTHER.getValue().equals(creditortype)) {
                    // The message names the creditor text so the user can find the bad row.
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("找不到匹配债权人%s的基础资料数据。", "InitBillImportOp_01", "tmc-cfm-opplugin", new Object[0]),
                            textCreditor));
                }
            } else {
                creditor = refObj.getLong("id");
            }
            rowdata.put("creditor", creditor);
        }
        // The flag is set on every row, including those of other forms.
        rowdata.put("isimport", Boolean.TRUE);
    }

    /**
     * Nothing is done after the batch.
     */
    @Override
    protected void afterImportOp(List<Map<String, Object>> rowdatas) {
    }

}
