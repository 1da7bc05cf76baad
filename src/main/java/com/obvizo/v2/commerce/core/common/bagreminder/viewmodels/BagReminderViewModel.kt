/*
 * Gives the bag reminder the bag repository data from the CommerceRepository singleton. It also
 * holds a LiveData cell height set to 0 at creation, so observers get a value before any real
 * height is posted.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData

class BagReminderViewModel(application: Application) : AndroidViewModel(application) {

    val mCommerceBagRepositoryData: CommerceBagRepositoryData

    val itemCellHeight: MutableLiveData<Int> = MutableLiveData()

    init {
        val commerceBagRepository = CommerceRepository.getInstance().bagRepository
        this.mCommerceBagRepositoryData = commerceBagRepository
        this.itemCellHeight.value = 0
    }
}
