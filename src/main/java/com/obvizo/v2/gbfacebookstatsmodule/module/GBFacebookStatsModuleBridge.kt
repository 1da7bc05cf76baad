package com.obvizo.v2.gbfacebookstatsmodule.module

import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider
import com.obvizo.v2.externalstats.module.facebookstats.interfaces.IFacebookStatsModuleInterface
import com.obvizo.v2.gbfacebookstatsmodule.core.FacebookStatsManager
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface

/**
 * Bridge between the Facebook stats module and the external stats module: both the shop's events
 * and the other hits go to FacebookStatsManager.
 */
class GBFacebookStatsModuleBridge : IFacebookStatsModuleInterface {

    override fun getFacebookCommerceStatsManager(): ICommerceStatsInterface = FacebookStatsManager

    override fun getFacebookStatsProvider(): AbsBaseStatsProvider = FacebookStatsManager
}
