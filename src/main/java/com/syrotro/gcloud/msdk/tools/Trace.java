package com.syrotro.gcloud.msdk.tools;

/**
 * Where a report comes from: the class, method and line of the code that called the method which
 * creates the Trace.
 */
public class Trace {
    public String clazzName = "";
    public String methodName = "";
    public int lineNum = -1;

    public Trace() {
        // 0 is getStackTrace, 1 this constructor, 2 the reporting helper, 3 its caller
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > 3) {
            clazzName = stack[3].getClassName();
            methodName = stack[3].getMethodName();
            lineNum = stack[3].getLineNumber();
        }
    }
}
