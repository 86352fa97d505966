package m4399activation;

import android.content.Context;

/**
 * The state of the activation run of this process.
 */
public class ActivationManager {
    public static class Holder {
        public static final ActivationManager INSTANCE = new ActivationManager();
    }

    public boolean started;
    public Context context;
    public String gameId;
    public boolean debug;
}
