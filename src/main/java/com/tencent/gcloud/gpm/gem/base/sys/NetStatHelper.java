package com.tencent.gcloud.gpm.gem.base.sys;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Packet, drop and error counters of the Wi-Fi (wlan*) and mobile (rmnet*) interfaces, read from
 * /proc/net/dev.
 */
public class NetStatHelper {

    public static class DevNetStat {
        public long wlan_snd_packets;
        public long wlan_rcv_packets;
        public long wlan_snd_drops;
        public long wlan_rcv_drops;
        public long wlan_snd_errs;
        public long wlan_rcv_errs;
        public long rmnet_snd_packets;
        public long rmnet_rcv_packets;
        public long rmnet_snd_drops;
        public long rmnet_rcv_drops;
        public long rmnet_snd_errs;
        public long rmnet_rcv_errs;
    }

    public static DevNetStat getNetStat() {
        return parse("/proc/net/dev");
    }

    static DevNetStat parse(String path) {
        DevNetStat stat = new DevNetStat();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                String[] f = line.substring(colon + 1).trim().split("\\s+");
                if (f.length < 12) {
                    continue;
                }
                // receive: bytes packets errs drop ...(8 columns); transmit: bytes packets errs drop
                long rcvPackets = Long.parseLong(f[1]);
                long rcvErrs = Long.parseLong(f[2]);
                long rcvDrops = Long.parseLong(f[3]);
                long sndPackets = Long.parseLong(f[9]);
                long sndErrs = Long.parseLong(f[10]);
                long sndDrops = Long.parseLong(f[11]);
                if (name.startsWith("wlan")) {
                    stat.wlan_rcv_packets += rcvPackets;
                    stat.wlan_rcv_errs += rcvErrs;
                    stat.wlan_rcv_drops += rcvDrops;
                    stat.wlan_snd_packets += sndPackets;
                    stat.wlan_snd_errs += sndErrs;
                    stat.wlan_snd_drops += sndDrops;
                } else if (name.startsWith("rmnet")) {
                    stat.rmnet_rcv_packets += rcvPackets;
                    stat.rmnet_rcv_errs += rcvErrs;
                    stat.rmnet_rcv_drops += rcvDrops;
                    stat.rmnet_snd_packets += sndPackets;
                    stat.rmnet_snd_errs += sndErrs;
                    stat.rmnet_snd_drops += sndDrops;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unreadable counters stay 0
        }
        return stat;
    }

    /**
     * now minus before, field by field; a missing baseline counts as zero.
     */
    public static DevNetStat getNetStatDiff(DevNetStat now, DevNetStat before) {
        if (before == null) {
            before = new DevNetStat();
        }
        DevNetStat d = new DevNetStat();
        d.wlan_snd_packets = now.wlan_snd_packets - before.wlan_snd_packets;
        d.wlan_rcv_packets = now.wlan_rcv_packets - before.wlan_rcv_packets;
        d.wlan_snd_drops = now.wlan_snd_drops - before.wlan_snd_drops;
        d.wlan_rcv_drops = now.wlan_rcv_drops - before.wlan_rcv_drops;
        d.wlan_snd_errs = now.wlan_snd_errs - before.wlan_snd_errs;
        d.wlan_rcv_errs = now.wlan_rcv_errs - before.wlan_rcv_errs;
        d.rmnet_snd_packets = now.rmnet_snd_packets - before.rmnet_snd_packets;
        d.rmnet_rcv_packets = now.rmnet_rcv_packets - before.rmnet_rcv_packets;
        d.rmnet_snd_drops = now.rmnet_snd_drops - before.rmnet_snd_drops;
        d.rmnet_rcv_drops = now.rmnet_rcv_drops - before.rmnet_rcv_drops;
        d.rmnet_snd_errs = now.rmnet_snd_errs - before.rmnet_snd_errs;
        d.rmnet_rcv_errs = now.rmnet_rcv_errs - before.rmnet_rcv_errs;
        return d;
    }
}
