/*
 * Base class that keeps the TuringEnvironment given at construction and returns it from
 * getModuleContext.
 */
package com.tencent.turing;

public abstract class ModuleBase {
    private TuringEnvironment mModuleContext;

    public ModuleBase(TuringEnvironment moduleContext) {
        this.mModuleContext = moduleContext;
    }

    public TuringEnvironment getModuleContext() {
        return this.mModuleContext;
    }
}
