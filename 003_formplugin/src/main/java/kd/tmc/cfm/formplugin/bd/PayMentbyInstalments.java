/*
 * Keeps an instalment repayment scheme form's comma-separated "month" text and single "day" text
 * in step with grids of month and day checkboxes, in both directions. Ticking boxes rebuilds the
 * text through repeatByMonth and repeatByDay. Binding data, editing the text or changing the
 * period re-ticks the boxes through changeCkMonth and changeCkDay. The "period" value selects a
 * PayMentbyInstalmentsEnum, which sets defaults, limits how many month boxes stay enabled, and
 * drives the save checks in beforeDoOperation. Clicking the month or day field opens a popup
 * panel, and save is cancelled when the months do not fit the period or the day is not 1 to 31.
 */
package kd.tmc.cfm.formplugin.bd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.PayMentbyInstalmentsEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;

/**
 * desc             :分期还款方案
 */
public class PayMentbyInstalments extends AbstractBasePlugIn {

    /**
     * Resource project passed to ResManager for every localized message in this plugin.
     */
    private static final String TMC_CFM_FORMPLUGIN = "tmc-cfm-formplugin";

    /**
     * Maps each day checkbox field key to its day number as text, "1" to "31"; every key must
     * exist as a boolean field on the form, because changeCkDay writes to all of them.
     */
    private static final Map<String, String> ckDayMap = new HashMap<>(50);

    /**
     * Maps each month checkbox field key to its month number as text, "1" to "12"; the numbers are
     * compared as strings against the tokens of the "month" field.
     */
    private static final Map<String, String> ckMonthMap = new HashMap<>(12);

    static {
        // Values must be plain numbers without leading zeros, or the string comparisons in
        // changeCkDay and changeCkMonth will never match.
        ckDayMap.put("ckone", "1");
        ckDayMap.put("cktwo", "2");
        ckDayMap.put("ckthree", "3");
        ckDayMap.put("ckfour", "4");
        ckDayMap.put("ckfive", "5");
        ckDayMap.put("cksix", "6");
        ckDayMap.put("ckseven", "7");
        ckDayMap.put("ckeight", "8");
        ckDayMap.put("cknine", "9");
        ckDayMap.put("ckten", "10");
        ckDayMap.put("ckeleven", "11");
        ckDayMap.put("cktwelve", "12");
        ckDayMap.put("ckthirteen", "13");
        ckDayMap.put("ckfourteen", "14");
        ckDayMap.put("ckfifteen", "15");
        ckDayMap.put("cksixteen", "16");
        ckDayMap.put("ckseventeen", "17");
        ckDayMap.put("ckeighteen", "18");
        ckDayMap.put("cknineteen", "19");
        ckDayMap.put("cktwenty", "20");
        ckDayMap.put("cktwentyone", "21");
        ckDayMap.put("cktwentytwo", "22");
        ckDayMap.put("cktwentythree", "23");
        ckDayMap.put("cktwentyfour", "24");
        ckDayMap.put("cktwentyfive", "25");
        ckDayMap.put("cktwentysix", "26");
        ckDayMap.put("cktwentyseven", "27");
        ckDayMap.put("cktwentyeight", "28");
        ckDayMap.put("cktwentynine", "29");
        ckDayMap.put("ckthirty", "30");
        ckDayMap.put("ckthirtyone", "31");

        ckMonthMap.put("ckjan", "1");
        ckMonthMap.put("ckfeb", "2");
        ckMonthMap.put("ckmar", "3");
        ckMonthMap.put("ckapr", "4");
        ckMonthMap.put("ckmay", "5");
        ckMonthMap.put("ckjun", "6");
        ckMonthMap.put("ckjul", "7");
        ckMonthMap.put("ckaug", "8");
        ckMonthMap.put("cksep", "9");
        ckMonthMap.put("ckoct", "10");
        ckMonthMap.put("cknov", "11");
        ckMonthMap.put("ckdec", "12");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the save key and the popup open/close controls so that click receives them.
        this.addClickListeners("save");
        //点击按钮类控件
        this.addClickListeners("month", "flexpmb", "flexpmlab", "day", "flexpdb", "flexpdlab");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据界面状态控制预置字段的可见性
        int billStatus = this.getView().getFormShowParameter().getStatus().getValue();
        getView().setVisible(billStatus != 0, "preset");
        // 勾选回显
        boolean isChanged = this.getModel().getDataChanged();
        changeCkMonth();
        changeCkDay();
        this.getModel().setDataChanged(isChanged);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String propName = args.getProperty().getName();
        // Routes each edited property to the matching sync or check; checkbox keys are not listed
        // as cases, so they fall to the default branch.
        switch (propName) {
            case "period":
                changeInteresetPd();
                break;
            case "month":
                changeCkMonth();
                break;
            case "day":
                changeCkDay();
                break;
            case "name":
                // A null name becomes null text; checkName then skips the query and returns false.
                String newValue = this.getModel().getValue("name") == null ? null : this.getModel().getValue("name").toString();
                boolean flag = checkName(newValue);
                if (flag) {
                    // checkName has already cleared the duplicate name before this message shows.
                    this.getView().showMessage(loadKDString("\u8be5\u540d\u79f0\u5df2\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u3002", "PayMentbyInstalments_0"));
                    return;
                }
                break;
            default:
                // A toggled day box rewrites "day" from that single box, while a toggled month box
                // rebuilds "month" from every ticked month box.
                if (ckDayMap.containsKey(propName)) {
                    setControlValue("day", repeatByDay(propName));
                }
                if (ckMonthMap.containsKey(propName)) {
                    setControlValue("month", repeatByMonth());
                }
        }
    }

