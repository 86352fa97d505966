package mobi.oneway.export.enums;

/**
 * How a full-screen ad closed: seen to its end, skipped, or broken by an error.
 */
public enum OnewayAdCloseType {
    ERROR, SKIPPED, COMPLETED;

    /** The type of the plugin's name for it; an unknown name is an error. */
    public static OnewayAdCloseType transForm(String name) {
        for (OnewayAdCloseType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return ERROR;
    }
}
