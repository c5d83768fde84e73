/*
 * Stand-in for the host platform's operation service: the one path every operation takes (service
 * helpers, forms, the launcher). Running OPKEY on ENTITY over bills runs the op plugins registered
 * as "op ENTITY/OPKEY" (an operation that stores the bills first gives new bills their ids): onPreparePropertys, onAddValidators, the platform's status check and the
 * validators over all bills (a bill with an Error message stops there); for the bills left (new ones numbered)
 * beforeExecuteOperationTransaction; then in one transaction: the new status set on the bills,
 * beginOperationTransaction, the platform's own step, endOperationTransaction (an exception
 * restores the store and fires rollbackOperation); after commit afterExecuteOperationTransaction.
 * The platform's own step: save and the named saves (drawplansave ...) persist (stamping a new bill's
 * createtime and every saved bill's modifytime); submit, unsubmit,
 * audit, unaudit persist the new status; push persists the source bills (the rows its plugins marked as
 * pushed); delete and the named deletes (DELETES) remove; a push-and-save pushes
 * the bills to the target kind and saves the new bills through "save" (its result names the source
 * bills once their targets are saved, as its callers read it); any other operation changes nothing.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public final class OperationRunner {

    private static final Map<String, String> NAMES = Map.of("save", "保存", "submit", "提交", "unsubmit", "撤销",
            "audit", "审核", "unaudit", "反审核", "delete", "删除");
    /** Standard operations: the status a bill must have (empty: a new bill), and the status it gets. */
    private static final Map<String, String[]> STATUS = Map.of("submit", new String[] {"A", "B"},
            "unsubmit", new String[] {"B", "A"}, "audit", new String[] {"B", "C"}, "unaudit", new String[] {"C", "A"},
            "delete", new String[] {"A", null});
    /** Push-and-save operations: "OPKEY SOURCE" to the target entity whose bills are pushed and saved. */
    private static final Map<String, String> PUSH_TARGETS = new HashMap<>();
    /** Delete operations: "delete" and the named deletes the services run on stored bills; a form's other delete-named
        buttons (deleteentryloans, deletealler ...) remove no bill. */
    private static final java.util.Set<String> DELETES = java.util.Set.of("delete", "deleteinit", "deletedetail");
    private static int billNoSeq;

    static {
        String[][] kinds = {{"cfm_loancontractbill", "cfm_loancontract_bo", "ifm_loancontractbill", "cim_invest_contract"},
            {"cfm_loanbill", "cfm_loanbill_bond", "ifm_loanbill", "cim_invest_loanbill"},
            {"cfm_interestbill", "cfm_interestbill_bond", "ifm_interestbill", "cim_invest_interestbill"},
            {"cfm_repaymentbill", "cfm_repaymentbill_bond", "ifm_repaymentbill", "cim_invest_repaybill"},
            {"cfm_contractextendbill", "cfm_contractextend_bo", "ifm_contractextendbill", "cim_invest_extendbill"}};
        for (int i = 0; i < 4; i++) {
            PUSH_TARGETS.put("loanbillinitpushandsave " + kinds[0][i], kinds[1][i]);
            PUSH_TARGETS.put("extendinitpushandsave " + kinds[0][i], kinds[4][i]);
            PUSH_TARGETS.put("intersetinitpushandsave " + kinds[1][i], kinds[2][i]);
            PUSH_TARGETS.put("repaymentinitpushandsave " + kinds[1][i], kinds[3][i]);
        }
        for (int k = 1; k <= 3; k++) {
            PUSH_TARGETS.put("pushandsave2pay " + kinds[k][0], "cas_paybill");
            PUSH_TARGETS.put("pushandsave2pay " + kinds[k][1], "cas_paybill");
        }
        for (int i = 0; i < 2; i++) {
            PUSH_TARGETS.put("preinstinitpushandsave " + kinds[1][i], i == 0 ? "cfm_preinterestbill" : "cfm_preinterestbill_bond");
            PUSH_TARGETS.put("loanbillpushandsaverecbill " + kinds[1][i], "cas_recbill");
        }
        String[] sisters = {"", "_b_l", "_e_l", "_bond"};
        for (String s : sisters) {
            PUSH_TARGETS.put("pushbizdealbill cfm_loanbill" + s, "ifm_bizdealbill");
            PUSH_TARGETS.put("pushbizdealbill cfm_repaymentbill" + s, "ifm_bizdealbill");
            PUSH_TARGETS.put("push2rec cfm_repaymentbill" + s, "cas_recbill");
            PUSH_TARGETS.put("pushandsave2pay cfm_loanbill" + s, "cas_paybill");
            PUSH_TARGETS.put("pushandsave2pay cfm_repaymentbill" + s, "cas_paybill");
        }
        for (String s : new String[] {"", "_bond"}) {
            PUSH_TARGETS.put("pushbizdealbill cfm_interestbill" + s, "ifm_bizdealbill");
            PUSH_TARGETS.put("push2rec cfm_interestbill" + s, "cas_recbill");
        }
        PUSH_TARGETS.put("pushbizdealbill cfm_apply_loanbill", "ifm_bizdealbill");
        PUSH_TARGETS.put("pushbizdealbill cfm_loan_apply", "ifm_bizdealbill");
        PUSH_TARGETS.put("push2bankinstbill cfm_loanbill", "cfm_preinterestbill");
        PUSH_TARGETS.put("push2orginstbill cfm_loanbill", "cfm_preinterestbill");
        PUSH_TARGETS.put("push2bankinstbill cfm_loanbill_b_l", "cfm_preinterestbill");
        PUSH_TARGETS.put("push2orginstbill cfm_loanbill_e_l", "cfm_preinterestbill");
        PUSH_TARGETS.put("preinstinitpushandsave cfm_loanbill_b_l", "cfm_preinterestbill");
        PUSH_TARGETS.put("preinstinitpushandsave cfm_loanbill_e_l", "cfm_preinterestbill");
        PUSH_TARGETS.put("intersetinitpushandsave cfm_loanbill_b_l", "cfm_interestbill");
        PUSH_TARGETS.put("intersetinitpushandsave cfm_loanbill_e_l", "cfm_interestbill");
        PUSH_TARGETS.put("repaymentinitpushandsave cfm_loanbill_b_l", "cfm_repaymentbill");
        PUSH_TARGETS.put("repaymentinitpushandsave cfm_loanbill_e_l", "cfm_repaymentbill");
        PUSH_TARGETS.put("loanbillpushandsaverecbill cfm_loanbill_b_l", "cas_recbill");
        PUSH_TARGETS.put("loanbillpushandsaverecbill cfm_loanbill_e_l", "cas_recbill");
        PUSH_TARGETS.put("push2bondinstbill cfm_loanbill_bond", "cfm_preinterestbill_bond");
        PUSH_TARGETS.put("bankinterestpushandsave cfm_loanbill", "cfm_interestbill");
        PUSH_TARGETS.put("orginterestpushandsave cfm_loanbill", "cfm_interestbill");
        PUSH_TARGETS.put("bondinterestpushandsave cfm_loanbill_bond", "cfm_interestbill_bond");
        PUSH_TARGETS.put("pushandsave cfm_contract_apply", "ifm_bizdealbill");
        PUSH_TARGETS.put("pushbizdealbill cfm_contractextendbill", "ifm_bizdealbill");
        PUSH_TARGETS.put("pushbizdealbill cfm_contractextend_bo", "ifm_bizdealbill");
    }

    private OperationRunner() {
    }

    public static String operationName(String opKey) {
        return NAMES.getOrDefault(opKey, opKey);
    }

    /** Runs the operation over bills (DynamicObject) or bill ids (loaded from the store). Never throws. */
    public static OperationResult run(String opKey, String entity, Object[] billsOrIds, OperateOption option) {
        OperationResult result = new OperationResult();
        result.setSponsor(RequestContext.get().getUserId());
        OperateOption opt = option == null ? OperateOption.create() : option;
        List<ExtendedDataEntity> all = new ArrayList<>();
        for (Object o : billsOrIds == null ? new Object[0] : billsOrIds) {
            DynamicObject bill = o instanceof DynamicObject ? (DynamicObject) o : Store.loadSingle(entity, o);
            if (bill == null) {
                error(result, o, "No bill " + o + " of " + entity + ".");
            } else {
                all.add(new ExtendedDataEntity(bill));
            }
        }
        try {
            runPlugins(opKey, entity, opt, result, all);
        } catch (RuntimeException e) {
            if (Boolean.getBoolean("kd.host.trace")) {
                e.printStackTrace();
            }
            error(result, null, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return result;
    }

    private static void runPlugins(String opKey, String entity, OperateOption opt, OperationResult result,
            List<ExtendedDataEntity> all) {
        String name = operationName(opKey);
        if (stores(opKey)) {
            all.forEach(row -> Store.giveIds(row.getDataEntity()));
        }
        List<AbstractOperationServicePlugIn> plugins = PluginRegistry.instances("op", entity + "/" + opKey);
        for (AbstractOperationServicePlugIn p : plugins) {
            p.initialize(opKey, opt, result);
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs add = new AddValidatorsEventArgs();
        add.addValidator(new StatusCheck());
        plugins.forEach(p -> p.onAddValidators(add));

        ExtendedDataEntity[] rows = all.toArray(new ExtendedDataEntity[0]);
        List<AbstractValidator> validators = add.getValidators();
        for (AbstractValidator v : validators) {
            v.initialize(opKey, name, opt, rows);
            v.validate();
            ValidateResult vr = v.getValidateResult();
            if (!vr.getAllErrorInfo().isEmpty()) {
                result.getValidateResult().getValidateErrors().add(vr);
            }
        }
        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (ExtendedDataEntity row : all) {
            if (validators.stream().noneMatch(v -> v.hasError(row))) {
                valid.add(row);
            }
        }
        if (valid.size() < all.size() || !result.getAllErrorInfo().isEmpty()) {
            result.setSuccess(false);
        }
        if (valid.isEmpty()) {
            return;
        }
        if (stores(opKey)) {
            // As its id, a new bill's number (its code rule) is there before the operation's own events and services.
            valid.forEach(row -> giveNumber(entity, row.getDataEntity()));
        }

        BeforeOperationArgs before = new BeforeOperationArgs(valid);
        plugins.forEach(p -> p.beforeExecuteOperationTransaction(before));
        DynamicObject[] bills = before.getDataEntities();
        Object snapshot = Store.snapshot();
        boolean done;
        try {
            setStatus(opKey, bills);
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(bills);
            plugins.forEach(p -> p.beginOperationTransaction(begin));
            platformStep(opKey, entity, bills);
            savePanelAttachments(opt, bills);
            String target = PUSH_TARGETS.get(opKey + " " + entity);
            done = target == null || pushAndSave(entity, target, bills, opt, result);
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(bills);
            plugins.forEach(p -> p.endOperationTransaction(end));
        } catch (RuntimeException e) {
            Store.restore(snapshot);
            RollbackOperationArgs rollback = new RollbackOperationArgs(bills);
            plugins.forEach(p -> p.rollbackOperation(rollback));
            throw e;
        }
        for (DynamicObject bill : done ? bills : new DynamicObject[0]) {
            result.getSuccessPkIds().add(bill.getPkValue());
            result.getBillNos().put(bill.getPkValue(), bill.getString("billno"));
        }
        AfterOperationArgs after = new AfterOperationArgs(bills);
        plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
    }

    /** The platform's status change, made on the bills before the transaction's events see them. */
    private static void setStatus(String opKey, DynamicObject[] bills) {
        String[] status = STATUS.get(opKey);
        for (DynamicObject bill : bills) {
            String field = statusField(bill);
            if (status != null && status[1] != null) {
                bill.set(field, status[1]);
                // a bill's audit stamps its auditor and audit date; unaudit clears them
                if ("billstatus".equals(field) && (opKey.equals("audit") || opKey.equals("unaudit"))) {
                    bill.set("auditor", opKey.equals("audit") ? RequestContext.get().getCurrUserId() : null);
                    bill.set("auditdate", opKey.equals("audit") ? new java.util.Date() : null);
                }
            } else if (isSave(opKey) && isEmpty(bill.getString(field))) {
                bill.set(field, "A");
            }
        }
    }

    /** The platform's own step: save, status and push operations persist the bills, deletes remove them. */
    private static void platformStep(String opKey, String entity, DynamicObject[] bills) {
        if (DELETES.contains(opKey)) {
            for (DynamicObject bill : bills) {
                Store.deleteIds(entity, bill.getPkValue());
            }
            return;
        }
        if (!STATUS.containsKey(opKey) && !isSave(opKey) && !"push".equals(opKey)) {
            return;
        }
        for (DynamicObject bill : bills) {
            giveNumber(entity, bill);
            if (isSave(opKey)) { // the platform's create and modify stamps of a saved bill
                boolean isNew = !Store.existsId(entity, bill.getPkValue());
                if (bill.get("createtime") == null && isNew) {
                    bill.set("createtime", new java.util.Date());
                }
                if (bill.get("creator") == null && isNew) { // a new bill's creator: the current user
                    bill.set("creator", RequestContext.get().getCurrUserId());
                }
                bill.set("modifytime", new java.util.Date());
            }
        }
        Store.save(bills);
    }

    private static void giveNumber(String entity, DynamicObject bill) {
        if (isEmpty(bill.getString("billno")) && "billstatus".equals(statusField(bill))) {
            bill.set("billno", entity.toUpperCase() + "-" + String.format("%05d", ++billNoSeq));
        }
    }

    /** Pushes the bills to the target entity and saves the new bills through "save"; true when they are saved. */
    private static boolean pushAndSave(String entity, String target, DynamicObject[] bills, OperateOption opt,
            OperationResult result) {
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(entity);
        args.setTargetEntityNumber(target);
        for (DynamicObject bill : bills) {
            args.getSelectedRows().add(new ListSelectedRow(bill.getPkValue()));
        }
        ConvertOperationResult pushed = ConvertServiceHelper.push(args, opt);
        pushed.getMessages().forEach(m -> error(result, null, m));
        List<DynamicObject> targets = new ArrayList<>();
        pushed.getCachePageIds().forEach(id -> targets.add(pushed.getTarget(id)));
        OperationResult saved = run("save", target, targets.toArray(), opt);
        saved.getAllErrorInfo().forEach(result::addErrorInfo);
        result.getValidateResult().getValidateErrors().addAll(saved.getValidateResult().getValidateErrors());
        result.setSuccess(result.isSuccess() && saved.isSuccess());
        return saved.isSuccess() && !targets.isEmpty();
    }

    /** Save operations: "save" and the named saves of a bill (drawplansave, unifyloanreturn_save ...), not push-and-save. */
    private static boolean isSave(String opKey) {
        return opKey.endsWith("save") && !opKey.contains("push");
    }

    /** A save or a status operation other than a delete: it stores the bills, which carry their id and number before it. */
    private static boolean stores(String opKey) {
        return isSave(opKey) || STATUS.containsKey(opKey) && !opKey.startsWith("delete");
    }

    /** Bills keep their status in "billstatus", base data in "status". */
    /** Files of a form's attachment panel handed to the operation (variable "AttachmentPanel": FormId, PkId (else the bill's id),
        AttachmentInfo = panel key -> files) are stored as "bos_attachment" objects of the bill. */
    @SuppressWarnings("unchecked")
    private static void savePanelAttachments(OperateOption opt, DynamicObject[] bills) {
        String json = opt.getVariableValue("AttachmentPanel", null);
        if (json == null || bills.length == 0) {
            return;
        }
        Map<String, Object> panel = com.alibaba.fastjson.JSON.parseObject(json);
        Map<String, Object> info = (Map<String, Object>) panel.get("AttachmentInfo");
        List<DynamicObject> rows = new ArrayList<>();
        for (Map.Entry<String, Object> files : info.entrySet()) {
            for (Object f : (List<Object>) files.getValue()) {
                Map<String, Object> file = (Map<String, Object>) f;
                DynamicObject a = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType("bos_attachment"));
                a.set("FBillType", panel.get("FormId"));
                a.set("FInterID", String.valueOf(panel.containsKey("PkId") ? panel.get("PkId") : bills[0].getPkValue()));
                a.set("FAttachmentPanel", files.getKey());
                a.set("name", file.get("name"));
                a.set("url", file.get("url"));
                a.set("createtime", new java.util.Date(((Number) file.get("createdate")).longValue()));
                a.set("creator", RequestContext.get().getCurrUserId());
                rows.add(a);
            }
        }
        Store.save(rows.toArray(new DynamicObject[0]));
    }

    private static String statusField(DynamicObject bill) {
        return isEmpty(bill.getString("billstatus")) && !isEmpty(bill.getString("status")) ? "status" : "billstatus";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void error(OperationResult result, Object pk, String message) {
        result.setSuccess(false);
        result.addErrorInfo(new OperateErrorInfo(pk, message, ErrorLevel.Error));
    }

    /** The platform's own check of a standard operation: the bill must have the status it starts from. */
    private static final class StatusCheck extends AbstractValidator {
        @Override
        public void validate() {
            String[] status = STATUS.get(getOperateKey());
            if (status == null) {
                return;
            }
            for (ExtendedDataEntity row : getDataEntities()) {
                String now = row.getDataEntity().getString(statusField(row.getDataEntity()));
                boolean fresh = isEmpty(now) && status[0].equals("A");
                if (!fresh && !status[0].equals(now)) {
                    addErrorMessage(row, String.format("Status %s: %s needs a bill in status %s.",
                            isEmpty(now) ? "(new)" : now, getOperationName(), status[0]));
                }
            }
        }
    }
}
