/*
 * Backs an edit form for an interest settlement scheme, keeping a period field, a comma-separated
 * month string, a day string and two panels of month and day checkboxes in step. Choosing a period
 * fills default months and day, marks them required and re-ticks the checkboxes; ticking
 * checkboxes writes the month string or day back into the text fields. The month panel locks
 * unticked boxes once the period's quota of months is reached. On save, the months chosen are
 * checked against the period before the save goes ahead.
 */
package kd.tmc.cfm.formplugin.interestway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.tmc.cfm.common.enums.InschemeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;

public class InschemeEdit extends AbstractBasePlugIn{
	
	private final static String TMC_CFM_FORMPLUGIN = "tmc-cfm-formplugin";
	private final static String DEFAULT_INTDAY = "20";
	/**
	 * Maps each day checkbox key to its day number as a string, from "1" to "31"; changeCkDay
	 * compares these strings with the stored day value.
	 */
	private final static Map<String,String> ckDayMap = new HashMap<String,String>(50);
	/**
	 * Maps each month checkbox key to its month number as a string; the month text field stores
	 * these numbers joined by commas.
	 */
	private final static Map<String,String> ckMonthMap = new HashMap<String,String>(12);
	
	static{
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
	}
	
	static{
		ckMonthMap.put("ckjan","1");
		ckMonthMap.put("ckfeb","2");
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
		this.addClickListeners("save");
		// The text fields open the checkbox panels when clicked, and the panel buttons and labels
		// close them again; see click.
		this.addClickListeners("intereststmh","intereststday",
				   "offetday","flexpmb",
				   "flexpmlab","flexpdb",
				   "flexpdlab");
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//设置界面状态
		int billStatus = getView().getFormShowParameter().getStatus().getValue();
		// Status value 0 hides the "preset" control; any other status shows it.
		this.setControlVisible(billStatus != 0, new String[]{"preset"});
		// Syncing the checkboxes writes to the model, so the dirty flag is saved here and restored
		// afterwards, keeping an untouched record from looking changed.
		boolean isChanged = getModel().getDataChanged();
		this.changeCkMonth();
		this.changeCkDay();
		getModel().setDataChanged(isChanged);
	}
	
	private void setControlVisible(Boolean isVisible,String... controls) {
		this.getView().setVisible(isVisible, controls);
	}
	
	/**
	 * Sets the value through the normal model path, outside init mode unless the caller has opened
	 * it, and toggles the required mark on the text control.
	 */
	private void setControlValue(String propName,boolean mustInput,String value) {
		TextEdit textEdit = getView().getControl(propName);
		textEdit.setMustInput(mustInput);
		getModel().setValue(propName, value);
	}
	
	private void setInterestMonthDayValue(boolean mustInput,String monthValue,String dayValue) {
		this.setControlValue("intereststmh", mustInput, monthValue);
		this.setControlValue("intereststday", mustInput, dayValue);
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		String propName = args.getProperty().getName();
		switch (propName) {
		case "intereststpd":
			this.changeInteresetPd();
			break;
		case "intereststmh":
			this.changeCkMonth();
		    break;
		case "intereststday":
			this.changeCkDay();
		    break;
		default:
			// A day checkbox changed: the clicked day, or "" if it was unticked, becomes the day
			// value.
			if(ckDayMap.containsKey(propName))
				this.setControlValue("intereststday", this.repeatByDay(propName));
			// A month checkbox changed: the sorted list of all ticked months becomes the month
			// string.
			if(ckMonthMap.containsKey(propName))
				this.setControlValue("intereststmh", this.repeatByMonth());
			break;
		}
	}
	
	/**
	 * 更新界面多个属性
	 * @param propNames
	 */
	private void updateView(String... propNames) {
		IFormView view = this.getView();
		for (String propName : propNames) {
			view.updateView(propName);
		}
	}
	/**
	 * 设置控件属性值
	 * @param name 属性标识
	 * @param value 控件值
	 */
	private void setControlValue(String name,Object value) {
		// The write happens in init mode, so the screen is refreshed explicitly below rather than
		// left to the model.
		this.getModel().beginInit();
		this.getModel().setValue(name, value);
		this.getModel().endInit();
		this.updateView(name);
	}
	
	private String loadKDString(String desc,String resourceID) {
		return ResManager.loadKDString(desc,resourceID,TMC_CFM_FORMPLUGIN, new Object[0]);
	}
	
