/*
 * Drives the cell and Wi-Fi sampling states of a LocationReporter through Handler messages, acting
 * only while the controller still points at this handler. Message 1 resets the best sample and
 * falls into message 2, which in phase 2 samples the cell collector every 600 ms and keeps the
 * highest-scoring cell JSON. Message 5 ends phase 2: it cancels pending messages, moves to phase
 * 3, and passes the best cells and a Wi-Fi scan to the controller. Message 10, in phase 1, checks
 * whether the cell environment changed before asking the controller for a location.
 */
package cn.jpush.android.cellinfo;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

final class ScanHandler extends Handler
{
    /**
     * Assigned from outside; handleMessage dereferences it without a null check, so it must be set
     * before the first message arrives.
     */
    LocationReporter controller;
    /**
     * Best cell sample of the current round; message 1 clears it, and message 2 replaces it only
     * with a strictly higher score.
     */
    private JSONArray pendingScans;
    private float bestScore;


    @Override
    public final void handleMessage(Message msg)
    {
        // If the controller has installed a different handler, this one ignores every message, so
        // a stale sampling loop stops re-posting itself.
        if(controller.handler == this)
        {
            switch(msg.what)
            {
            case 10: // '\n'
                if(controller.phase == 1 && !controller.resultReady)
                {
                    int ai[];
                    // For GSM, the neighbour cells now reported are compared with
                    // controller.signalData, reading both arrays at even indexes only.
                    if(controller.cellCollector.isGsm()){
                        // Without earlier signal data there is nothing to compare, so the message
                        // ends without requesting a location.
                        if(controller.signalData == null || controller.signalData.length == 0){
                            return;

                        }
                        ai = controller.cellCollector.getNeighborCells();
                        // A null or empty neighbour list skips the comparison and falls through to
                        // requestLocation.
                        if(ai == null || ai.length == 0){

                        }
                        else
                        if(controller.signalData[0] == ai[0])
                        {
                            boolean flag = false;
                            int i = controller.signalData.length / 2;
                            List list = new ArrayList(i);
                            List list1 = new ArrayList(ai.length / 2);
                            int i1 = controller.signalData.length;
                            for(int j = 0; j < i1; j += 2)
                                list.add(Integer.valueOf(controller.signalData[j]));

                            for(int k = 0; k < ai.length; k += 2)
                                list1.add(Integer.valueOf(ai[k]));

                            // cnt counts old entries that also appear in the new list, using
                            // Integer equality; a value repeated in the old list is counted each
                            // time it appears.
                            int cnt = 0;
                            Iterator iterator = list.iterator();
                            do
                            {
                                if(!iterator.hasNext())
                                    break;
                                if(list1.contains(iterator.next())){
                                    cnt++;
                                }
                            } while(true);
                            // l1 counts entries found only in the old list and i2 entries found
                            // only in the new one. For example, old ids A,B,C and new ids A,B,D,E
                            // give cnt 2, l1 1 and i2 2, and since 3 > 2 the flag is set.
                            int l1 = list.size() - cnt;
                            int i2 = list1.size() - cnt;
                            if(l1 + i2 > cnt)
                                flag = true;
                            if(flag){
                                // The status text is l1, strings[0], i2, strings[1] and cnt,
                                // concatenated in that order.
                                StringBuilder stringbuilder = new StringBuilder().append(l1).append(strings[0]);
                                stringbuilder.append(i2).append(strings[1]);
                                StringBuilder stringbuilder1 = stringbuilder.append(cnt);
                                LocationReporter.reportStatus(controller, stringbuilder1.toString());
                            }
                            // A matching first entry always returns here, so requestLocation is
                            // not called on this path, whether or not a change was reported.
                            return;
                        }else{
                            LocationReporter.reportStatus(controller, strings[5]);
                        }

                    }else{
                        // For non-GSM networks, a location is requested only once wifiState equals
                        // the current base station id; otherwise the check is re-posted after
                        // LocationReporter.scanTimeout.
                        boolean flag1 = controller.wifiState == controller.cellCollector.getBaseStationId();
                        if(!flag1){
                            sendEmptyMessageDelayed(10, LocationReporter.scanTimeout);
                            return;
                        }
                    }
                    controller.requestLocation();
                }
                return;
            case 5: // '\005'
                // Only phase 2 is ended here; a late message 5 in any other phase does nothing.
                boolean flag9 = controller.phase == 2;
                if(flag9){
                    // Removing 2 stops the sampling loop and removing 10 drops any pending change
                    // check. Moving to phase 3 also stops a message 2 that is already being
                    // handled from re-posting.
                    removeMessages(2);
                    removeMessages(10);
                    LocationReporter.setPhase(controller, 3);
                    if(controller.cellCollector.isGsm()){
                        controller.cellCollector.getNeighborCells();

                    }
                    controller.cellCollector.getBaseStationId();
                    // Slot 0 holds the best cell sample and slot 1 a fresh Wi-Fi scan, taken only
                    // when Wi-Fi is enabled. Each non-null slot is passed on, cells to
                    // setCachedCells and Wi-Fi to setResult, before strings[2] is reported.
                    JSONArray ajsonarray[] = {
                            pendingScans, null
                    };
                    if(controller.wifiCollector.isWifiEnabled()){
                        ajsonarray[1] = controller.wifiCollector.toJsonArray();
                    }
                    if(ajsonarray[0] != null){
                        StringBuilder stringbuilder2 = (new StringBuilder(strings[3])).append(pendingScans.toString());
                        stringbuilder2.toString();
                        Logger.debug();
                        controller.setCachedCells(pendingScans);
                    }
                    if(ajsonarray[1] != null){
                        StringBuilder stringbuilder3 = (new StringBuilder(strings[4])).append(ajsonarray[1].toString());

                        stringbuilder3.toString();
                        Logger.debug();
                        controller.setResult(ajsonarray[1]);
                    }
                    LocationReporter.reportStatus(controller, strings[2]);

                }
                return;

            case 1: // '\001'
                // 1.401298E-45F is Float.MIN_VALUE, the smallest positive float, so a sample
                // scoring zero or below never replaces the reset state.
                bestScore = 1.401298E-45F;
                pendingScans = null;
                // 重置后继续执行采样
            case 2: // '\002'
                boolean flag3 = controller.phase == 2;
                if(flag3){
                    JSONArray jsonarray = controller.cellCollector.buildCellsJson();
                    float f = controller.cellCollector.getScore();

                    boolean flag2 = jsonarray != null;
                    // A null JSON, or a score not strictly above the best, keeps the earlier
                    // sample; on equal scores the first one stays.
                    if(flag2 && f > bestScore){
                        pendingScans = jsonarray;
                        bestScore = f;
                    }
                    // Re-posting keeps sampling every 600 ms until message 5 moves the phase on
                    // and removes this message.
                    sendEmptyMessageDelayed(2, 600L);
                }
                return;
            default:
                return;
            }
        }
    }

