/*
 * The size that an ad position takes its ads in (AdManager keeps one per position name).
 */
package com.brirator.framework.ads;

public class AdSize {
}