	/**
	 * 结息周期变化处理
	 */
	private void changeInteresetPd() {
		String pd = this.getModel().getValue("intereststpd").toString();
		if(EmptyUtil.isEmpty(pd)) return;
		InschemeEnum inschemeEnum = InschemeEnum.getByValue(pd);
		if(inschemeEnum==null) return;
		// The month, day and related writes below share one init block, so the view refresh is
		// done by hand after endInit.
		this.getModel().beginInit();
		//结息日处理
		boolean isCycle = InschemeEnum.isCycle(pd);
		// Cycle periods get the enum's default months and day "20", both made required; other
		// periods clear both fields and drop the required mark.
		this.setInterestMonthDayValue(isCycle, (isCycle ? InschemeEnum.getMonths(inschemeEnum) : null), (isCycle ? DEFAULT_INTDAY : null));
		this.getModel().setValue("drawmonthsettle", isCycle ? false : null);
		//扣除周期变化
		boolean isToCycle = InschemeEnum.isToCycle(pd);
		// offetday becomes 1 when the period counts as a to-cycle period, and is cleared
		// otherwise.
		this.getModel().setValue("offetday", isToCycle ? 1 : null);
		this.getModel().endInit();
		this.updateView("intereststmh","intereststday","offetday","drawmonthsettle");
		// Re-tick the month and day checkboxes so they match the new text values.
		this.changeCkMonth();
		this.changeCkDay();
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
		case "save":
			String pd = (String)getModel().getValue("intereststpd");
			// Both checks always run; failing either one cancels the save.
			if(InschemeEnum.isCycle(pd) && !TmcViewInputHelper.checkMustInput(getView(), getModel(),false,"intereststday","intereststmh")){
				args.setCancel(true);
			}
			if(!Choose()) {
				args.setCancel(true);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		String key = source.getKey();
		switch (key) {
		case "intereststmh":
			// The panels only open once a period has been chosen, because the month and day rules
			// depend on it.
			if(EmptyUtil.isEmpty(getModel().getValue("intereststpd"))){
				getView().showTipNotification(this.loadKDString("请先选择结息周期。","InschemeEdit_1"));
				return;
			}
			this.setControlVisible(true, "flexpmonths");
			break;
		case "flexpmb":
		case "flexpmlab":
			this.setControlVisible(false, "flexpmonths");
			break;
		case "intereststday":
			if(EmptyUtil.isEmpty(getModel().getValue("intereststpd"))){
				getView().showTipNotification(this.loadKDString("请先选择结息周期。","InschemeEdit_1"));
				return;
			}
			this.setControlVisible(true, "flexpdays");
			break;
		case "flexpdb":
		case "flexpdlab":
			this.setControlVisible(false, "flexpdays");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns false and shows a message when the month string does not fit the period. An empty
	 * month string or an unknown period passes. Example: HALFYEAR with "6,12" passes, "3,5" fails
	 * the half-year check, and "6" fails the count check.
	 */
	private boolean Choose() {
		String selectedMonths = (String)getModel().getValue("intereststmh");
		if(EmptyUtil.isEmpty(selectedMonths)) return true;
		// A single leading comma is stripped before the string is parsed into integers.
		if(",".equals(selectedMonths.substring(0, 1))){
			selectedMonths = selectedMonths.substring(1);
		}
		List<Integer> monthList = ListUtils.strToIntList(selectedMonths);
		Integer[] newMonthArray = monthList.toArray(new Integer[monthList.size()]);
		int monthNum=newMonthArray.length;
		String period =getModel().getValue("intereststpd").toString();
		InschemeEnum inschemeEnum = InschemeEnum.getByValue(period);
		if(inschemeEnum==null) return true;
		switch (inschemeEnum) {
		case YEAR:
			if(monthNum!=1){
				//您必须选择一个结息月份。    
				getView().showMessage(this.loadKDString("您必须选择一个结息月份。","InschemeEdit_2"));
				return false;
			}
			break;

		case HALFYEAR:
			if(monthNum!=2){
				// 您必须选择两个结息月份。
				getView().showMessage(this.loadKDString("您必须选择两个结息月份。","InschemeEdit_3"));
				return false;
			}
			// The positional checks assume the months are in ascending order, as repeatByMonth
			// writes them.
			if(!(newMonthArray[0] >= 1 && newMonthArray[0] <=6 && newMonthArray[1] >= 7 && newMonthArray[1] <=12)){
            //请在上半年下半年各选一个结息月份
	        	getView().showMessage(
	        			this.loadKDString("请在上半年下半年各选一个结息月份","InschemeEdit_4"));
	            return false;
			}
			break;
		case QUARTER:
			if(monthNum!=4){
	        	//您必须选择四个结息月份。
	        	getView().showMessage(this.loadKDString("您必须选择四个结息月份。","InschemeEdit_5"));
	            return false;
			}
			if(!(newMonthArray[0] >= 1 && newMonthArray[0] <=3 && newMonthArray[1] >= 4 && newMonthArray[1] <=6 &&
					newMonthArray[2] >= 7 && newMonthArray[2] <=9 && newMonthArray[3] >= 10 && newMonthArray[3] <=12)){
				//请每个季度选择一个结息月份
	        	getView().showMessage(
	        			this.loadKDString("请每个季度选择一个结息月份。","InschemeEdit_6"));
	            return false;
			}
			
			break;

		case MONTH:
			if(monthNum!=12){
				//您必须选择十二个结息月份。
				getView().showMessage(this.loadKDString("您必须选择十二个结息月份。","InschemeEdit_7"));
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 重复日选择 
	 * @param propName 日期个别空间标识
	 */
	private String repeatByDay(String propName) {
		IDataModel dataModel = this.getModel();
		// Day checkboxes act as a single choice. Ticking one clears every other ticked day box and
		// returns its number. Example: ticking cktwenty while ckfive is ticked clears ckfive and
		// returns "20". Unticking returns "", which empties the day field.
		Boolean value = (Boolean)dataModel.getValue(propName);
		String day = "";
		for (Map.Entry<String, String> cbox : ckDayMap.entrySet()) {
			String key = cbox.getKey();
			if(key.equals(propName) && value) day=cbox.getValue();
			if(!key.equals(propName) && value) {
				if(((Boolean)dataModel.getValue(key)).booleanValue())
					this.setControlValue(key, false);
			}
		}
		return day;
	}
	
	/**
	 * 按结息日勾选对应的日控件
	 */
	private void changeCkDay() {
		IDataModel dataModel = this.getView().getModel();
		String day = (String)dataModel.getValue("intereststday");
		dataModel.beginInit();
		for (Map.Entry<String, String> cbox : ckDayMap.entrySet()) {
			// Exactly the box whose number equals the stored day is ticked. A null or unmatched
			// day leaves every box unticked.
			dataModel.setValue(cbox.getKey(), cbox.getValue().equals(day));
		}
		dataModel.endInit();
		this.updateView(ckDayMap.keySet().stream().toArray(String[]::new));
	}
	
	/**
	 * 汇总已勾选的结息月，返回以逗号分隔的月份
	 */
	private String repeatByMonth() {
		IDataModel dataModel = this.getView().getModel();
		List<String> ckeys = new ArrayList<String>();
		List<Integer> selectMonths = new ArrayList<Integer>(12);
		for (Map.Entry<String, String> cbox : ckMonthMap.entrySet()) {
			// The map's iteration order is not numeric, so the months are collected first and
			// sorted below. Example: ticking ckdec and ckjun gives "6,12".
			if((boolean)dataModel.getValue(cbox.getKey())){
				ckeys.add(cbox.getKey());
				selectMonths.add(Integer.valueOf(cbox.getValue()));
			}
		}
		// The month quota lock is re-applied each time a box changes.
		this.setCkMonthEnable(ckeys);
		Collections.sort(selectMonths);
		return selectMonths.stream().map(String::valueOf).collect(Collectors.joining(","));
	}
	
	/**
	 * 按结息月勾选对应的月控件
	 */
	private void changeCkMonth() {
		IDataModel dataModel = this.getView().getModel();
		String months = (String)dataModel.getValue("intereststmh");
		List<String> ckMonthKeys = new ArrayList<String>();
		// Splitting "3,6,9,12" ticks ckmar, ckjun, cksep and ckdec. A blank string leaves every
		// month unticked.
		if(StringUtils.isNotBlank(months)) {
			ckMonthKeys.addAll(Arrays.asList(months.split(",")));
		}
		List<String> ckeys = new ArrayList<String>();
		dataModel.beginInit();
		for (Map.Entry<String, String> cbox : ckMonthMap.entrySet()) {
			boolean isContainKey = ckMonthKeys.contains(cbox.getValue());
			dataModel.setValue(cbox.getKey(), isContainKey);
			if(isContainKey){
				ckeys.add(cbox.getKey());
			}
		}
		dataModel.endInit();
		this.updateView(ckMonthMap.keySet().stream().toArray(String[]::new));
		this.setCkMonthEnable(ckeys);
	}
	
	/**
	 * 已选月数达到结息周期要求时，锁定其余未选的月控件
	 * @param ckeys 已勾选的月控件标识
	 */
	private void setCkMonthEnable(List<String> ckeys) {
		// Stays true for any period without a quota, which keeps every month box enabled.
		Boolean cleDisEnable = true;
		String period =(String)getModel().getValue("intereststpd");
		InschemeEnum inschemeEnum = InschemeEnum.getByValue(period);
		if(inschemeEnum==null) return;
		int ckeySize = ckeys.size();
		switch (inschemeEnum) {
		case YEAR:
			// Quotas are 1 month for YEAR, 2 for HALFYEAR, 4 for QUARTER and 12 for MONTH. The
			// flag turns false once the count reaches the quota.
			cleDisEnable = (ckeySize==0);
			break;

		case HALFYEAR:
			cleDisEnable = (ckeySize<=1);
			break;
		case QUARTER:
			cleDisEnable = (ckeySize<=3);
			break;

		case MONTH:
			cleDisEnable = (ckeySize<=11);
			break;
		default:
			break;
		}
		String[] keys = ckMonthMap.keySet().toArray(new String[ckMonthMap.size()]);
		if(cleDisEnable) {
			this.getView().setEnable(true,keys);
		}else{
			// At the quota, unticked boxes are disabled and ticked ones stay enabled so they can
			// be unticked. Example: QUARTER with 4 ticked disables the other 8.
			List<String> ks = Arrays.stream(keys).filter(v->!ckeys.contains(v)).collect(Collectors.toList());
			this.getView().setEnable(false,ks.toArray(new String[ks.size()]));
			this.getView().setEnable(true,ckeys.toArray(new String[ckeySize]));
		}
	}
}
