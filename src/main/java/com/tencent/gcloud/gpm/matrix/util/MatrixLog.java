/*
 * Static logging front end that forwards every call to one replaceable MatrixLogImp. By default
 * that target is debugLog, which sends each level to the matching GPMLogger method.
 * setMatrixLogImp swaps the target for all later calls from any caller. Each static method checks
 * the target for null first, so setting null silences logging instead of throwing.
 */
package com.tencent.gcloud.gpm.matrix.util;

import com.tencent.gcloud.gpm.utils.GPMLogger;

public class MatrixLog {


    /**
     * Default target: each level runs String.format only when at least one argument is passed, so
     * a bare message with a percent sign is logged as is. For example, v("%d ms", 12) logs "12 ms"
     * while v("50%") logs "50%".
     */
    private static MatrixLogImp debugLog = new MatrixLogImp() {

        @Override
        public void v(final String msg, final Object... objects) {
            if (null != objects && objects.length != 0) {
                GPMLogger.v(String.format(msg, objects));
            }
            else {
                GPMLogger.v(msg);
            }
        }

        @Override
        public void i(final String msg, final Object... objects) {
            if (null != objects && objects.length != 0) {
                GPMLogger.i(String.format(msg, objects));
            }
            else {
                GPMLogger.i(msg);
            }
        }

        @Override
        public void d(final String msg, final Object... objects) {
            if (null != objects && objects.length != 0) {
                GPMLogger.d(String.format(msg, objects));
            }
            else {
                GPMLogger.d(msg);
            }
        }

        @Override
        public void w(final String msg, final Object... objects) {
            if (null != objects && objects.length != 0) {
                GPMLogger.w(String.format(msg, objects));
            }
            else {
                GPMLogger.w(msg);
            }
        }

        @Override
        public void e(final String msg, final Object... objects) {
            if (null != objects && objects.length != 0) {
                GPMLogger.e(String.format(msg, objects));
            }
            else {
                GPMLogger.e(msg);
            }
        }

        // In the default target this call does nothing: the tag, throwable and message are all
        // dropped.
        @Override
        public void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {

        }
    };

    /**
     * Shared by every static method; it starts as debugLog and only setMatrixLogImp changes it.
     */
    private static MatrixLogImp matrixLogImp = debugLog;


    private MatrixLog() {
    }

    /**
     * Takes effect for every later call; passing null turns all static logging methods into
     * no-ops.
     */
    public static void setMatrixLogImp(final MatrixLogImp matrixLogImp) {
        MatrixLog.matrixLogImp = matrixLogImp;
    }

    public static MatrixLogImp getImpl() {
        return matrixLogImp;
    }

    public static void v(final String msg, final Object... objects) { // verbose
        if (null != matrixLogImp) {
            matrixLogImp.v(msg, objects);
        }
    }

    public static void e(final String msg, final Object... objects) {
        if (null != matrixLogImp) {
            matrixLogImp.e(msg, objects);
        }
    }

    public static void w(final String msg, final Object... objects) {
        if (null != matrixLogImp) {
            matrixLogImp.w(msg, objects);
        }
    }

    public static void i(final String msg, final Object... objects) {
        if (null != matrixLogImp) {
            matrixLogImp.i(msg, objects);
        }
    }

    public static void d(final String msg, final Object... objects) {
        if (null != matrixLogImp) {
            matrixLogImp.d(msg, objects);
        }
    }

    /**
     * Only as useful as the current target: with debugLog installed nothing is printed.
     */
    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        if (null != matrixLogImp) {
            matrixLogImp.printErrStackTrace(tag, tr, format, args);
        }
    }


    /**
     * Contract for a log target; objects are the format arguments for msg, and each implementation
     * decides how to combine them.
     */
    public interface MatrixLogImp {
        void v(final String msg, final Object... objects); // verbose

        void i(final String msg, final Object... objects); // info

        void d(final String msg, final Object... objects);

        void w(final String msg, final Object... objects); // warn

        void e(final String msg, final Object... objects); // error

        void printErrStackTrace(final String tag, final Throwable tr, final String format, final Object... args);
    }
}
