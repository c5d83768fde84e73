/* Stand-in for the host platform's form view: one open form page with its plugins, data model,
   controls, page cache, messages, confirm boxes and shown (child) forms. Opening fires the events in
   the platform's order; every message and shown form is printed to SCREEN (when set) and kept. */
package kd.bos.mvc.form;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.PluginRegistry;
import kd.bos.mvc.bill.BillModel;

public class FormView implements IFormView, AbstractFormDataModel.Listener {

    /** Where messages and shown forms are printed; null prints nothing. */
    public static PrintStream screen;

    private static final Map<String, FormView> PAGES = new LinkedHashMap<>();
    private static int pageSeq;

    protected final FormShowParameter parameter;
    protected final String pageId;
    protected final FormView parent;
    protected AbstractFormDataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    /** Fore-colours (metadata "fc") given to controls through updateControlMetadata. */
    private final Map<String, Object> foreColors = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private String title;
    private ConfirmCallBackListener pendingConfirm;
    private String pendingCustomValue;
    private Object returnData;
    private boolean closed;
    private boolean opened;
    private DynamicObject presetData;
    private List<FilterColumn> filterColumns = new ArrayList<>();

    public FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        this.pageId = "page" + (++pageSeq);
        parameter.setPageId(pageId);
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
            parameter.setParentFormId(parent.getFormId());
            if (parameter.getAppId() == null) {
                parameter.setAppId(parent.getFormShowParameter().getAppId());
            }
            // a shown form's parameters travel as JSON: a map or list parameter arrives as a JSON object or array
            // (a date in it as its text, yyyy-MM-dd HH:mm:ss)
            for (Map.Entry<String, Object> e : parameter.getCustomParams().entrySet()) {
                if (e.getValue() instanceof Map && !(e.getValue() instanceof com.alibaba.fastjson.JSONObject)
                        || e.getValue() instanceof List && !(e.getValue() instanceof com.alibaba.fastjson.JSONArray)) {
                    e.setValue(com.alibaba.fastjson.JSON.parse(kd.bos.dataentity.serialization.SerializationUtils.toJsonString(datesAsText(e.getValue()))));
                }
            }
        }
        PAGES.put(pageId, this);
    }

    private static Object datesAsText(Object v) {
        if (v instanceof java.util.Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) v);
        } else if (v instanceof Map) {
            Map<Object, Object> map = new java.util.LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> map.put(k, datesAsText(x)));
            return map;
        }
        return v;
    }

    /** The plugin kind and key this view's plugins are registered under. */
    protected String pluginKind() {
        return "form";
    }

    protected String pluginKey() {
        return parameter.getFormId();
    }

    protected AbstractFormDataModel createModel() {
        return new BillModel(billEntityId());
    }

    /** Opens the form: plugins, preOpenForm, initialize, registerListener, data, bind. False when a plugin refused. */
    public boolean open() {
        if (parameter instanceof kd.bos.bill.BillShowParameter && ((kd.bos.bill.BillShowParameter) parameter).getBillStatus() == null) {
            ((kd.bos.bill.BillShowParameter) parameter).setBillStatus(kd.bos.bill.BillOperationStatus.valueOf(
                    (pkId() == null ? kd.bos.bill.OperationStatus.ADDNEW : parameter.getStatus()).name()));
            // a stored bill opens in the status of its billstatus: submitted (B) or audited (C)
            DynamicObject stored = pkId() == null ? null : kd.bos.host.Store.loadSingle(billEntityId(), pkId());
            String billStatus = stored == null ? "" : stored.getString("billstatus");
            if ("B".equals(billStatus) || "C".equals(billStatus)) {
                ((kd.bos.bill.BillShowParameter) parameter).setBillStatus("B".equals(billStatus)
                        ? kd.bos.bill.BillOperationStatus.SUBMIT : kd.bos.bill.BillOperationStatus.AUDIT);
            }
        }
        for (Object p : PluginRegistry.instances(pluginKind(), pluginKey())) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) p;
            plugin.setView(this);
            plugins.add(plugin);
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter, parameter);
        for (AbstractFormPlugin p : plugins()) {
            p.preOpenForm(pre);
        }
        if (pre.isCancel()) {
            message("error", pre.getCancelMessage() == null ? "form not opened" : pre.getCancelMessage());
            closed = true;
            PAGES.remove(pageId);
            return false;
        }
        model = createModel();
        model.setListener(this);
        for (AbstractFormPlugin p : plugins()) {
            p.initialize();
        }
        for (AbstractFormPlugin p : plugins()) {
            p.registerListener(new EventObject(this));
        }
        loadData();
        bindData();
        if (!(this instanceof kd.bos.mvc.list.ListView)) {
            filterColumns = filterColumns();
            FilterContainerInitEvent init = new FilterContainerInitEvent(this, filterColumns);
            each(p -> p.filterContainerInit(init));
        }
        model.setDataChanged(false);
        opened = true;
        return true;
    }

    /** New data (afterCreateNewData) or the stored bill (afterLoadData). */
    protected void loadData() {
        Object pk = pkId();
        if (presetData == null && parameter.getCustomParams().get("botp_target") instanceof DynamicObject) {
            // A bill pushed and shown by the base library's push helper opens on its converted data.
            presetData = (DynamicObject) parameter.getCustomParams().get("botp_target");
        }
        if (presetData != null) {
            model.beginInit();
            model.createNewData(presetData);
            model.endInit();
        } else if (pk == null) {
            model.createNewData();
            for (AbstractFormPlugin p : plugins()) {
                p.afterCreateNewData(new EventObject(model));
            }
        } else {
            DynamicObject bill = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(pk, billEntityId());
            if (bill == null) {
                throw new IllegalArgumentException("no " + billEntityId() + " with id " + pk);
            }
            model.beginInit();
            model.createNewData(bill);
            model.endInit();
            for (AbstractFormPlugin p : plugins()) {
                p.afterLoadData(new EventObject(model));
            }
        }
    }

    protected Object pkId() {
        return parameter instanceof kd.bos.bill.BillShowParameter ? ((kd.bos.bill.BillShowParameter) parameter).getPkId() : null;
    }

    protected void bindData() {
        for (AbstractFormPlugin p : plugins()) {
            p.beforeBindData(new EventObject(this));
        }
        for (AbstractFormPlugin p : plugins()) {
            p.afterBindData(new EventObject(this));
        }
    }

    /** A new request of the client: the platform builds the controls anew for it, so every plugin registers its listeners again, over the data of the form as it is now. */
    public void newRequest() {
        controls.values().forEach(Control::clearListeners);
        each(p -> p.registerListener(new EventObject(this)));
    }

    /** A business exception thrown out of a request (a plugin event): the platform shows its message on the form as an error. */
    public void bizError(kd.bos.exception.KDBizException e) {
        message("error", e.getMessage());
    }

    /** The plugins (a copy, so that events may change the list). */
    public List<AbstractFormPlugin> plugins() {
        return new ArrayList<>(plugins);
    }

    public void each(Consumer<AbstractFormPlugin> event) {
        plugins().forEach(event);
    }

    // ---- model events ----

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        each(p -> p.propertyChanged(e));
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        each(p -> p.afterAddRow(e));
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        each(p -> p.beforeDeleteRow(e));
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        each(p -> p.afterDeleteRow(e));
    }

    @Override
    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
        each(p -> p.afterDeleteEntry(e));
    }

    // ---- identity ----

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getFormId() {
        return parameter.getFormId();
    }

    @Override
    public String getEntityId() {
        return entityOf(parameter.getFormId());
    }

    /** The bill entity the view works on: the form's entity (a list: its bill's, while its own entity is the list form). */
    public String billEntityId() {
        return getEntityId();
    }

    /** The entity of a form: a layout form's entity from an "entity FORM ENTITY" line of kd-plugins.txt, else the form's own key. */
    public static String entityOf(String formId) {
        java.util.List<String> e = PluginRegistry.classes("entity", formId);
        return e.isEmpty() ? formId : e.get(0);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- controls ----

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (key == null) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, k -> {
            Control c = Controls.create(this, k);
            c.setKey(k);
            c.setView(this);
            return c;
        });
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "[" + rowIndex + "]", enable);
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    /** Controls set hidden or disabled, as "key" lists (for printing). */
    public Map<String, Boolean> visibles() {
        return visible;
    }

    public Map<String, Boolean> enables() {
        return enabled;
    }

    public Map<String, Object> foreColors() {
        return foreColors;
    }

    @Override
    public void updateView() {
        // the screen shows the model's values directly: nothing to refresh
    }

    @Override
    public void updateView(String key) {
        // as updateView()
    }

    @Override
    public void updateView(String key, int rowIndex) {
        // as updateView()
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        if (metadata.get("fc") != null) {
            foreColors.put(key, metadata.get("fc"));
        }
        Object caption = metadata.get("caption");
        if (caption != null) {
            getControl(key).setCaption(String.valueOf(caption instanceof Map ? ((Map<?, ?>) caption).values().iterator().next() : caption));
        }
    }

    @Override
    public void setFormTitle(LocaleString title) {
        this.title = title == null ? null : title.toString();
    }

    public String getTitle() {
        return title;
    }

    // ---- messages ----

    public List<String> messages() {
        return messages;
    }

    protected void message(String kind, String text) {
        String line = "[" + kind + "] " + text;
        messages.add(line);
        if (screen != null) {
            screen.println("  " + line);
        }
    }

    @Override
    public void showMessage(String message) {
        message("message", message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        // The message type is ignored in this stub, so every kind is logged as "message"; the
        // platform uses the type to choose how the message box looks.
        message("message", message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")"));
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type, MessageBoxOptions options,
            ConfirmCallBackListener listener) {
        showMessage(message, detail, type);
        pendingConfirm = listener;
        pendingCustomValue = null;
    }

    @Override
    public void showTipNotification(String message) {
        message("tip", message);
    }

    @Override
    public void showTipNotification(String message, int delay) {
        // The delay argument is ignored in this stub; the platform uses it to set how long the
        // notification stays on screen.
        message("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        message("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("success", message);
    }

    @Override
    public void showSuccessNotification(String message, int delay) {
        // As with tips, this stub ignores the delay that the platform uses for how long the
        // notification is shown.
        message("success", message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        if (result.isSuccess() && result.getAllErrorOrValidateInfo().isEmpty()) {
            message("success", result.getMessage() == null ? "done" : result.getMessage());
        } else {
            for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
                message("error", info.getMessage());
            }
            if (result.getAllErrorOrValidateInfo().isEmpty()) {
                message("error", result.getMessage());
            }
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, type, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<String, Object> buttonCaptions, String customValue) {
        // The detail text and the button captions are ignored in this stub; the platform shows
        // them in the confirm box.
        message("confirm " + options + (listener == null ? "" : " " + listener.getCallBackId()), message);
        pendingConfirm = listener;
        pendingCustomValue = customValue;
    }

    /** The user answers the open confirm box: its plugin (or every plugin) gets confirmCallBack. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        if (listener == null) {
            throw new IllegalStateException("no confirm box is open");
        }
        pendingConfirm = null;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result, pendingCustomValue);
        if (listener.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(e);
        } else {
            each(p -> p.confirmCallBack(e));
        }
    }

    // ---- child forms ----

    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(pageId);
        parameter.setParentFormId(getFormId());
        if (parameter.getAppId() == null) {
            parameter.setAppId(this.parameter.getAppId());
        }
        shownForms.add(parameter);
        message("show " + parameter.getOpenStyle().getShowType(), parameter.toString());
    }

    public List<FormShowParameter> shownForms() {
        return shownForms;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** Closes the page: beforeClosed (may cancel), then the parent's closedCallBack with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        each(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        closed = true;
        PAGES.remove(pageId);
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null && DRAW.equals(callBack.getClassName())) {
            drawReturned(callBack.getActionId());
        } else if (parent != null && callBack != null && kd.bos.form.field.BasedataEdit.class.getName().equals(callBack.getClassName())) {
            f7Returned(callBack.getActionId());
        } else if (parent != null && callBack != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            for (AbstractFormPlugin p : parent.plugins()) {
                if (p == callBack.getPlugin() || callBack.getPlugin() == null && p.getClass().getName().equals(callBack.getClassName())) {
                    p.closedCallBack(e);
                }
            }
        }
    }

    /** A draw: the source entity's list of the bills the rule's draw filter keeps; picked bills are converted into this bill. */
    public void showDraw(String sourceEntity, kd.bos.dataentity.OperateOption option) {
        kd.bos.list.ListShowParameter p = new kd.bos.list.ListShowParameter();
        p.setFormId("bos_listf7");
        p.setBillFormId(sourceEntity);
        drawOption = option == null ? kd.bos.dataentity.OperateOption.create() : option;
        p.getListFilterParameter().setFilter(kd.bos.servicehelper.botp.ConvertServiceHelper.drawFilter(sourceEntity, billEntityId(), drawOption));
        p.setLookUp(true);
        p.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
        p.setCloseCallBack(new CloseCallBack(DRAW, sourceEntity));
        showForm(p);
    }

    private static final String DRAW = "draw";
    /** The option of the draw operation whose list is open (its variables reach the convert plugins). */
    private kd.bos.dataentity.OperateOption drawOption;

    /** A push operation: the bills it works on are pushed into TARGET bills, the first of which opens as a new bill. */
    public void showPushed(String target) {
        kd.bos.entity.botp.runtime.PushArgs args = new kd.bos.entity.botp.runtime.PushArgs();
        args.setSourceEntityNumber(billEntityId());
        args.setTargetEntityNumber(target);
        for (Object bill : operationTargets()) {
            args.getSelectedRows().add(new kd.bos.entity.datamodel.ListSelectedRow(
                    bill instanceof DynamicObject ? ((DynamicObject) bill).getPkValue() : bill));
        }
        kd.bos.entity.botp.runtime.ConvertOperationResult r = kd.bos.servicehelper.botp.ConvertServiceHelper.push(args);
        r.getMessages().forEach(m -> message("error", m));
        if (!r.getCachePageIds().isEmpty()) {
            kd.bos.bill.BillShowParameter p = new kd.bos.bill.BillShowParameter();
            p.setFormId(target);
            p.setStatus(kd.bos.bill.OperationStatus.ADDNEW);
            p.setCustomParam("botp_target", r.getTarget(r.getCachePageIds().get(0)));
            p.getOpenStyle().setShowType(kd.bos.form.ShowType.MainNewTabPage);
            showForm(p);
        }
    }

    private void drawReturned(String sourceEntity) {
        if (!(returnData instanceof ListSelectedRowCollection) || ((ListSelectedRowCollection) returnData).isEmpty()) {
            return;
        }
        List<Object> ids = new ArrayList<>(java.util.Arrays.asList(((ListSelectedRowCollection) returnData).getPrimaryKeyValues()));
        parent.model.beginInit();
        kd.bos.entity.botp.runtime.ConvertOperationResult r = kd.bos.servicehelper.botp.ConvertServiceHelper.draw(
                sourceEntity, parent.billEntityId(), ids, parent.model.getDataEntity(), parent.drawOption);
        parent.model.endInit();
        parent.model.setDataChanged(true);
        r.getMessages().forEach(m -> parent.message("error", m));
    }

    /** An F7 list closed with rows selected: the parent's field gets the (first, or all) selected ids. */
    private void f7Returned(String field) {
        if (!(returnData instanceof ListSelectedRowCollection) || ((ListSelectedRowCollection) returnData).isEmpty()) {
            return;
        }
        Object[] ids = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
        Object row = parameter.getCustomParam(kd.bos.form.field.BasedataEdit.F7_ROW);
        int r = row instanceof Integer ? (Integer) row : -1;
        Object value = ids[0];
        if (r >= 0) {
            parent.getModel().setValue(field, value, r);
        } else {
            parent.getModel().setValue(field, value);
        }
    }

    // ---- operations ----

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return new FormOperate(this, operateKey, option).invoke();
    }

    /** Rows an operation of this view works on (lists: the selected rows). */
    public ListSelectedRowCollection selectedRowsForOperation() {
        return null;
    }

    /** The bills an operation works on: the form's bill. */
    public Object[] operationTargets() {
        return new Object[] {model.getDataEntity()};
    }

    /** After an operation: reload the bill from the store when it was stored or changed there. */
    public void afterOperation(String operateKey, OperationResult result) {
        if ("refresh".equals(operateKey)) {
            reload();
        }
    }

    protected void reload() {
        Object pk = model.getDataEntity().getPkValue();
        DynamicObject bill = pk == null ? null : kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(pk, billEntityId());
        if (bill != null) {
            model.beginInit();
            model.createNewData(bill);
            model.endInit();
            each(p -> p.afterLoadData(new EventObject(model)));
            bindData();
        }
    }

    /** The platform's copy of the open bill: the form holds a new bill with its values (no id, number, status or audit
        trail; new entry rows), then the plugins' afterCopyData and the binding. */
    public void copyBill() {
        DynamicObject copy = (DynamicObject) kd.bos.dataentity.serialization.SerializationUtils.deSerializeFromBase64(
                kd.bos.dataentity.serialization.SerializationUtils.serializeToBase64(model.getDataEntity()));
        asNew(copy);
        for (String field : new String[] {"billno", "auditor", "auditdate", "creator", "createtime", "modifier", "modifytime"}) {
            if (copy.containsProperty(field)) {
                copy.set(field, null);
            }
        }
        copy.set(copy.containsProperty("billstatus") ? "billstatus" : "status", "A");
        parameter.setStatus(kd.bos.bill.OperationStatus.ADDNEW);
        model.beginInit();
        model.createNewData(copy);
        model.endInit();
        each(p -> p.afterCopyData(new EventObject(model)));
        bindData();
    }

    private static void asNew(DynamicObject o) {
        o.getDataEntityState().setFromDatabase(false);
        o.set("id", null);
        for (Object v : new ArrayList<>(o.rawValues().values())) {
            if (v instanceof kd.bos.dataentity.entity.DynamicObjectCollection
                    && !(v instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection)) {
                ((kd.bos.dataentity.entity.DynamicObjectCollection) v).forEach(FormView::asNew);
            }
        }
    }

    /** Opens the form on this (not yet stored) bill instead of new data, e.g. a pushed target bill. */
    public void setPresetData(DynamicObject presetData) {
        this.presetData = presetData;
    }

    /** The columns of the form's filter panel: the declared references (X.id), drop-downs and dates of its head and entries. */
    private List<FilterColumn> filterColumns() {
        List<FilterColumn> columns = new ArrayList<>();
        List<kd.bos.dataentity.metadata.IDataEntityProperty> props = new ArrayList<>(model.getDataEntity().getDataEntityType().getProperties());
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : new ArrayList<>(props)) {
            if (p instanceof kd.bos.entity.property.EntryProp) {
                props.addAll(((kd.bos.entity.property.EntryProp) p).getItemType().getProperties());
            }
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : props) {
            if (p instanceof kd.bos.entity.property.BasedataProp) {
                columns.add(new CommonFilterColumn(p.getName() + ".id"));
            } else if (p instanceof kd.bos.entity.property.ComboProp || p.getPropertyType() == java.util.Date.class) {
                columns.add(new CommonFilterColumn(p.getName()));
            }
        }
        return columns;
    }

    /** The filter panel's columns as its plugins left them (empty for forms without one). */
    public List<FilterColumn> filterPanel() {
        return filterColumns;
    }

    /** The page cache: plain strings by key. */
    static final class PageCache implements IPageCache {
        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void put(Map<String, String> map) {
            map.forEach(this::put);
        }

        @Override
        public Map<String, String> getAll() {
            return values;
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }

    @Override
    public void updateView(String key, int rowIndex, int parentRowIndex) {
        // as updateView()
    }
}
