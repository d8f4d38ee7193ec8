/*
 * Times how long opening a TCP connection to a host takes and returns it as whole milliseconds in
 * a short, or -1 on any failure; each call opens and closes its own socket, so release has nothing
 * to free.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

final class TcpSpeedTester extends AbsSpeedTester
{
    private static final short GET_DELAY_FAILED = -1;

    TcpSpeedTester()
    {
    }

    @Override
    public short getDelayInternal(final InetAddress inetAddress, final int port, final int timeoutMills)
    {
        Socket socket = null;
        try
        {
            socket = new Socket();
            final long startTimeMills = getCurrentTimeMills();
            // A timeout, refusal or unreachable host throws here and lands in the catch below,
            // giving GET_DELAY_FAILED; a timeoutMills of 0 makes the JDK wait without limit.
            socket.connect(new InetSocketAddress(inetAddress, port), timeoutMills);
            final long endTimeMills = getCurrentTimeMills();
            // Capped at the timeout so the value fits in a short when the caller's timeout does.
            return (short) Math.min(timeoutMills, endTimeMills - startTimeMills);
        }
        catch (Throwable tr)
        {
            // ignore
        }
        finally
        {
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
            }
            catch (IOException e)
            {
                // ignore
            }
        }

        return GET_DELAY_FAILED;
    }

    @Override
    public void release()
    {
        // nothing to do
    }
}
