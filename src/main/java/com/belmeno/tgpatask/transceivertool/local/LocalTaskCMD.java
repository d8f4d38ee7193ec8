/*
 * Maps command strings from task data to commands; getByCMD returns the first constant, in
 * declaration order, whose string equals the value, or UNKNOWN for an unmatched or null value.
 */
package com.belmeno.tgpatask.transceivertool.local;

public enum LocalTaskCMD
{
	UNKNOWN("unknown"),
	LOG("log"),
	DNS("dns"),
	COUTOMEPIPE("customepipe"),
	/**
	 * ICMP and PING share "ping", so getByCMD("ping") always yields ICMP, never PING.
	 */
	ICMP("ping"),
	PING("ping"),
	UDP("udp"),
	QOS("qos"),
	TAPD("tapd"),
	TAPDOPTION("tapdoption"),
	TAPDTEMP("tapdtemp");
	private final String cmd;

	LocalTaskCMD(String cmdValue) {
		cmd = cmdValue;
	}

	public String getCMD() {
		return cmd;
	}

	public static LocalTaskCMD getByCMD(String value) {
		for (LocalTaskCMD lc : LocalTaskCMD.values()) {
			if (lc.getCMD().equals(value)) {
				return lc;
			}
		}
		return UNKNOWN;
	}
}
