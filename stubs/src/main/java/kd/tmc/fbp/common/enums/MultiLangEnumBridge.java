/* Stand-in for the treasury base library's bridge from an enum entry to its localized text. */
package kd.tmc.fbp.common.enums;

public class MultiLangEnumBridge {
    private final String description;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** Only the default text ships (no translations), so the lookup yields it. */
    public String loadKDString() {
        return description;
    }
}
