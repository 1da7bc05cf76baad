package com.obvizo.v2.modules.ads.data;

/**
 * A native ad of the advertising module, which the screen lays out itself. The advertising module
 * is not part of this build (see AdsModuleManager), so none is ever had.
 */
public class GBNativeAd {
}
