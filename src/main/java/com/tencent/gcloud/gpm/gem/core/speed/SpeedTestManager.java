package com.tencent.gcloud.gpm.gem.core.speed;

import android.content.Context;

import com.tencent.gcloud.gpm.constants.GemConstant;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delay tests against the targets that cloud control lists as "ip:port" entries separated by ','
 * or ';'. Each target is probed a few times and reported as one "gsdk_report_speed" event.
 */
public class SpeedTestManager {
    static final String SPEED_EVENT_NAME = "gsdk_report_speed";
    private static final int PROBES = 3;
    private static final int TIMEOUT_MILLS = 1000;

    private static GemReportHelper sReportHelper;
    private static List<String[]> sTcpTargets = new ArrayList<>();
    private static List<String[]> sUdpTargets = new ArrayList<>();

    public static synchronized void init(Context context, GemReportHelper reportHelper, String tcpCfg, String udpCfg) {
        sReportHelper = reportHelper;
        sTcpTargets = parseTargets(tcpCfg);
        sUdpTargets = parseTargets(udpCfg);
    }

    static List<String[]> parseTargets(String cfg) {
        List<String[]> targets = new ArrayList<>();
        if (cfg == null) {
            return targets;
        }
        for (String entry : cfg.split("[,;]")) {
            String[] ipPort = entry.trim().split(":");
            if (ipPort.length == 2 && !ipPort[0].isEmpty()) {
                targets.add(ipPort);
            }
        }
        return targets;
    }

    /**
     * "tcp" or "udp" tests that protocol's targets; anything else ("down") tests nothing.
     */
    public static void startTest(String protocol) {
        if (GemConstant.LoginConfig.DetectChannel.TCP.equals(protocol)) {
            testTcpSpeed();
        } else if (GemConstant.LoginConfig.DetectChannel.UDP.equals(protocol)) {
            test(GemConstant.LoginConfig.DetectChannel.UDP, sUdpTargets);
        }
    }

    public static void testTcpSpeed() {
        test(GemConstant.LoginConfig.DetectChannel.TCP, sTcpTargets);
    }

    private static void test(String protocol, List<String[]> targets) {
        for (String[] target : targets) {
            SpeedTestStatTask task = createTask(protocol, target[0], toPort(target[1]));
            if (!SpeedTestStatTask.isTaskValid(task)) {
                continue;
            }
            for (int i = 0; i < PROBES; i++) {
                task.run();
            }
            Map<String, String> params = new HashMap<>();
            params.put("protocol", protocol);
            params.put("ip", target[0]);
            params.put("port", target[1]);
            params.put("delay", String.valueOf(task.getCurAvgDelay()));
            params.put("total", String.valueOf(task.getSpeedTestResultList().size()));
            params.put("lost", String.valueOf(task.getSpeedTestResultList().size() - task.getDelayList().size()));
            task.release();
            GemReportHelper helper = sReportHelper;
            if (helper != null) {
                helper.reportEvent(SPEED_EVENT_NAME, params);
            }
        }
    }

    private static int toPort(String port) {
        try {
            return Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A task probing ip:port over UDP, or HAVE_NOT_STARTED when the target is unusable.
     */
    public static SpeedTestStatTask getUdpSpeedTestStatTask(String ip, int port) {
        return createTask(GemConstant.LoginConfig.DetectChannel.UDP, ip, port);
    }

    private static SpeedTestStatTask createTask(String protocol, String ip, int port) {
        if (ip == null || ip.isEmpty() || port <= 0 || port > 65535) {
            return SpeedTestStatTask.HAVE_NOT_STARTED;
        }
        try {
            InetAddress address = InetAddress.getByName(ip);
            ISpeedTester tester = GemConstant.LoginConfig.DetectChannel.TCP.equals(protocol)
                    ? new TcpSpeedTester() : new UdpSpeedTester();
            return new SpeedTestStatTask(tester, address, port, TIMEOUT_MILLS);
        } catch (Exception e) {
            GPMLogger.w("[SpeedTestManager] bad target " + ip + ": " + e.getMessage());
            return SpeedTestStatTask.HAVE_NOT_STARTED;
        }
    }
}
