package com.obvizo.v2.externalstats.module.facebookstats.interfaces

import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface

/**
 * What the Facebook stats module offers to the external stats module: its tracker of the shop's
 * events and its provider of the other hits.
 */
interface IFacebookStatsModuleInterface {

    fun getFacebookCommerceStatsManager(): ICommerceStatsInterface

    fun getFacebookStatsProvider(): AbsBaseStatsProvider
}
