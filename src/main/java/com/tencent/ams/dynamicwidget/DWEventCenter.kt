/*
 * Keeps one process-wide list of listeners and forwards each lifecycle event to every listener in
 * it: engine init and library loading, template config loading, and view creation, rendering and
 * JS errors. Each fire method loops over the copy-on-write list, which gives it a snapshot taken
 * when the loop starts. A listener added or removed during a dispatch therefore does not change
 * that dispatch. Arguments are passed on unchanged, on the calling thread, in the order listeners
 * were added.
 */
package com.tencent.ams.dynamicwidget

import com.tencent.ams.dynamicwidget.data.AdInfo

import java.util.concurrent.CopyOnWriteArrayList

object DWEventCenter {
    /**
     * Copy-on-write lets fire loops run without locks while registration changes; each add or
     * remove copies the whole array, so it fits rare registration and frequent firing.
     */
    private val eventObservers = CopyOnWriteArrayList<EventListener>()

    /**
     * Null is ignored, and a listener already present by equals is not added again, so a single
     * listener gets each event once.
     */
    fun addEventListener(l: EventListener?) {
        if (l != null) {
            if (!eventObservers.contains(l)) {
                eventObservers.add(l)
            }
        }
    }

    /**
     * Null is ignored, and removing a listener that was never added changes nothing.
     */
    fun removeEventListener(l: EventListener?) {
        if (l != null) {
            eventObservers.remove(l)
        }
    }

    fun fireEngineInitStart(moduleId: String?) {
        // An exception thrown by a listener leaves this loop, and the listeners after it do not
        // get the event; the same holds for every fire method below.
        for (l in eventObservers) {
            l.onEngineInitStart(moduleId)
        }
    }

    fun fireEngineSoLoadSuccess(moduleId: String?, state: Int) {
        for (l in eventObservers) {
            l.onEngineSoLoadSuccess(moduleId, state)
        }
    }

    fun fireEngineSoLoadFailed(moduleId: String?, failReason: Int) {
        for (l in eventObservers) {
            l.onEngineSoLoadFailed(moduleId, failReason)
        }
    }

    fun fireEngineInitSuccess(moduleId: String?) {
        for (l in eventObservers) {
            l.onEngineInitSuccess(moduleId)
        }
    }

    fun fireEngineInitFailed(moduleId: String?, failReason: Int) {
        for (l in eventObservers) {
            l.onEngineInitFailed(moduleId, failReason)
        }
    }

    fun fireEngineNotReady(moduleId: String?, ad: AdInfo?, cost: Long, error: Int) {
        for (l in eventObservers) {
            l.onEngineNotReady(moduleId, ad, cost, error)
        }
    }

    fun fireViewWillShow(moduleId: String?, ad: AdInfo?) {
        for (l in eventObservers) {
            l.onViewWillShow(moduleId, ad)
        }
    }

    fun fireViewCreateStart(moduleId: String?, ad: AdInfo?, cost: Long) {
        for (l in eventObservers) {
            l.onViewCreateStart(moduleId, ad, cost)
        }
    }

    fun fireViewCreateFailed(moduleId: String?, ad: AdInfo?, code: Int) {
        for (l in eventObservers) {
            l.onViewCreateFailed(moduleId, ad, code)
        }
    }

    fun fireViewCreateSuccess(moduleId: String?, ad: AdInfo?) {
        for (l in eventObservers) {
            l.onViewCreateSuccess(moduleId, ad)
        }
    }

    fun fireViewRenderFinish(moduleId: String?, ad: AdInfo?) {
        for (l in eventObservers) {
            l.onViewRenderFinish(moduleId, ad)
        }
    }

    fun fireViewRenderTimeout(moduleId: String?, ad: AdInfo?) {
        for (l in eventObservers) {
            l.onViewRenderTimeout(moduleId, ad)
        }
    }

    fun fireJsRuntimeError(moduleId: String?, ad: AdInfo?, errorMsg: String?) {
        for (l in eventObservers) {
            l.onJsRuntimeError(moduleId, ad, errorMsg)
        }
    }

    fun fireTemplateConfigLoadStart(moduleId: String?) {
        for (l in eventObservers) {
            l.onTemplateConfigLoadStart(moduleId)
        }
    }

    fun fireTemplateConfigLoadSuccess(moduleId: String?) {
        for (l in eventObservers) {
            l.onTemplateConfigLoadSuccess(moduleId)
        }
    }

    /**
     * The error code is nullable here, unlike the Int codes of the other failure events, and a
     * null is passed on as it is.
     */
    fun fireTemplateConfigLoadFailed(moduleId: String?, error: Int?) {
        for (l in eventObservers) {
            l.onTemplateConfigLoadFailed(moduleId, error)
        }
    }

    interface EventListener {

        fun onEngineNotReady(moduleId: String?, ad: AdInfo?, cost: Long, error: Int)

        fun onEngineInitStart(moduleId: String?)

        fun onEngineSoLoadSuccess(moduleId: String?, state: Int)

        fun onEngineSoLoadFailed(moduleId: String?, failReason: Int)

        fun onEngineInitSuccess(moduleId: String?)

        fun onEngineInitFailed(moduleId: String?, failReason: Int)

        fun onViewWillShow(moduleId: String?, ad: AdInfo?)

        fun onViewCreateStart(moduleId: String?, ad: AdInfo?, cost: Long)

        fun onViewCreateFailed(moduleId: String?, ad: AdInfo?, code: Int)

        fun onViewCreateSuccess(moduleId: String?, ad: AdInfo?)

        fun onViewRenderFinish(moduleId: String?, ad: AdInfo?)

        fun onViewRenderTimeout(moduleId: String?, ad: AdInfo?)

        fun onJsRuntimeError(moduleId: String?, ad: AdInfo?, errorMsg: String?)

        fun onTemplateConfigLoadStart(moduleId: String?)

        fun onTemplateConfigLoadSuccess(moduleId: String?)

        fun onTemplateConfigLoadFailed(moduleId: String?, error: Int?)

    }
}
