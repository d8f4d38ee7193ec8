package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellIdentityNr;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serving cell id ("cid") and its signal strength ("dbm"), read from the telephony service while
 * the task loop runs and the control config allows it. Values are strings; the map is empty when
 * nothing may or can be read.
 */
public class BaseStationManager {
    private volatile boolean registered = false;

    private static class Holder {
        private static final BaseStationManager INSTANCE = new BaseStationManager();
    }

    private BaseStationManager() {
    }

    public static BaseStationManager getInstance() {
        return Holder.INSTANCE;
    }

    public void register() {
        registered = true;
    }

    public void unregister() {
        registered = false;
    }

    public Map<String, Object> getBaseStation() {
        HashMap<String, Object> station = new HashMap<>();
        Context context = TransceiverManager.getInstance().getAppContext();
        boolean stationOn = TransceiverManager.getInstance().getControlConfig().getStationAvailable();
        boolean dbmOn = TransceiverManager.getInstance().getControlConfig().getDbmAvailable();
        if (!registered || context == null || !(stationOn || dbmOn)) {
            return station;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cells = tm == null ? null : tm.getAllCellInfo();
            if (cells == null) {
                return station;
            }
            for (CellInfo cell : cells) {
                if (!cell.isRegistered()) {
                    continue;
                }
                if (cell instanceof CellInfoLte) {
                    CellInfoLte lte = (CellInfoLte) cell;
                    if (stationOn) {
                        station.put("cid", String.valueOf(lte.getCellIdentity().getCi()));
                    }
                    if (dbmOn) {
                        station.put("dbm", String.valueOf(lte.getCellSignalStrength().getDbm()));
                    }
                } else if (cell instanceof CellInfoNr) {
                    CellInfoNr nr = (CellInfoNr) cell;
                    if (stationOn) {
                        station.put("cid", String.valueOf(((CellIdentityNr) nr.getCellIdentity()).getNci()));
                    }
                    if (dbmOn) {
                        station.put("dbm", String.valueOf(nr.getCellSignalStrength().getDbm()));
                    }
                }
                break;
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", "read base station: " + e);
        }
        return station;
    }
}