    /**
     * Writes one field inside a beginInit/endInit block and then refreshes only that field on the
     * view.
     */
    private void setControlValue(String name, Object value) {
        this.getModel().beginInit();
        this.getModel().setValue(name, value);
        this.getModel().endInit();
        this.updateView(name);
    }

    private void updateView(String... propNames) {
        IFormView view = this.getView();
        for (String propName : propNames) {
            view.updateView(propName);
        }
    }

    /**
     * 当还款周期变化设置状态默认值
     */
    private void changeInteresetPd() {
        // Period text is looked up in the enum, and an unrecognised value leaves month, day and
        // the related fields untouched.
        String pd = this.getModel().getValue("period").toString();
        PayMentbyInstalmentsEnum inschemeEnum = PayMentbyInstalmentsEnum.getByValue(pd);
        if (inschemeEnum == null) {
            return;
        }
        // For cyclical periods, month and day become mandatory, month takes the enum's default
        // months and day defaults to "20"; otherwise both are cleared and made optional.
        boolean isCycle = PayMentbyInstalmentsEnum.isCycle(pd);
        getModel().beginInit();
        setMonthDayValue(isCycle,isCycle ? PayMentbyInstalmentsEnum.getMonths(inschemeEnum) : null,isCycle ? "20" : null);
        // drawmonthsettle is set to false for cyclical periods and cleared to null otherwise.
        getModel().setValue("drawmonthsettle", isCycle ? Boolean.FALSE : null);

        boolean isToCycle = PayMentbyInstalmentsEnum.isToCycle(pd);
        // offetday defaults to 1 only when isToCycle holds for the period, and is cleared
        // otherwise.
        getModel().setValue("offetday", isToCycle ? Integer.valueOf(1) : null);
        getModel().endInit();

        // month and day were just rewritten, so the fields are refreshed and the checkbox grids
        // are rebuilt from the new text.
        updateView("month", "day", "offetday", "drawmonthsettle");

        changeCkMonth();
        changeCkDay();

    }

    private void setControlVisible(Boolean isVisible, String... controls){
        this.getView().setVisible(isVisible, controls);
    }

    /**
     * Sets the must-input flag on the named text control and writes its value; callers wrap it in
     * beginInit/endInit.
     */
    private void setControlValue(String propName, boolean mustInput, String value){
        TextEdit month = this.getView().getControl(propName);
        month.setMustInput(mustInput);
        getModel().setValue(propName, value);
    }
    private void setMonthDayValue(boolean mustInput, String monthValue, String dayValue) {
        setControlValue("month", mustInput, monthValue);
        setControlValue("day", mustInput, dayValue);
    }

    private String loadKDString(String desc, String resourceID) {
        return ResManager.loadKDString(desc, resourceID, TMC_CFM_FORMPLUGIN);
    }


