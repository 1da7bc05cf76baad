/*
 * Holds a value that can be taken at most once, and only before expirationTimeStamp milliseconds
 * have passed since construction.
 */
package com.obvizo.v2.core.common.utils

import java.util.Calendar

class ConsumableData<T>(private var data : T?, private var expirationTimeStamp : Long) {

    private var timeStamp : Long = -1

    init {
        timeStamp = Calendar.getInstance().timeInMillis
    }

    /**
     * The first call with data present clears it whether or not it expired, so later calls return
     * null.
     */
    fun consumeData() : T? {
        data?.let {
            if(isDataValidToConsume()){
                val dataTemp = data
                data = null
                return dataTemp
            }
            data = null
            return null
        }
        return null
    }

    private fun isDataValidToConsume() : Boolean{
        // Example: created at t=1000 with expiration 500, a call at 1499 returns the data, one at
        // 1500 returns null.
        return Calendar.getInstance().timeInMillis - timeStamp < expirationTimeStamp
    }
}
