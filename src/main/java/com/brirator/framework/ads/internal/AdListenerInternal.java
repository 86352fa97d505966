/*
 * Abstract base for ad listeners; subclasses supply every IAdListenerInternal callback.
 */
package com.brirator.framework.ads.internal;

public abstract class AdListenerInternal implements IAdListenerInternal {

}
