package com.tencent.gcloud.gpm.qcc;

public class GpuVendorAdreno extends AbstractGpuVendorBase {

	GpuVendorAdreno(String vendor, int level) {
		super(vendor, level);
	}
	
	/**
	 * Element 0 is skipped; the first numeric token picks a series by rounding down to hundreds,
	 * e.g. 430 gives 400.
	 */
	@Override
	int checkDeviceClassByGpu(String[] gpus, int[] validLevel, int level) { 
		int defaultResult = validLevel[0];
	    int tries = 0;
	    int minNum = 1;
	    /*
	         For Adreno, if gpu_string contain the number in 320s. means that it should use 3xx config
	         e.g. Adreno 305  ==> use 3xx config; 
	                      309 ==> use 3xx config; 
	                      430 ==> use 4xx config
	     */
	    for (int i = 1; i < gpus.length; ++i) {
	        String token = gpus[i];
	        if (!isValidInt(token)) {
	        	continue;
	        }
	        
	        // Reads the value isValidInt left in sValidNumber, so no other call may come between
	        // them.
	        int number = sValidNumber;
	        int seriesNumber = number / 100 * 100;
	        if(seriesMap != null && seriesMap.containsKey(String.valueOf(seriesNumber))) {
	            SeriesParam params = seriesMap.get(String.valueOf(seriesNumber));
	            int[] paramLevels = params.getParamValue();
	            
	             //for no perfsight config situation
	            if (paramLevels == null) {
	            	 return defaultResult;
	            }
	            
	            defaultResult = validLevel[0];
	            tries = 0;
	            // make sure the try will not overflow
	            while (tries < level) {
	            	// Walks the thresholds upward; each one met moves to the next level, capped at
	            	// level entries.
	            	if (number < paramLevels[tries]) {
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
	        else { // to verify the gpu vendor string but has no matching number, threat it as lowest
	        	// A numeric token with no configured series returns the last level at once; later
	        	// tokens are not examined.
	        	return validLevel[level - 1];
	        }
	    }
	    
	    return defaultResult;
	}
}
