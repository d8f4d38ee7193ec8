/*
 * Collects details of the current Wi-Fi link. The constructor reads BSSID, link speed and a
 * derived gateway address from a WifiInfo, and SetScanInfo then adds band, signal level, channel
 * width and the frequency ranges the channel occupies from a ScanResult. Ranges are (low, high)
 * MHz pairs built as center ± half the channel width. GetWifiRangeListByScanResult computes the
 * same ranges straight from a ScanResult without touching any instance state.
 */
package com.tencent.gcloud.gpm.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.util.Pair;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class WifiDetail {
    /**
     * WIFI频段
     */
    public enum WiFiBand {
        GHZ_UNKNOWN, //未知
        GHZ2_4,//2.4Ghz 802.11b/g
        GHZ5; //5Ghz 802.11a
    }

    /**
     * WIFI信道宽带
     */
    public enum WiFiWidth {
        MHZ_20(20), //20Mhz
        MHZ_40(40), //40Mhz
        MHZ_80(80), //80Mhz
        MHZ_160(160), //160Mhz
        MHZ_80_PLUS(80), // 有2个中心频率，每个中心频率的宽度为80Mhz
        MHZ_320(320), //320Mhz
        MHZ_UNKNOWN(-1);// 未知

        private final int frequencyWidth;//频率宽度
        /**
         * Integer division: 20 gives 10, and MHZ_UNKNOWN's -1 gives 0.
         */
        private final int frequencyWidthHalf;//频率宽度的一半
        WiFiWidth(int width){
            frequencyWidth = width;
            frequencyWidthHalf = frequencyWidth/2;
        }

        public int getFrequencyWidth() {
            return frequencyWidth;
        }

        public int getFrequencyWidthHalf() {
            return frequencyWidthHalf;
        }
    }

    private int mPrimaryFrequency = 0;//扫描到的频率
    private int mCenterFreq0 = 0;//中心频率1
    private int mCenterFreq1 = 0;//中心频率2
    private int mLevel = 0;//信号强度

    private int mSpeed;//连接速度
    private String mBssid;//ap信息
    private String mGateIpAddress;//路由的IP

    /**
     * Filled only by SetScanInfo on API 23 and above; each call appends, so repeated calls
     * accumulate ranges.
     */
    private List<Pair<Integer,Integer>> mRangList;//扫描到,可能在用的频率范围
    private WiFiBand mWiFiBand = WiFiBand.GHZ_UNKNOWN;//频段
    private WiFiWidth mWiFiWidth = WiFiWidth.MHZ_UNKNOWN;//频宽

    /**
     * 通过获取WifiInfo初始化WIFI的基本连接信息
     */
    WifiDetail(WifiInfo info){
        try{
           // The BSSID comes from a static getBSSIDByJar(WifiInfo) looked up by name; if that
           // class or method is missing or the call fails, it becomes "NA".
           Class  clazz  = Class.forName("com.tencent.gcloud.gpm.apm.WifiHelper");
            Method method = clazz.getMethod("getBSSIDByJar",new Class[]{WifiInfo.class});
            mBssid = (String) method.invoke(null,info);
        }catch (Exception e){
            GPMLogger.w(e.getMessage());
            mBssid = "NA";
        }

        // info must be non-null; the speed is in Mbps as WifiInfo reports it.
        mSpeed = info.getLinkSpeed();
        String ip = convertIpAddress(info.getIpAddress());
        mGateIpAddress = ip.substring(0,ip.lastIndexOf(".") + 1) + "1";
        mRangList = new ArrayList<>();
    }

    /**
     * 根据扫描信息设置基本WiFi信息
     */
    public void SetScanInfo(ScanResult result){
        //根据扫描频率区分频段
        mPrimaryFrequency = result.frequency;
        // Anything above 5000 MHz counts as 5 GHz, so both 5000 itself and 2437 give GHZ2_4.
        mWiFiBand = mPrimaryFrequency > 5000 ? WiFiBand.GHZ5 : WiFiBand.GHZ2_4;
        mLevel = result.level;

        // channelWidth and the center frequencies exist on ScanResult only from API 23; below that
        // the width stays MHZ_UNKNOWN and no ranges are added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCenterFreq0 = result.centerFreq0;
            mCenterFreq1 = result.centerFreq1;
            mWiFiWidth = calcWiFiWidth(result.channelWidth);
            getWiFiRangeList();
        }
        GPMLogger.d(String.format("wifi ino %d %d %d %d MHZ %d dBm %d Mbps  %s %s" ,mPrimaryFrequency,mCenterFreq0,mCenterFreq1,mWiFiWidth.getFrequencyWidth(),mLevel,mSpeed,mBssid,mGateIpAddress));
    }

    /**
     * Same mapping as getWiFiRangeList, but returns a new list on each call; below API 23 the list
     * is empty.
     */
    public static List<Pair<Integer,Integer>> GetWifiRangeListByScanResult(ScanResult result){
        List<Pair<Integer,Integer>> wifiRangeList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WiFiWidth wiFiWidth = calcWiFiWidth(result.channelWidth);
            switch (wiFiWidth) {
                case MHZ_20:
                    // A 20 MHz channel is centered on the primary frequency, e.g. 2437 gives
                    // (2427, 2447).
                    wifiRangeList.add(getRange(result.frequency,wiFiWidth));
                    break;
                case MHZ_40:
                case MHZ_80:
                case MHZ_160:
                case MHZ_320:
                    // Wider channels use centerFreq0, e.g. 80 MHz at 5210 gives (5170, 5250).
                    wifiRangeList.add(getRange(result.centerFreq0,wiFiWidth));
                    break;
                case MHZ_80_PLUS:
                    // 80+80 spans two separate 80 MHz segments, one per center frequency, e.g.
                    // 5210 and 5775 give (5170, 5250) and (5735, 5815).
                    wifiRangeList.add(getRange(result.centerFreq0,WiFiWidth.MHZ_80));
                    wifiRangeList.add(getRange(result.centerFreq1,WiFiWidth.MHZ_80));
                    break;
                default:
                    break;
            }
        }
        return wifiRangeList;
    }

    /**
     * Maps ScanResult channel-width constants to WiFiWidth; any other value gives MHZ_UNKNOWN,
     * which adds no range.
     */
    private static WiFiWidth calcWiFiWidth( int wifiChannelWidth) {
        WiFiWidth wiFiWidth = WiFiWidth.MHZ_UNKNOWN;
        switch (wifiChannelWidth){
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                wiFiWidth = WiFiWidth.MHZ_20;
                break;
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                wiFiWidth = WiFiWidth.MHZ_40;
                break;
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                wiFiWidth = WiFiWidth.MHZ_80;
                break;
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                wiFiWidth = WiFiWidth.MHZ_160;
                break;
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                wiFiWidth = WiFiWidth.MHZ_80_PLUS;
                break;
           case ScanResult.CHANNEL_WIDTH_320MHZ:
                wiFiWidth = WiFiWidth.MHZ_320;
                break;
            default:
                break;
        }
        return wiFiWidth;
    }

    /**
     * Relies on mWiFiWidth and the frequencies being set first, as SetScanInfo does; it appends to
     * mRangList rather than replacing it.
     */
    private  void getWiFiRangeList(){
        switch (mWiFiWidth) {
            case MHZ_20:
                mRangList.add(getRange(mPrimaryFrequency,mWiFiWidth));
                break;
            case MHZ_40:
            case MHZ_80:
            case MHZ_160:
            case MHZ_320:
                mRangList.add(getRange(mCenterFreq0,mWiFiWidth));
                break;
            case MHZ_80_PLUS:
                mRangList.add(getRange(mCenterFreq0,WiFiWidth.MHZ_80));
                mRangList.add(getRange(mCenterFreq1,WiFiWidth.MHZ_80));
                break;
            default:
                break;
        }
    }

    public List<Pair<Integer,Integer>> getRangeList(){
        // Returns the internal list itself, so changes made by the caller show up here.
        return mRangList;
    }

    public int getSpeed(){
        return mSpeed;
    }

    public int getLevel() {
        return mLevel;
    }

    public WiFiBand getWiFiBand() {
        return mWiFiBand;
    }

    public WiFiWidth getWiFiWidth() {
        return mWiFiWidth;
    }

    public String getBssid() {
        return mBssid;
    }

    public String getGateIp(){
        return mGateIpAddress;
    }

    private static String convertIpAddress(int ipAddress) {
        String ipString = "ERROR";
        try{
            int endianIp = ipAddress;
            if (ByteOrder.LITTLE_ENDIAN.equals(ByteOrder.nativeOrder())) {
                endianIp = Integer.reverseBytes(ipAddress);
            }
            byte[] ipByteArray = BigInteger.valueOf(endianIp).toByteArray();
            InetAddress inetAddress = InetAddress.getByAddress(ipByteArray);
            ipString = inetAddress.getHostAddress();
        }catch (Exception ignored){}
        return ipString;
    }

    /**
     * The caller chooses which center and width apply; for 80+80 it passes MHZ_80 once per
     * segment.
     */
    private static Pair<Integer,Integer> getRange(int centerFrequency,WiFiWidth width){
        Integer left = centerFrequency - width.getFrequencyWidthHalf();
        Integer right = centerFrequency + width.getFrequencyWidthHalf();
        return new Pair<>(left,right);
    }
}
