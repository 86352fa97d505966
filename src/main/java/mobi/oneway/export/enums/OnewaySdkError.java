package mobi.oneway.export.enums;

/**
 * The plugin's errors: no ad for the publisher, a show without a ready ad, or another.
 */
public enum OnewaySdkError {
    NO_FILL, SHOW_ERROR, INTERNAL_ERROR;

    /** The error of the plugin's name for it; an unknown name is an internal error. */
    public static OnewaySdkError transForm(String name) {
        for (OnewaySdkError error : values()) {
            if (error.name().equals(name)) {
                return error;
            }
        }
        return INTERNAL_ERROR;
    }
}
