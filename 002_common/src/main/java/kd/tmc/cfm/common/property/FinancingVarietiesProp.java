/*
 * Lists the button and field identifiers for financing varieties, extending TmcBaseDataProp. It
 * covers tree fields such as parent, level and longnumber, plus the credit type, entrustment,
 * ratio, business type and perpetual bond fields.
 */
package kd.tmc.cfm.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/**
 *  融资品种属性类
 */
public class FinancingVarietiesProp extends TmcBaseDataProp  {

    // 按钮
    public static final String SAVE = "save"; //保存
    /**
     * The delete and disable buttons use a tbl prefix, while SAVE holds the bare operation name
     * save.
     */
    public static final String KEY_DELETE = "tbldel";
    public static final String KEY_DISABLE = "tbldisable";

    // 基础
    public static final String FINSOURCE = "finsource"; //融资来源
    public static final String PARENT = "parent";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String LEVEL = "level";
    public static final String LONGNUMBER = "longnumber";
    public static final String REMARKS = "remarks";
    public static final String PRESET = "preset"; //预设分组

    // 基本信息
    public static final String CREDITTYPE = "credittype";
    public static final String ISWTDK = "iswtdk"; // 是否委托贷款
    public static final String HEAD_CREDITRATIO = "creditratio"; // 融资比例
    public static final String HEAD_BIZTYPE = "biztype"; // 融资业务类型
    public static final String HEAD_PERPETUALBOND = "perpetualbond"; // 是否永续债
    public static final String TYPE = "type"; // 类型

}