    /**
     * Returns true when another cfm_repayagingcheme record already uses this name; empty input
     * returns false without a query.
     */
    private boolean checkName(String number){
        boolean flag = false;
        if (EmptyUtil.isNoEmpty(number)) {
            ORM orm = ORM.create();
            QFilter Fname = new QFilter("name", "=", number);
            // The current record's own id is excluded, so re-saving an existing record never
            // matches itself.
            Object pkValue = this.getModel().getDataEntity().getPkValue();
            if (pkValue != null) {
                Fname = Fname.and(new QFilter("id", "!=", pkValue));
            }
            QFilter[] filters = new QFilter[]{Fname};
            List<DynamicObject> list = orm.query("cfm_repayagingcheme", filters);
            if (null != list && list.size()>0) {
                flag = true;
                // The duplicate name is cleared so the user must type a new one.
                getModel().setValue("name",null);
            }
        }
        return flag;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "save":
                // For cyclical periods, month and day must be filled in; choose and validateDay
                // then run regardless of that result, so more than one message can appear before
                // save is cancelled.
                String pd = (String) this.getModel().getValue("period");
                if (PayMentbyInstalmentsEnum.isCycle(pd)) {
                    boolean allowed = TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "month", "day");
                    if (!allowed) {
                        args.setCancel(true);
                    }
                }
                if (!choose() || validateDay()) {
                    args.setCancel(true);
                }
                break;
        }
    }

    /**
     * 月，日点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // 当前点击的按钮
        Control source = (Control) evt.getSource();
        // month and day open their popup panels only after a period has been chosen; the
        // flexpmb/flexpmlab and flexpdb/flexpdlab keys close them again.
        switch (source.getKey()) {
            case "month":
                //当还款周期未选中时，点击月份，进行提示；选中时，显示月份弹出框;
                if (EmptyUtil.isEmpty(this.getModel().getValue("period"))) {
                    this.getView().showTipNotification(loadKDString("\u8bf7\u5148\u9009\u62e9\u8fd8\u6b3e\u5468\u671f\u3002","PayMentbyInstalments_1"));
                    return;
                }
                setControlVisible(true, "flexpmonths");
                break;
            case "flexpmb":
            case "flexpmlab":
                setControlVisible(false, "flexpmonths");
                break;
            case "day":
                //当还款周期未选中时，点击日，进行提示；选中时，显示日弹出框;
                if (EmptyUtil.isEmpty(this.getModel().getValue("period"))) {
                    this.getView().showTipNotification(loadKDString("\u8bf7\u5148\u9009\u62e9\u8fd8\u6b3e\u5468\u671f\u3002","PayMentbyInstalments_1"));
                    return;
                }
                setControlVisible(true, "flexpdays");
                break;
            case "flexpdb":
            case "flexpdlab":
                setControlVisible(false, "flexpdays");
                break;
        }
    }


    /**
     * 还款周期的还款月份保存校验判断
     * 还款周期类型   还款月份
     * 年          选择1个
     * 半年        上半年、下半年各选1个
     * 季度        每个季度各选1个
     * 月          选择12个
     */
    private boolean choose() {
        //所选月份，以逗号分隔
        String selectedMonths = (String) this.getModel().getValue("month");
        //判断是否有选择的月份
        if (EmptyUtil.isEmpty(selectedMonths)) {
            // An empty month passes here, which leaves emptiness to the must-input check in
            // beforeDoOperation.
            return true;
        }
        // A leading comma is dropped, so ",3,9" becomes "3,9" before parsing.
        if (",".equals(selectedMonths.substring(0, 1))) {
            selectedMonths = selectedMonths.substring(1);
        }
        // The positional range checks below assume ascending months, which repeatByMonth produces;
        // for HALFYEAR, "3,9" passes because 3 is in 1 to 6 and 9 is in 7 to 12, while "9,3"
        // fails.
        List<Integer> monthList = ListUtils.strToIntList(selectedMonths);
        Integer[] newMonthArray = monthList.toArray(new Integer[monthList.size()]);
        int monthNum = newMonthArray.length;//选择的月份数量

        String period = this.getModel().getValue("period").toString();
        PayMentbyInstalmentsEnum inschemeEnum = PayMentbyInstalmentsEnum.getByValue(period);
        // An unknown period skips the month checks entirely.
        if (inschemeEnum == null) {
            return true;
        }

        // Each case requires one month per sub-period; for SEASON, "2,5,8,11" passes, while
        // "1,2,8,11" fails because the second month is not in 4 to 6.
        switch (inschemeEnum) {
            case YEAR:
                if (monthNum != 1) {
                    this.getView().showMessage(loadKDString("\u60a8\u5fc5\u987b\u9009\u62e9\u4e00\u4e2a\u8fd8\u6b3e\u6708\u4efd\u3002","PayMentbyInstalments_2"));
                    return false;
                }
                break;
            case HALFYEAR:
                if (monthNum != 2) {
                    this.getView().showMessage(loadKDString("\u60a8\u5fc5\u987b\u9009\u62e9\u4e24\u4e2a\u8fd8\u6b3e\u6708\u4efd\u3002","PayMentbyInstalments_3"));
                    return false;
                } else if (!(newMonthArray[0] >= 1 && newMonthArray[0] <= 6 && newMonthArray[1] >= 7 && newMonthArray[1] <= 12)) {
                    this.getView().showMessage(loadKDString("\u8bf7\u5728\u4e0a\u534a\u5e74\u4e0b\u534a\u5e74\u5404\u9009\u4e00\u4e2a\u8fd8\u6b3e\u6708\u4efd\u3002","PayMentbyInstalments_4"));
                    return false;
                }
                break;
            case SEASON:
                if (monthNum != 4) {
                    this.getView().showMessage(loadKDString("\u60a8\u5fc5\u987b\u9009\u62e9\u56db\u4e2a\u8fd8\u6b3e\u6708\u4efd\u3002","PayMentbyInstalments_5"));
                    return false;
                } else if (!(newMonthArray[0] >= 1 && newMonthArray[0] <= 3 && newMonthArray[1] >= 4 && newMonthArray[1] <= 6 && newMonthArray[2] >= 7 && newMonthArray[2] <= 9 && newMonthArray[3] >= 10 && newMonthArray[3] <= 12)) {
                    this.getView().showMessage(loadKDString("\u8bf7\u6bcf\u4e2a\u5b63\u5ea6\u9009\u62e9\u4e00\u4e2a\u8fd8\u6b3e\u6708\u4efd\u3002","PayMentbyInstalments_6"));
                    return false;
                }
                break;
            case MONTH:
                if (monthNum != 12) {
                    this.getView().showMessage(loadKDString("\u60a8\u5fc5\u987b\u9009\u62e9\u5341\u4e8c\u4e2a\u8fd8\u6b3e\u6708\u4efd\u3002","PayMentbyInstalments_7"));
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 各勾选框的日数联动
     */
    private String repeatByDay(String propName) {
        IDataModel dataModel = getModel();
        // The cast expects the toggled checkbox to hold a non-null Boolean.
        Boolean value = (Boolean) dataModel.getValue(propName);

        String day = "";
        // Day boxes act like radio buttons: ticking one returns its number and unticks every other
        // ticked box, while unticking returns "", which clears "day". For example, ticking
        // cktwenty while ckfive is ticked sets ckfive false and returns "20".
        for (Map.Entry<String, String> cbox : ckDayMap.entrySet()) {
            String key = cbox.getKey();
            if (key.equals(propName)) {
                if (value) {
                    day = cbox.getValue();
                }
            }
            // 取消选择重复的日
            if (!key.equals(propName) && value) {
                // Every other day box must hold a non-null Boolean for this cast.
                if ((Boolean) dataModel.getValue(key)) {
                    this.setControlValue(key, Boolean.FALSE);
                }
            }
        }

        return day;
    }

    /**
     * Ticks only the box whose number equals the day text exactly and unticks the rest; "05", an
     * empty value or null ticks none.
     */
    private void changeCkDay() {
        IDataModel dataModel = getView().getModel();
        String day = (String) dataModel.getValue("day");
        dataModel.beginInit();
        // Every day box is written each time, so any earlier tick is cleared.
        for (Map.Entry<String, String> cbox : ckDayMap.entrySet()) {
            dataModel.setValue(cbox.getKey(), cbox.getValue().equals(day));
        }
        dataModel.endInit();
        // 更新视图
        this.updateView(ckDayMap.keySet().stream().toArray(String[]::new));
    }

    /**
     * Collects the ticked month boxes, refreshes which boxes are enabled, and returns their
     * numbers as sorted comma-separated text.
     */
    private String repeatByMonth() {
        IDataModel dataModel = this.getView().getModel();

        List<String> ckeys = new ArrayList<>();
        List<Integer> selectMonths = new ArrayList<>(12);
        for (Map.Entry<String, String> cbox : ckMonthMap.entrySet()) {
            if ((Boolean) dataModel.getValue(cbox.getKey())) {
                ckeys.add(cbox.getKey());
                selectMonths.add(Integer.valueOf(cbox.getValue()));
            }
        }
        // 设置可选框可用性
        setCkMonthEnable(ckeys);

        // HashMap iteration order is arbitrary, so sorting gives choose its ascending order;
        // ticking ckdec and ckmar yields "3,12".
        Collections.sort(selectMonths);
        return selectMonths.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * 从月份值联动到各勾选
     */
    private void changeCkMonth() {
        // Splits the month text on commas and ticks each box whose number appears among the
        // tokens; a token with spaces, such as " 3", matches no box.
        IDataModel dataModel = this.getView().getModel();
        String months = (String) dataModel.getValue("month");
        List<String> ckMonthKeys = new ArrayList<>();
        if (StringUtils.isNotBlank(months)) {
            ckMonthKeys.addAll(Arrays.asList(months.split(",")));
        }

        List<String> ckeys = new ArrayList<>();
        dataModel.beginInit();
        for (Map.Entry<String, String> cbox : ckMonthMap.entrySet()) {
            // An empty token from a leading comma matches no month value, so it is harmless here.
            boolean isContainKey = ckMonthKeys.contains(cbox.getValue());
            dataModel.setValue(cbox.getKey(), isContainKey);
            if (isContainKey) {
                ckeys.add(cbox.getKey());
            }
        }
        dataModel.endInit();
        // 更新视图
        this.updateView(ckMonthMap.keySet().stream().toArray(String[]::new));
        // 设置可选框可用性
        setCkMonthEnable(ckeys);
    }

    /**
     * Once the ticked count reaches the period's required number (1, 2, 4 or 12), unticked boxes
     * are disabled and ticked ones stay enabled so they can be cleared; below that count, all
     * boxes are enabled.
     */
    private void setCkMonthEnable(List<String> ckeys) {
        // The default true covers enum values not listed in the switch, leaving all month boxes
        // enabled.
        Boolean cleDisEnable = true;
        String period = (String) this.getModel().getValue("period");
        PayMentbyInstalmentsEnum inschemeEnum = PayMentbyInstalmentsEnum.getByValue(period);
        // With no recognised period, the current enablement is left unchanged.
        if (inschemeEnum == null) {
            return;
        }
        int ckeySize = ckeys.size();
        switch (inschemeEnum) {
            case YEAR:
                cleDisEnable = ckeySize == 0;
                break;
            case HALFYEAR:
                // For HALFYEAR with two boxes ticked, the flag becomes false and the other ten
                // boxes are disabled.
                cleDisEnable = ckeySize <= 1;
                break;
            case SEASON:
                cleDisEnable = ckeySize <= 3;
                break;
            case MONTH:
                cleDisEnable = ckeySize <= 11;
                break;
        }
        String[] keys = ckMonthMap.keySet().toArray(new String[ckMonthMap.size()]);
        if (cleDisEnable){
            this.getView().setEnable(true, keys);
        }else {
            List<String> ks = Arrays.stream(keys).filter(v -> !ckeys.contains(v)).collect(Collectors.toList());
            this.getView().setEnable(false, ks.toArray(new String[ks.size()]));
            this.getView().setEnable(true, ckeys.toArray(new String[ckeys.size()]));
        }
    }

    /**
     * 校验日是否在1-31之间的数字
     * @return 不合法时返回true
     */
    private boolean validateDay(){
        // An empty day passes, leaving emptiness to the must-input check.
        if (EmptyUtil.isEmpty(this.getModel().getValue("day"))){
            return false;
        }

        // Accepts only a whole positive number without leading zeros; the anchors make find match
        // the full text, so "0", "07" and "3a" are rejected.
        String pattern = "^[1-9]\\d*$";
        Pattern r = Pattern.compile(pattern);
        String day = (String)this.getModel().getValue("day");
        Matcher matcher = r.matcher(day);

        String msg = ResManager.loadKDString("\u8bf7\u8f93\u5165\u5408\u7406\u7684\u8fd8\u6b3e\u65e5\u3002", "PayMentbyInstalments_8",
                TMC_CFM_FORMPLUGIN);
        // Returning true means the day is invalid, which is why beforeDoOperation cancels save on
        // true.
        if (!matcher.find()){
            this.getView().showTipNotification(msg);
            return true;
        }else {
            int intDay = Integer.parseInt(day);
            // "31" is accepted and "32" is rejected with the same message.
            if (intDay > 31) {
                this.getView().showTipNotification(msg);
                return true;
            }
        }
        return false;
    }
}
