/*
 * Maps either a data-source value or a form id to a new AbstractBizResource subclass instance.
 * Each lookup tests four known cases in a fixed order and falls back to CfmNewBizResource for
 * anything unmatched. Every call builds a fresh resource object.
 */
package kd.tmc.cfm.common.resource;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.cfm.common.enums.DataSourceEnum;

public class BizResourceFactory {
	
    /**
     * Each list holds exactly one form id, added in the static block below; getBizResourceByFormId
     * tests membership with contains.
     */
    private static final List<String> CIM_BILL_LIST = new ArrayList<String>(10);
    private static final List<String> IFM_BILL_LIST = new ArrayList<String>(10);
    private static final List<String> BOND_BILL_LIST = new ArrayList<String>(10);
    private static final List<String> FL_BILL_LIST = new ArrayList<String>(10);
    
    static{
        CIM_BILL_LIST.add("cim_invest_loanbill");
        IFM_BILL_LIST.add("ifm_loanbill");
        BOND_BILL_LIST.add("cfm_loanbill_bond");
        FL_BILL_LIST.add("fl_receiptbill");
    }
	
	
	public AbstractBizResource getBizResource(String datasource) {
		if (DataSourceEnum.INVEST.getValue().equals(datasource)) {
			return new CimBizResource();
		} else if (DataSourceEnum.BOND.getValue().equals(datasource)) {
			return new CfmBondResource();
		} else if (DataSourceEnum.IFM.getValue().equals(datasource)) {
			return new IfmBizResource();
		} else if (DataSourceEnum.FL.getValue().equals(datasource)) {
			return new FlBizResource();
		} else {
			return new CfmNewBizResource();
		}
	}
	
	/**
	 * A null or unlisted formId matches none of the lists, since none of them holds null, and so
	 * gets CfmNewBizResource.
	 */
	public AbstractBizResource getBizResourceByFormId(String formId) {
		if(CIM_BILL_LIST.contains(formId)){
			return new CimBizResource();
		}else if(BOND_BILL_LIST.contains(formId)){
			return new CfmBondResource();
		}else if(IFM_BILL_LIST.contains(formId)){
			return new IfmBizResource();
		}else if(FL_BILL_LIST.contains(formId)){
			return new FlBizResource();
		}else {
			return new CfmNewBizResource();
		}
	}
}
