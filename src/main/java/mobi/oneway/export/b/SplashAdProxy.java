/*
 * Adapts calls on a dynamically generated splash-ad listener onto an OWSplashAdListener from the
 * host. The proxy is built from the given interfaces with the SDK class loader. invoke dispatches
 * by method name: the show, click and finish callbacks carry no arguments, while the error
 * callback rebuilds its error from args[0]'s string form and takes args[1] as the message.
 */
package mobi.oneway.export.b;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.SdkContext;
import mobi.oneway.export.enums.OnewaySdkError;

public class SplashAdProxy implements InvocationHandler {
    OWSplashAdListener listener;

    public SplashAdProxy(OWSplashAdListener listener){
        this.listener = listener;
    }

    public static Object createProxy(OWSplashAdListener listener, Class<?>[] interfaces){
        return Proxy.newProxyInstance(SdkContext.getClassLoader(),interfaces,new SplashAdProxy(listener));
    }
    @Override
    public Object invoke(Object o, Method method, Object[] args){
        String methodName = method.getName();
        if(methodName.equals("")){
            listener.onAdShow();
        }else if(methodName.equals("")){
            listener.onAdClick();
        }else if(methodName.equals("onAdFinish")){
            listener.onAdFinish();
        }else if(methodName.equals("")){
            listener.onAdError(OnewaySdkError.transForm(args[0].toString()),(String)args[1]);
        }
        // Unmatched method names fall through with nothing forwarded.
        return null;
    }
}
