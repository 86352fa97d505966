/*
 * States tracked by the Oneway ad wrappers for each instance.
 */
package com.brirator.plugins.ads.oneway;

enum AdStatus {
    Inited,
    Loading,
    LoadSuccess,
    LoadFail,
    Showing,
    ShowSuccess,
    ShowFail,
    Closing,
    Closed
}
