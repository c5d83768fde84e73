/* Stand-in for the host platform's base of convert (push) plugins: source and target types, the option, and the conversion events. */
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;

public abstract class AbstractConvertPlugIn {

    private String srcEntity;
    private String tgtEntity;
    private OperateOption option = OperateOption.create();

    public void initialize(String srcEntity, String tgtEntity, OperateOption option) {
        this.srcEntity = srcEntity;
        this.tgtEntity = tgtEntity;
        this.option = option == null ? OperateOption.create() : option;
    }

    public MainEntityType getTgtMainType() {
        return EntityMetadataCache.getDataEntityType(tgtEntity);
    }

    public OperateOption getOption() {
        return option;
    }

    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
    }

    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
