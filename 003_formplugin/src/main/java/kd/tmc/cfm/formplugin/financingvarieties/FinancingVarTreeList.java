/*
 * Narrows the financing variety tree list according to the application that opened it. refreshNode
 * runs the base refresh and then appends conditions to the tree model's tree filter. For "fl" it
 * only requires biztype "cfm". For "bdim" it limits ids to enabled varieties whose finance source
 * is bond, and for any other app to all enabled varieties. addFilter then excludes the ids of
 * ifm_ldproduct records whose servicecategory is not "B", and outside lookup mode, or under "gm",
 * it also pins the type and biztype.
 */
package kd.tmc.cfm.formplugin.financingvarieties;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.FinSourceEnum;
import kd.tmc.cfm.common.enums.TypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinancingVarTreeList extends AbstractTreeListPlugin {

	@Override
	public void refreshNode(RefreshNodeEvent e) {
		super.refreshNode(e);
		
		ITreeModel treeModel = this.getTreeListView().getTreeModel();
		String appId = this.getView().getFormShowParameter().getAppId();
		if("fl".equals(appId)) {
			treeModel.getTreeFilter().add(new QFilter("biztype", "=", "cfm"));
			// Returning here means "fl" never gets the product exclusion or the type filter from
			// addFilter.
			return;
		} else if("bdim".equals(appId)) {
			treeModel.getTreeFilter().add(new QFilter("id", "in", getFinVarIDs(true)));
		} else {
			treeModel.getTreeFilter().add(new QFilter("id", "in", getFinVarIDs(false)));
		}
		addFilter(treeModel);
	}
	
	private void addFilter(ITreeModel treeModel) {
		QFilter prdFilter = new QFilter("servicecategory", "!=", "B");
		List<Object> ifmIds = QueryServiceHelper.queryPrimaryKeys("ifm_ldproduct", new QFilter[] { prdFilter }, "", -1);
		// When no product matches, no "not in" condition is added at all.
		if (EmptyUtil.isNoEmpty(ifmIds)) {
			treeModel.getTreeFilter().add(new QFilter("id", "not in", ifmIds));
		}
		ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
		boolean lookUp = listShowParameter.isLookUp();
		String appId = this.getView().getFormShowParameter().getAppId();
		// Example: a lookup opened from "cfm" gets no type or biztype filter, while a lookup from
		// "gm" and every non-lookup list get both.
		if(!lookUp || "gm".equals(appId)) {
			treeModel.getTreeFilter().add(new QFilter("type", "=", TypeEnum.getValue(appId)));
			treeModel.getTreeFilter().add(new QFilter("biztype", "=","cfm"));
		}
	
	}
	
	/**
	 * 获取已启用的筹资品种ID集合
	 * @param isBond 是否只取融资来源为债券的品种
	 * @return 品种ID集合
	 */
	private Set<Long> getFinVarIDs(boolean isBond) {
		
		QFilter qFilter = new QFilter("enable", "=", "1");
		
		if(isBond) {
			qFilter.and("finsource", "=", FinSourceEnum.BOND.getValue());
		}
		
		DynamicObjectCollection fininvestvarieties = QueryServiceHelper.query(
				"cfm_financingvarieties", "id",
				new QFilter[] { qFilter });
		
		Set<Long> fininvestvarietiesIds = new HashSet<>();
		fininvestvarieties.stream().forEach(item -> fininvestvarietiesIds.add(item.getLong("id")));

		// Id 0 is dropped, so it never appears in the "in" list built from this set.
		fininvestvarietiesIds.remove(0L);

		return fininvestvarietiesIds;
	}
}
