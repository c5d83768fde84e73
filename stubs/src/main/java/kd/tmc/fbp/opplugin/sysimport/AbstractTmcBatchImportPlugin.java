/*
 * Stand-in for the treasury base library's batch import plugin: before the imported rows become
 * bills, beforeImportOp may change each row (a map of field values); a row it refuses (throws) is
 * left out; afterImportOp sees the rows kept. The host's "import" verb hands the rows of a data file
 * to the plugins registered as "op ENTITY/import" and then saves the bills through the operation path.
 */
package kd.tmc.fbp.opplugin.sysimport;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class AbstractTmcBatchImportPlugin extends AbstractOperationServicePlugIn {

    private String billFormId;

    protected abstract void beforeImportOp(Map<String, Object> rowdata, Map<String, Object> options) throws ParseException;

    protected abstract void afterImportOp(List<Map<String, Object>> rowdatas);

    public String getBillFormId() {
        return billFormId;
    }

    /** Called by the host: prepares the rows for billFormId, removes the refused ones and returns why they were refused. */
    public List<String> importRows(String billFormId, List<Map<String, Object>> rows) {
        this.billFormId = billFormId;
        Map<String, Object> options = new HashMap<>();
        List<String> errors = new ArrayList<>();
        for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext();) {
            Map<String, Object> row = it.next();
            try {
                beforeImportOp(row, options);
            } catch (ParseException | RuntimeException e) {
                errors.add(e.getMessage());
                it.remove();
            }
        }
        afterImportOp(rows);
        return errors;
    }
}
