/*
 * Keys of the rate adjustment entity. ENTRY names its entry collection, and the ra_ keys name
 * fields such as the confirm date, effect date and yearly rate.
 */
package kd.tmc.cfm.common.property;

/**
 * desc: 利率调整实体
 */
public class RateAdjustProp {

    public static final String ENTRY = "entry";

    public static final String RA_CONFIRMDATE = "ra_confirmdate";
    public static final String RA_EFFECTDATE = "ra_effectdate";
    public static final String RA_YEARRATE = "ra_yearrate";

    public static final String RA_REMARK = "ra_remark";
    public static final String RA_DATASOURCE = "ra_datasource";
    public static final String RA_MODIFIER = "ra_modifier";
    public static final String RA_MODIFYDATE = "ra_modifydate";
    public static final String RA_SRC_SEQ = "ra_src_seq";
    /**
     * These three keys carry no ra_ prefix, which sets them apart from the ra_ fields by name.
     */
    public static final String NEWENTRY = "newentry";
    public static final String INSERTENTRY = "insertentry";
    public static final String DELETEENTRY = "deleteentry";
}
