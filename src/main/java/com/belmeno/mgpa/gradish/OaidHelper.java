package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.base.AsusDidGetter;
import com.belmeno.mgpa.deviceid.base.HonorDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.HuaweiDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.MeizuIdGetter;
import com.belmeno.mgpa.deviceid.base.MsaDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.NubiaIdGetter;
import com.belmeno.mgpa.deviceid.base.OppoIdGetter;
import com.belmeno.mgpa.deviceid.base.SamsungIdGetter;
import com.belmeno.mgpa.deviceid.base.VivoIdGetter;
import com.belmeno.mgpa.deviceid.base.XiaomiIdGetter;
import com.belmeno.mgpa.deviceid.base.ZuiDeviceIdGetter;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The device's OAID from the id getter of its maker (deviceid.base), waited for at most three
 * seconds; kept once found. "" on other makers, or when the getter fails.
 */
public class OaidHelper {
    private static volatile String oaid;

    public static String getOaid() {
        if (oaid != null) {
            return oaid;
        }
        final String[] result = {""};
        final CountDownLatch done = new CountDownLatch(1);
        IDeviceIDGetter callback = new IDeviceIDGetter() {
            @Override
            public void onComplete(DeviceIDResult code, String id) {
                if (code == DeviceIDResult.SUCCESS && id != null) {
                    result[0] = id;
                }
                done.countDown();
            }
        };
        if (!query(AppUtil.getAppContext(), DeviceUtil.getProductManufacture().toLowerCase(), callback)) {
            return "";
        }
        try {
            done.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!result[0].isEmpty()) {
            oaid = result[0];
        }
        return result[0];
    }

    private static boolean query(Context context, String maker, IDeviceIDGetter callback) {
        switch (maker) {
            case "xiaomi":
            case "redmi":
                new XiaomiIdGetter(context, callback).getOaid();
                return true;
            case "vivo":
                new VivoIdGetter(context, callback).queryVivoOaid();
                return true;
            case "huawei":
                new HuaweiDeviceIdGetter(context, callback).getOaidBySetting();
                return true;
            case "honor":
                new HonorDeviceIdGetter(context, callback).connect();
                return true;
            case "oppo":
            case "oneplus":
            case "realme":
                new OppoIdGetter(context, callback).requestOuid();
                return true;
            case "samsung":
                new SamsungIdGetter(context, callback).requestSamsungOaid();
                return true;
            case "meizu":
                new MeizuIdGetter(context, callback).queryMeizuOaid();
                return true;
            case "nubia":
                new NubiaIdGetter(context, callback).queryNubiaOaid();
                return true;
            case "asus":
                new AsusDidGetter(context, callback).connect();
                return true;
            case "lenovo":
            case "motorola":
                new ZuiDeviceIdGetter(context, callback).connect();
                return true;
            case "zte":
            case "freemeos":
            case "ssui":
                new MsaDeviceIdGetter(context, callback).connect();
                return true;
            default:
                return false;
        }
    }
}
