/*
 * Sends one request body as an HTTP POST to the configured server and returns a status with the
 * response bytes. It first classifies the active network from the connectivity service: with no
 * network it fails without connecting, and on a mobile network with a system proxy it connects
 * through that proxy. Each stage maps failures to its own negative status: -1xxx while opening the
 * connection, -2xxx while writing or on a non-200 reply, -4xxx while reading the body. Only a 200
 * reply whose body is read completely returns status 0 with the bytes.
 */
package com.tencent.turing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

public class HttpTransport implements Sender {
    public final TuringShark shark;

    public HttpTransport(TuringShark shark) {
        this.shark = shark;
    }

    @Override
    public Sender.Response request(int flags, byte[] payload) throws Throwable {
        // debugMode on the shared TuringShark selects the test server URL instead of the
        // production one.
        String baseUrl = this.shark.debugMode ? this.shark.testServerUrl : this.shark.serverUrl;
        Context context = AppContext.context;
        // Becomes true only when the server answers 200; the body is read only in that case.
        boolean responded = false;
        // Assigned here only if the connectivity lookup throws; otherwise the block below derives
        // it from the NetworkInfo.
        NetworkHelper.NetworkType type = null;
        NetworkInfo info = null;
        try {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Throwable th) {
            String msg = th.getMessage();
            // without the ACCESS_NETWORK_STATE permission the network is assumed to be usable
            if (msg != null && msg.contains("ACCESS_NETWORK_STATE")) {
                type = NetworkHelper.NetworkType.CONN_WIFI;
            } else {
                type = NetworkHelper.NetworkType.CONN_NONE;
            }
        }
        if (type == null) {
            // Only a connecting or connected network counts; a null NetworkInfo or any other state
            // means no network.
            if (info != null && (info.getState() == NetworkInfo.State.CONNECTING
                    || info.getState() == NetworkInfo.State.CONNECTED)) {
                // Type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE; on mobile, a
                // proxy with a non-empty host and a positive port selects the proxied route.
                if (info.getType() == 1) {
                    type = NetworkHelper.NetworkType.CONN_WIFI;
                } else if (info.getType() == 0) {
                    String proxyHost = NetworkHelper.getProxyHost(context);
                    if (proxyHost != null && proxyHost.length() > 0 && NetworkHelper.getProxyPort(context) > 0) {
                        type = NetworkHelper.NetworkType.CONN_CMWAP;
                    } else {
                        type = NetworkHelper.NetworkType.CONN_CMNET;
                    }
                } else {
                    // Any other connected network type is treated as a direct connection.
                    type = NetworkHelper.NetworkType.CONN_CMNET;
                }
            } else {
                type = NetworkHelper.NetworkType.CONN_NONE;
            }
        }

        HttpURLConnection conn = null;
        int status;
        // With no network the call fails with -1052 and no connection is opened.
        if (type == NetworkHelper.NetworkType.CONN_NONE) {
            status = -1052;
        } else {
            try {
                URL path = new URL(baseUrl);
                if (type == NetworkHelper.NetworkType.CONN_CMWAP) {
                    // The proxy address is created unresolved, so no DNS lookup for the proxy host
                    // happens at this point.
                    conn = (HttpURLConnection) path.openConnection(new Proxy(Proxy.Type.HTTP,
                            InetSocketAddress.createUnresolved(NetworkHelper.getProxyHost(context), NetworkHelper.getProxyPort(context))));
                } else {
                    conn = (HttpURLConnection) path.openConnection();
                }
                // 15-second read and connect timeouts bound how long this call can block on an
                // unresponsive server.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                // Status 0 means a connection object exists and the POST may go ahead.
                status = 0;
            } catch (MalformedURLException e8) {
                e8.printStackTrace();
                status = -1053;
            } catch (IllegalArgumentException e9) {
                e9.printStackTrace();
                status = -1057;
            } catch (SecurityException e11) {
                e11.printStackTrace();
                status = -1058;
            } catch (UnsupportedOperationException e12) {
                e12.printStackTrace();
                status = -1059;
            } catch (IOException e13) {
                e13.printStackTrace();
                status = -1056;
            } catch (Throwable e14) {
                e14.printStackTrace();
                status = -1000;
            }
        }

        if (status == 0) {
            try {
                // A null payload throws at the length read and is caught below as -2000.
                byte[] requestBody = payload;
                int conLength = requestBody.length;
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-cache");
                // Redirects are not followed, so a redirect reply ends as a status such as -2302
                // for a 302.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestProperty("User-Agent", "QQPimSecure");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Accept-Charset", "utf-8");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Content-length", "" + conLength);
                try {
                    // Connection: close is only requested above API level 13; any failure reading
                    // the build values is swallowed and the header is simply not set.
                    String sdkVersionNum = Build.VERSION.SDK;
                    int sdkVersion = Build.VERSION.SDK_INT;
                    if (sdkVersionNum != null && sdkVersion > 13) {
                        conn.setRequestProperty("Connection", "close");
                    }
                } catch (Exception e) {
                }
                // Writing the body and then asking for the response code is what performs the
                // actual exchange.
                OutputStream out = conn.getOutputStream();
                out.write(requestBody);
                out.flush();
                out.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    status = 0;
                    responded = true;
                } else if (responseCode != -1) {
                    // Non-200 codes become -2000 minus the code, e.g. 500 gives -2500; -1, meaning
                    // no valid HTTP reply, gives plain -2000.
                    status = -2000 - responseCode;
                } else {
                    status = -2000;
                }
            } catch (IllegalAccessError e2) {
                status = -2060;
                e2.printStackTrace();
            } catch (IllegalStateException e3) {
                status = -2061;
                e3.printStackTrace();
            } catch (ProtocolException e4) {
                status = -2051;
                e4.printStackTrace();
            } catch (IOException e5) {
                status = -2056;
                e5.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
                status = -2000;
            }
        }
        // Any failure before or during the exchange returns its status with an empty body.
        if (status != 0) {
            return Sender.Response.of(status, new byte[0]);
        }

        AtomicReference<byte[]> reference = new AtomicReference<>();
        // Stays -4000 if reading throws something other than an IOException.
        int readStatus = -4000;
        // Reaching this point means status is 0, so the exchange succeeded with a 200 reply.
        if (conn != null && responded) {
            byte[] data = null;
            try {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                while (true) {
                    // The body is copied one byte at a time until the end of the stream.
                    int len = inputStream.read();
                    if (len == -1) {
                        break;
                    }
                    bout.write(len);
                }
                data = bout.toByteArray();
                readStatus = 0;
            } catch (IOException e6) {
                e6.printStackTrace();
                readStatus = -4056;
            } catch (Exception e7) {
                e7.printStackTrace();
            }
            // The connection is disconnected after reading, whether or not the read succeeded.
            reference.set(data);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A failed read returns its status with an empty body instead of partial data.
        if (readStatus != 0) {
            return Sender.Response.of(readStatus, new byte[0]);
        }
        return Sender.Response.of(readStatus, reference.get());
    }
}
