package com.obvizo.v2.externalstats.module.facebookstats

import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.externalstats.module.facebookstats.interfaces.IFacebookStatsModuleInterface

/**
 * Gives access to the Facebook stats module when the program holds it: the module is activated
 * when its bridge class can be loaded.
 */
object FacebookStatsModuleManager {

    private const val BRIDGE_CLASS = "com.obvizo.v2.gbfacebookstatsmodule.module.GBFacebookStatsModuleBridge"

    /**
     * The module's implementation, null when it is not activated
     */
    val bridgeImplementation: IFacebookStatsModuleInterface? = try {
        Class.forName(BRIDGE_CLASS).getDeclaredConstructor().newInstance() as IFacebookStatsModuleInterface
    } catch (e: ReflectiveOperationException) {
        GBLog.d("FacebookStatsModuleManager", "no Facebook stats module: $e")
        null
    }

    val isModuleActivated: Boolean
        get() = bridgeImplementation != null
}
