/*
 * Receives broadcasts for a LocationReporter and handles them in one of two ways. Unless the
 * controller is paused and its permission check passes, it requires an integer extra equal to 3,
 * starts a Wi-Fi scan and polls for results. It stores those results as the controller's result,
 * unregisters the controller's receiver, and calls onScanComplete when the controller is not
 * paused. Otherwise, in phase 2, it schedules the handler's message 5 for one action, and for
 * another action with extra 2 it sets locating and calls handleWifiState when wifiEnabledByUs is
 * set.
 */
package cn.jpush.android.cellinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import cn.jpush.android.util.Logger;

import java.util.List;

final class WifiScanReceiver extends BroadcastReceiver
{
    /**
     * Shared controller whose fields and handler this receiver reads and changes; it is assigned
     * once and never replaced.
     */
    final LocationReporter controller;

    private WifiScanReceiver(LocationReporter locationrecorder)
    {
        super();
        controller = locationrecorder;
    }


    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(!(controller.paused && LocationReporter.checkPermissions(controller.context)))
        {
            // The extra under strings[2] is read with default 4; any value other than 3 ends the
            // call without scanning.
            if(intent.getIntExtra(strings[2], 4) != 3){
                return;
            }
            // If startScan returns false, the first loop pass returns at once.
            boolean flag = controller.wifiCollector.getWifiManager().startScan();
            long l = System.currentTimeMillis();
            // The loop polls without pausing and returns once results arrive, after 10000 ms with
            // no results, or on any exception. The extra is re-read on each pass from the same,
            // unchanged intent.
            do{
                boolean found;
                try
                {
                    if(!flag || intent.getIntExtra(strings[2], 4) != 3)
                        return;
                    List<ScanResult> list = controller.wifiCollector.getWifiManager().getScanResults();
                    found = list != null && list.size() != 0;
                    // On timeout the result is still built from toJsonArray, which may hold only
                    // the connected access point or nothing at all.
                    if(!found && System.currentTimeMillis() - l > 10000L)
                    {
                        controller.result = controller.wifiCollector.toJsonArray();
                        controller.context.unregisterReceiver(controller.receiver);
                        if(!controller.paused)
                        {
                            controller.onScanComplete();
                        }
                        return;
                    }
                }catch(Exception e){
                    Logger.error();
                    return;
                }
                if(found){
                    controller.result = controller.wifiCollector.toJsonArray();
                    controller.context.unregisterReceiver(controller.receiver);
                    if(!controller.paused)
                    {
                        controller.onScanComplete();
                    }
                    // Clearing flag makes the next pass return through the check above, so the
                    // results are delivered once.
                    flag = false;
                }

            }while (true);
        }
        // Reached only when the controller is paused and the permission check passes, since the
        // branch above always returns.
        if(controller.phase == 2)
        {
            String s = intent.getAction();
            if(strings[1].equals(s))
            {
                controller.handler.removeMessages(5);
                // removeMessages first leaves at most one pending message 5. For example, if the
                // last scan was 5000 ms ago, message 5 is posted with a 4000 ms delay; if it was
                // 3000 ms ago, it is sent at once.
                if(System.currentTimeMillis() - controller.lastScanTime > 4000L){
                    controller.handler.sendEmptyMessageDelayed(5, 4000L);
                    return;
                }else{
                    controller.handler.sendEmptyMessage(5);
                    return;
                }
            }
            if(controller.wifiEnabledByUs)
            {
                String s1 = intent.getAction();
                // Extra value 2, read with default 4, selects this case; locating is set before
                // handleWifiState runs with false.
                if(strings[0].equals(s1) && intent.getIntExtra(strings[2], 4) == 2)
                {
                    controller.locating = true;
                    LocationReporter.handleWifiState(controller, false);
                    Logger.info();
                    return;
                }
            }
        }
    }




    /**
     * The byte argument is ignored; this constructor only exposes the private one to the rest of
     * the package.
     */
    WifiScanReceiver(LocationReporter locationrecorder, byte b)
    {
        this(locationrecorder);
    }

    // 在原来的分组上解密成真实字符串
    private static final String[] strings;

    static {
        // Fills a three-entry strings table by XORing each char with a key chosen by its index mod
        // 5; for example, index 1 uses 95. As stage moves from -1 to 1, the interned strings are
        // stored in slots 0, 1 and 2, and then the table is published.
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
                                key = 7;
                                break;
                            case 1:
                                key = 95;
                                break;
                            case 2:
                                key = 48;
                                break;
                            case 3:
                                key = 56;
                                break;
                            default:
                                key = 120;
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
