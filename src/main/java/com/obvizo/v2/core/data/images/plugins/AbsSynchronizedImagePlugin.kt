/*
 * Default plugin hooks that do nothing except pass control on to the loader's next plugin.
 */
package com.obvizo.v2.core.data.images.plugins

abstract class AbsSynchronizedImagePlugin: AbsBaseImagePlugin() {

    override fun runPluginBeforeHTTPRequest() {
        finishExecution()
    }

    override fun runPluginBeforeDisplay(): Boolean {
        finishExecution()
        return true
    }

    override fun runPluginAfterDisplay() {
        finishExecution()
    }

    /**
     * Subclasses call this once their own work ends, so the loader moves on; with no loader it
     * does nothing.
     */
    protected fun finishExecution() {
        mImageLoader?.executeNextImagePlugin()
    }
}
