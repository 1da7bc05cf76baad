package com.obvizo.v2.core.data.commerce.models;

/**
 * Commerce settings of an app (currency, price format…), loaded by the commerce module
 * ({@link com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface#loadCommerceInfos})
 * and read back by that module to format prices. The module is not part of this build, so no
 * instance is created here.
 */
public class GBCommerceBaseInfos {
}
