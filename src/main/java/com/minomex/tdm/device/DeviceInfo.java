package com.minomex.tdm.device;

/**
 * One device value read through MinoMex. Only status 0 carries a value; see the MinoMex STATUS_*
 * constants for the others.
 */
public class DeviceInfo<T> {
	public int status;
	public T value;

	public DeviceInfo(int status, T value){
		this.status = status;
		this.value = value;
	}
}
