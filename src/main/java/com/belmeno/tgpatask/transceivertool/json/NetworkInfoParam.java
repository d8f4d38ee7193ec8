package com.belmeno.tgpatask.transceivertool.json;

import java.util.ArrayList;

/**
 * Parameters of the delay, loss and bandwidth detections, built with {@link Builder}.
 */
public class NetworkInfoParam {
    private final int count;
    private final int size;
    private final int sotimeout;
    private final int waittime;
    private final int duration;
    private final String localSessionId;
    private final ArrayList<String> ips;

    private NetworkInfoParam(Builder builder) {
        count = builder.count;
        size = builder.size;
        sotimeout = builder.sotimeout;
        waittime = builder.waittime;
        duration = builder.duration;
        localSessionId = builder.localSessionId;
        ips = builder.ips;
    }

    public int getCount() {
        return count;
    }

    public int getSize() {
        return size;
    }

    public int getSotimeout() {
        return sotimeout;
    }

    public int getWaittime() {
        return waittime;
    }

    public int getDuration() {
        return duration;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }

    public ArrayList<String> getIps() {
        return ips;
    }

    public static class Builder {
        private int count;
        private int size;
        private int sotimeout;
        private int waittime;
        private int duration;
        private String localSessionId = "";
        private ArrayList<String> ips = new ArrayList<>();

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder sotimeout(int sotimeout) {
            this.sotimeout = sotimeout;
            return this;
        }

        public Builder waittime(int waittime) {
            this.waittime = waittime;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder localSessionId(String localSessionId) {
            this.localSessionId = localSessionId;
            return this;
        }

        public Builder ips(ArrayList<String> ips) {
            this.ips = ips == null ? new ArrayList<String>() : new ArrayList<>(ips);
            return this;
        }

        public NetworkInfoParam build() {
            return new NetworkInfoParam(this);
        }
    }
}
