package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the serving and neighbouring cells for the network locator.
 */
public class RadioInfoProvider {
    private final TelephonyManager telephonyManager;
    private List<CellInfo> cellInfos = new ArrayList<CellInfo>();

    public RadioInfoProvider(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * mcc and mnc from the network operator code, e.g. "46000" gives {"460", "00"}. Throws when the
     * operator is unknown.
     */
    public String[] getMccMnc() {
        String operator = telephonyManager.getNetworkOperator();
        if (TextUtils.isEmpty(operator) || operator.length() < 4) {
            throw new IllegalStateException("no network operator");
        }
        return new String[]{operator.substring(0, 3), operator.substring(3)};
    }

    public boolean hasRadioInfo(Context context) {
        try {
            CellLocation location = telephonyManager.getCellLocation();
            if (location instanceof GsmCellLocation) {
                return ((GsmCellLocation) location).getCid() > 0;
            }
            if (location instanceof CdmaCellLocation) {
                return ((CdmaCellLocation) location).getBaseStationId() > 0;
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        return false;
    }

    /**
     * Adds the "cells" array to the request; false when no cell is known.
     */
    public boolean addCellInfoForLocate(JsonObject holder, boolean cellChanged) {
        List<CellInfo> cells = readCells();
        cellInfos = cells;
        if (cells.isEmpty()) {
            return false;
        }
        JsonArray array = new JsonArray();
        for (CellInfo cell : cells) {
            JsonObject item = new JsonObject();
            item.addProperty("mcc", cell.mcc);
            item.addProperty("mnc", cell.mnc);
            item.addProperty("radio_type", cell.radioType);
            if ("cdma".equals(cell.radioType)) {
                item.addProperty("sid", cell.sid);
                item.addProperty("nid", cell.nid);
                item.addProperty("bid", cell.bid);
            } else {
                item.addProperty("lac", cell.lac);
                item.addProperty("cid", cell.cid);
            }
            item.addProperty("rss", cell.rss);
            array.add(item);
        }
        holder.add("cells", array);
        holder.addProperty("cell_changed", cellChanged);
        return true;
    }

    public List<CellInfo> getCellInfos() {
        return cellInfos;
    }

    private List<CellInfo> readCells() {
        List<CellInfo> cells = new ArrayList<CellInfo>();
        try {
            String[] mccMnc;
            try {
                mccMnc = getMccMnc();
            } catch (Exception e) {
                mccMnc = new String[]{"999", "0"};
            }
            CellLocation location = telephonyManager.getCellLocation();
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) location;
                if (gsm.getCid() > 0) {
                    CellInfo cell = new CellInfo();
                    cell.mcc = mccMnc[0];
                    cell.mnc = mccMnc[1];
                    cell.radioType = "gsm";
                    cell.lac = gsm.getLac();
                    cell.cid = gsm.getCid();
                    cells.add(cell);
                }
                List<NeighboringCellInfo> neighbours = telephonyManager.getNeighboringCellInfo();
                if (neighbours != null) {
                    for (NeighboringCellInfo n : neighbours) {
                        if (n.getCid() <= 0) {
                            continue;
                        }
                        CellInfo cell = new CellInfo();
                        cell.mcc = mccMnc[0];
                        cell.mnc = mccMnc[1];
                        cell.radioType = "gsm";
                        cell.lac = n.getLac();
                        cell.cid = n.getCid();
                        cell.rss = n.getRssi();
                        cells.add(cell);
                    }
                }
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) location;
                if (cdma.getBaseStationId() > 0) {
                    CellInfo cell = new CellInfo();
                    cell.mcc = mccMnc[0];
                    cell.mnc = mccMnc[1];
                    cell.radioType = "cdma";
                    cell.sid = cdma.getSystemId();
                    cell.nid = cdma.getNetworkId();
                    cell.bid = cdma.getBaseStationId();
                    cells.add(cell);
                }
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        return cells;
    }
}
