package com.obvizo.v2.commerce.module.implementations

import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface

/**
 * The commerce module's side of ICommerceModuleInterface, created by GBCommerceModuleManager.
 */
class GBCommerceModuleBridge : ICommerceModuleInterface {

    private val commerceUtils = ICommerceModuleInterface.CommerceUtils { infos, price -> CommerceUtils.getFormattedPrice(infos, price) }

    override fun loadCommerceInfos(webzineId: String?, commerceInfosLive: MutableLiveData<GBCommerceBaseInfos>?) {
        CommerceRepository.getInstance().loadCommerceInfos(webzineId, commerceInfosLive)
    }

    override fun getCommerceBaseInfos(): GBCommerceBaseInfos? = CommerceRepository.getInstance().commerceInfos.value

    override fun getCommerceUtils(): ICommerceModuleInterface.CommerceUtils = commerceUtils
}
