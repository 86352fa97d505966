/*
 * Bridges callback interfaces loaded through the SDK class loader to an AdMonitor supplied by the
 * host app. createProxy builds a dynamic proxy implementing the given interfaces, and every call
 * on it lands in invoke, which picks the monitor method by the called method's name. Enum-like
 * arguments cross as their toString form and are rebuilt with the exported enums' transForm, so
 * the caller's types need not be the same classes.
 */
package mobi.oneway.export.b;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import mobi.oneway.export.AdListener.AdMonitor;
import mobi.oneway.export.SdkContext;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class AdMonitorProxy implements InvocationHandler {
    /**
     * Receiver for every forwarded call, set by the constructor.
     */
    AdMonitor monitor;

    public AdMonitorProxy(AdMonitor monitor) {
        this.monitor = monitor;
    }

    public static Object createProxy(AdMonitor adMonitor, Class<?>[] interfaces) {
        return Proxy.newProxyInstance(SdkContext.getClassLoader(), interfaces, new AdMonitorProxy(adMonitor));
    }

    @Override
    public Object invoke(Object o, Method method, Object[] args) {
        String methodName = method.getName();
        if (methodName.equals("")) {
            monitor.onAdReady();
        } else if (methodName.equals("")) {
            monitor.onAdShow((String) args[0]);
        } else if (methodName.equals("")) {
            monitor.onAdClick((String) args[0]);
        } else if (methodName.equals("")) {
            monitor.onAdClose((String) args[0], OnewayAdCloseType.transForm(args[1].toString()));
        } else if (methodName.equals("onAdFinish")) {
            // args[1] is a close type converted through its string form, and args[2] is passed on
            // as a String message.
            monitor.onAdFinish((String) args[0], OnewayAdCloseType.transForm(args[1].toString()), (String) args[2]);
        } else if (methodName.equals("onSdkError")) {
            monitor.onSdkError(OnewaySdkError.transForm(args[0].toString()), (String) args[1]);
        }
        // Every call returns null, whether or not a monitor method was invoked.
        return null;
    }
}
