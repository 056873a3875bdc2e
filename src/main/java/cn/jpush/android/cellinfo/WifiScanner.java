/*
 * Wraps the platform WifiManager to list nearby access points and turn them into a JSONArray.
 * toJsonArray calls scanAccessPoints, which puts the currently connected access point first and
 * then adds the last scan results whose SSID differs from it. isWifiEnabled gates the list and
 * turns exceptions into false. The service name used by the constructor comes from the static
 * initializer.
 */
package cn.jpush.android.cellinfo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WifiScanner
{
    /**
     * Fetched once in the constructor; getWifiManager hands out this same instance.
     */
    private WifiManager wifiManager;

    public final boolean isWifiEnabled()
    {
        boolean flag;
        try
        {
            flag = wifiManager.isWifiEnabled();
        }
        catch(Exception exception)
        {
            Logger.error();
            flag = false;
        }
        return flag;
    }


    private List<WifiAccessPoint> scanAccessPoints()
    {
        ArrayList<WifiAccessPoint> arraylist;
        // Disabled Wi-Fi, or a failed check, yields an empty list, and no scan results are read.
        if(!isWifiEnabled())
        {
            arraylist = new ArrayList<>();
        } else
        {
            WifiAccessPoint current;
            WifiInfo info = wifiManager.getConnectionInfo();
            if(info != null)
            {
                String s1 = info.getBSSID();
                int i1 = info.getRssi();
                String s2 = info.getSSID();
                current = new WifiAccessPoint(this, s1, i1, s2);
            } else
            {
                current = null;
            }
            arraylist = new ArrayList<>();
            if(current != null)
            {
                arraylist.add(current);
            }
            List<ScanResult> results = wifiManager.getScanResults();
            if(results != null && results.size() > 0)
            {
                for(ScanResult scanresult : results)
                {
                    WifiAccessPoint point = new WifiAccessPoint(this, scanresult);
                    // Scan results are compared with the connected point by SSID, not BSSID, so
                    // every other access point with that SSID is left out. With no connection,
                    // every result is kept.
                    if(current == null || !point.ssid.equals(current.ssid))
                        arraylist.add(point);
                }

            }
        }
        return arraylist;
    }

    /**
     * Entries keep the list order, with the connected point first, not the signal order of
     * compareTo. An exception is logged, and the entries added so far are returned.
     */
    public final JSONArray toJsonArray(){
        JSONArray result = new JSONArray();
        try
        {
            Iterator iterator = scanAccessPoints().iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                WifiAccessPoint wap = (WifiAccessPoint)iterator.next();
                JSONObject jsonobject = wap.toJson();
                result.put(jsonobject);
            } while(true);
        }
        catch(Exception exception)
        {
            Logger.error();
        }
        return result;
    }



    public final WifiManager getWifiManager()
    {
        return wifiManager;
    }


    public WifiScanner(Context context)
    {
        super();
        wifiManager = (WifiManager)context.getSystemService(serviceName);
    }



    private static final String serviceName;

    // 解密服务名
    static
    {
        // Builds serviceName by XORing each char with a key chosen by its index mod 5, one char
        // per pass; for example, index 5 wraps back to key 103. The result is then interned.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyIndex = pos;
                char[] target = chars;
                while (true) {
                    char ch = target[pos];
                    int key;
                    switch (keyIndex % 5) {
                        case 0:
                            key = 103;
                            break;
                        case 1:
                            key = 75;
                            break;
                        case 2:
                            key = 59;
                            break;
                        case 3:
                            key = 119;
                            break;
                        default:
                            key = 55;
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
            } while (length > pos);
        }
        serviceName = (new String(chars)).intern();
    }
}
