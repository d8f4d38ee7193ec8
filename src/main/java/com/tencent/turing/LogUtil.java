/*
 * Static logging front end that turns any object into text and passes it, with the first argument,
 * to one shared LogPrinter.
 */
package com.tencent.turing;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogUtil {
    public static LogPrinter logger;
    
    static {
        LogUtil.logger = new LogPrinter();
    }
    
    public static void log(final String s, final Object o) {
        LogUtil.logger.print(s, stringify(o));
    }
    
    /**
     * Null stays null, strings pass through, a throwable becomes its full printed stack trace, and
     * any other object uses toString.
     */
    public static String stringify(final Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof String) {
            return (String)o;
        }
        if (o instanceof Throwable) {
            final Throwable t = (Throwable)o;
            final StringWriter out = new StringWriter();
            final PrintWriter writer = new PrintWriter(out);
            t.printStackTrace(writer);
            // The writer is flushed before the buffer is read, so all the trace text is in the
            // StringWriter.
            writer.flush();
            final String string = out.toString();
            writer.close();
            return string;
        }
        return o.toString();
    }
}
