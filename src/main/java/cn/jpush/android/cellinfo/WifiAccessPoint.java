/*
 * Represents one Wi-Fi access point by BSSID, SSID and signal level, built either from the current
 * connection's values or from a scan result, and serialises it to JSON for the scan list. Equality
 * and hash code use BSSID and signal level, while ordering uses signal level alone, strongest
 * first. The JSON keys come from the strings table filled in the static initializer.
 */
package cn.jpush.android.cellinfo;

import android.net.wifi.ScanResult;

import cn.jpush.android.util.Logger;

import org.json.JSONObject;

public final class WifiAccessPoint implements Comparable
{
    public final String bssid;
    public final String ssid;
    public final int signalLevel;
    final WifiScanner owner;

    /**
     * Puts the BSSID under strings[2], the signal level under strings[0] and a constant 0 under
     * strings[1]. An exception is logged, and the object is returned with whatever keys were
     * already added.
     */
    public final JSONObject toJson()
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            String s = bssid;
            jsonobject.put(strings[2], s);
            int i = signalLevel;
            jsonobject.put(strings[0], i);
            jsonobject.put(strings[1], 0);
        }
        catch(Exception exception)
        {
            Logger.error();
        }
        return jsonobject;
    }

    /**
     * Used for the connected network, whose values come from WifiInfo rather than from a scan
     * result.
     */
    public WifiAccessPoint(WifiScanner wifiscanner2, String s, int i, String s1)
    {
        super();
        owner = wifiscanner2;
        bssid = s;
        signalLevel = i;
        ssid = s1;
    }


    public WifiAccessPoint(WifiScanner wifiscanner1, ScanResult scanresult)
    {
        super();
        owner = wifiscanner1;
        bssid = scanresult.BSSID;
        signalLevel = scanresult.level;
        ssid = scanresult.SSID;
    }

    @Override
    public final int compareTo(Object obj)
    {
        // Returns the other level minus this one, so stronger signals sort first. For example,
        // this point at -50 dBm and the other at -70 give -20, which places this point ahead.
        return ((WifiAccessPoint)obj).signalLevel - signalLevel;
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag = false;
        if(obj != this){
            if(obj instanceof WifiAccessPoint) {
                WifiAccessPoint wifiaccesspoint = (WifiAccessPoint) obj;
                if (wifiaccesspoint.signalLevel == signalLevel)
                    if (wifiaccesspoint.bssid.equals(bssid))
                        return true;
            }

        } else {
            return true;
        }
        return flag;
    }

    @Override
    public final int hashCode()
    {
        // Combines the same two fields that equals compares, so equal points share a hash code.
        return bssid.hashCode() ^ signalLevel;
    }


    private static final String[] strings;

    // 解密字符串表
    static {
        // Fills a three-entry strings table. Each char is XORed with a key picked by its index mod
        // 5; for example, index 4 falls to the default key 50. As stage moves through -1, 0 and 1,
        // the finished, interned strings go into slots 0, 1 and 2, and then the table is
        // published.
        String[] table = new String[3];
        String encoded = "";
        int stage = -1;
        String[] result = table;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if (length <= 1) {
                pos = 0;
                ready = 0;
            } else {
                pos = 0;
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    int keyIndex = pos;
                    char[] target = chars;
                    while (true) {
                        char ch = target[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 60;
                                break;
                            case 1:
                                key = 100;
                                break;
                            case 2:
                                key = 5;
                                break;
                            case 3:
                                key = 81;
                                break;
                            default:
                                key = 50;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String text = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            table[slot] = text;
                            slot = 2;
                            table = result;
                            encoded = "";
                            stage = 1;
                            continue outer;
                        case 1:
                            table[slot] = text;
                            strings = result;
                            break outer;
                        default:
                            table[slot] = text;
                            encoded = "";
                            slot = 1;
                            table = result;
                            stage = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }
}
