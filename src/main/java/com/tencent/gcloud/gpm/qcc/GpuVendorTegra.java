/*
 * Classifies Tegra GPUs by an exact match of a token after the first against seriesMap keys. No
 * model number is parsed, so the threshold walk behaves as if the number were 0. It advances past
 * each threshold that is zero or negative and stops at the first positive one.
 */
package com.tencent.gcloud.gpm.qcc;

public class GpuVendorTegra extends AbstractGpuVendorBase {

	GpuVendorTegra(String vendor, int level) {
		super(vendor, level);
	}
	
	@Override
	int checkDeviceClassByGpu(String[] gpus, int[] validLevel, int level) {
        SeriesParam param = null;
        
        for (int i = 1; i < gpus.length; ++i) {
        	String token = gpus[i];
        	if (seriesMap.containsKey(token)) {
        		SeriesParam params = seriesMap.get(token);
        		param = params;
        		break;
        	}
        }
        
        if (param  == null) {
        	return validLevel[0];
        }
        
        int[] paramLevels = param.getParamValue();
        if (paramLevels == null) {
            return validLevel[0];
        }
        
        int tries = 0;
        int minNum = 1;
        int defaultResult = validLevel[0];
        while (tries < level) {
        	// Equivalent to the other vendors' number-below-threshold test with a number of 0; for
        	// example, thresholds {0,0,5} with level 3 give validLevel[2].
        	if (paramLevels[tries] > 0) { 
        		return defaultResult;
        	}
        	
        	if (minNum >= level) {
        		break;
        	}
        	
        	defaultResult = validLevel[minNum];
            ++minNum;
        	++tries;
        }
        
        return defaultResult;
	}

}
