/*
 * Maps the task type string to a constant; getByType returns UNKNOWN for any unmatched or null
 * string, which the factory rejects as an invalid task.
 */
package com.belmeno.tgpatask.transceivertool.local;

public enum LocalTaskType {
	UNKNOWN("unknown"),
	TASK("localTask"),
	MONITOR("localMonitor");
	private final String type;
	LocalTaskType(String taskType) {
		type = taskType;
	}
	public String getType() {
		return type;
	}

	public static LocalTaskType getByType(String value) {
		for (LocalTaskType lt : LocalTaskType.values()) {
			if (lt.getType().equals(value)) {
				return lt;
			}
		}
		return UNKNOWN;
	}
}