    private static final String strings[];

    // 解密字符串表
    static {
        // Builds the six-entry strings table. Each char is XORed with a key chosen by its index
        // mod 5; for example, index 3 gives key 54. Each finished string is interned into the next
        // slot as stage walks -1 through 4, and the table is published to strings after slot 5 is
        // filled.
        String[] table = new String[6];
        int slot = 0;
        String encoded = "";
        int stage = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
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
                                key = 16;
                                break;
                            case 1:
                                key = 86;
                                break;
                            case 2:
                                key = 76;
                                break;
                            case 3:
                                key = 54;
                                break;
                            default:
                                key = 123;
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
                            encoded = "";
                            stage = 1;
                            continue outer;
                        case 1:
                            table[slot] = text;
                            slot = 3;
                            encoded = "";
                            stage = 2;
                            continue outer;
                        case 2:
                            table[slot] = text;
                            slot = 4;
                            encoded = "";
                            stage = 3;
                            continue outer;
                        case 3:
                            table[slot] = text;
                            slot = 5;
                            encoded = "";
                            stage = 4;
                            continue outer;
                        case 4:
                            table[slot] = text;
                            strings = table;
                            break outer;
                        default:
                            table[slot] = text;
                            slot = 1;
                            encoded = "";
                            stage = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }
}
