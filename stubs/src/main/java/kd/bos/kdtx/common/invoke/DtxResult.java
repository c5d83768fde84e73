/* Stand-in for the host platform's distributed transactions: the outcome handed to the callbacks. */
package kd.bos.kdtx.common.invoke;

import java.io.Serializable;
import java.util.List;

public class DtxResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private final List<DtxBranch> branchList;

    public DtxResult(List<DtxBranch> branchList) {
        this.branchList = branchList;
    }

    public List<DtxBranch> getBranchList() {
        return branchList;
    }

    public boolean isSuccess() {
        return branchList.stream().allMatch(b -> b.getError() == null);
    }
}
