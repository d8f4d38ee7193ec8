/*
 * Maps a Mali GPU name, already split into tokens, to a device class level. Tokens after the first
 * are scanned, and the first one that starts with a seriesMap key fixes the series. The first
 * digit run in that or a later token becomes the model number. That number is walked through the
 * series thresholds in order, and the index reached picks the entry from validLevel.
 */
package com.tencent.gcloud.gpm.qcc;

import java.util.Iterator;
import java.util.Map;

public class GpuVendorMali extends AbstractGpuVendorBase {
	
	GpuVendorMali(String vendor, int level) {
		super(vendor, level);
	}
	
	@Override
	int checkDeviceClassByGpu(String[] gpus, int[] validLevel, int level) {
		int defaultResult = validLevel[0];
	    int tries = 0;
	    int number = 0;
	    SeriesParam param = null;
	    String series = "";
	    for (int i = 1; i < gpus.length; ++i) {
	        String token = gpus[i];
	        if (token == null || token.length() == 0) {
	            continue;
	        }
	        
	        // The series is matched only once. When several keys prefix the token, the map's
	        // iteration order decides which one wins.
	        if ("".equals(series) && param == null) {
	            Iterator<Map.Entry<String, SeriesParam>> iter = seriesMap.entrySet().iterator();
	            while (iter.hasNext()) {
	                Map.Entry<String, SeriesParam> entry = iter.next();
	                String key = entry.getKey();
	                if (token.startsWith(key)) {
	                    series = key;
	                    param = entry.getValue();
	                    break;
	                }
	            }
	        }
	        
	        if (param != null) {
	            int start = 0;
	            int end = 0;
	            // locate the first run of digits in the token
	            for (int cha = 0; cha < token.length(); ) {
	            	if (Character.isDigit(token.charAt(cha))) {
	                    if (start == 0) {
	                      start = cha;
	                      end = start;
	                    }
	                    else {
	                      end = cha;
	                    }
	                    
	                    ++cha;
	                }
	            	else {
	            		if (start != 0) {
	                        break;
	                    }
	                    
	                    ++cha;
	                }
	            }
	            
	            if (end >= token.length()) {
	            	end = token.length() - 1;
	            }
	            
	            // end stays 0 when no digit run was found after index 0, and the whole lookup then
	            // returns validLevel[0].
	            if (end == 0) {
	            	return validLevel[0];
	            }
	            
	            String s = null;
	            if (end >= start && end < token.length()) {
	            	s = token.substring(start, end + 1);
	                if (s != null && s.length() != 0) {
	                    if (isValidInt(s)) {
	                        number = sValidNumber;
	                        break;
	                    }
	                }
	                else {
	                    return validLevel[0];
	                }  
	            }
	        }	   
	    }
	    
	    // If a series matched but no token produced a number, number is still 0 and is compared as
	    // such.
	    if (param != null) {
	        defaultResult = validLevel[0];
	        tries = 0;
	        int maxNum = 1;
	        int[] paramLevels = param.getParamValue();
	        if (paramLevels == null) {
	            return validLevel[0];
	        }
	        
	        defaultResult = validLevel[0];
	        tries = 0;
	        
	        // Each threshold the number reaches promotes the result to the next validLevel entry;
	        // the first one it misses returns the current result. For example, thresholds
	        // {0,600,800} with level 3 and number 720 pass 0 and 600 and stop at validLevel[2],
	        // while 500 stops at validLevel[1]. paramLevels and validLevel need at least level
	        // entries.
	        while (tries < level) {
	        	if (number < paramLevels[tries]) {
	        		return defaultResult;
	        	}
	        	
	        	if (maxNum >= level) {
	        		break;
	        	}
	        	
	        	defaultResult = validLevel[maxNum];
	        	++maxNum;
	        	++tries;
	        }        
	    }
	    
	    return defaultResult;
	}

}
