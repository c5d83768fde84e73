/* Stand-in for the host platform's organisation tree request: the organisation view. */
package kd.bos.org.model;

public class OrgTreeParam {

    private String orgViewNumber;

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }
}
