/* Stand-in for the treasury base library's head/tail day rules: whether the first and the last day of an interest period bear interest. */
package kd.tmc.fbp.common.enums;

public enum IntHTRuleEnum {
    headnotail(true, false), headtail(true, true), noheadtail(false, true), noheadnotail(false, false);

    private final boolean head;
    private final boolean tail;

    IntHTRuleEnum(boolean head, boolean tail) {
        this.head = head;
        this.tail = tail;
    }

    public boolean isHead() {
        return head;
    }

    public boolean isTail() {
        return tail;
    }
}
