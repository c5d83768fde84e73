/*
 * Fills the inherited busTypeMap with the business types for the investment-side confirmation
 * query. Each internal key maps to a localized label loaded from the tmc-cfm-formplugin resource
 * bundle, and each new plugin instance holds all eight entries once its constructor finishes.
 */
package kd.tmc.cfm.formplugin.confirm;

import kd.bos.dataentity.resource.ResManager;

/** 
 * 信贷台账相关单据流水确认单(投资)查询插件
 */
public class BusinessConfirmInvestFilterPlugin extends BusinessConfirmInitFilterPlugin {

	public BusinessConfirmInvestFilterPlugin() {
		// The keys are the fixed identifiers. The Chinese default texts, such as 本金收回 (principal
		// recovered) under key repay, are only display labels looked up through resource ids
		// BusinessConfirmInvestFilterPlugin_0 to _7.
		busTypeMap.put("contract", ResManager.loadKDString("合同", "BusinessConfirmInvestFilterPlugin_0", "tmc-cfm-formplugin", new Object[0]));
		busTypeMap.put("loan", ResManager.loadKDString("放款", "BusinessConfirmInvestFilterPlugin_1", "tmc-cfm-formplugin", new Object[0]));
		busTypeMap.put("repay", ResManager.loadKDString("本金收回", "BusinessConfirmInvestFilterPlugin_2", "tmc-cfm-formplugin", new Object[0]));
		busTypeMap.put("interest", ResManager.loadKDString("收息", "BusinessConfirmInvestFilterPlugin_3", "tmc-cfm-formplugin", new Object[0]));
		busTypeMap.put("extend", ResManager.loadKDString("展期", "BusinessConfirmInvestFilterPlugin_4", "tmc-cfm-formplugin", new Object[0]));
		busTypeMap.put("contractchange", ResManager.loadKDString("合同变更", "BusinessConfirmInvestFilterPlugin_5", "tmc-cfm-formplugin", new Object[0]));
		busTypeMap.put("preinterest", ResManager.loadKDString("预提利息", "BusinessConfirmInvestFilterPlugin_6", "tmc-cfm-formplugin", new Object[0]));
		busTypeMap.put("payprinandinte", ResManager.loadKDString("收本收息", "BusinessConfirmInvestFilterPlugin_7", "tmc-cfm-formplugin", new Object[0]));
	}

}
