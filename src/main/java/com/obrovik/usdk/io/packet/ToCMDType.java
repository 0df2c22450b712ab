/*
 * Takes hex strings read from the device, splits them into parsed responses, and routes each
 * response by the command marker it contains. pullCMD repeatedly hands the unparsed remainder to
 * DecryUtils.parseProtocolData and collects each ResultBean until the parser returns null or
 * leaves nothing. dealCMD then takes one ResultBean at a time and, for type "03", tests its text
 * against a long ordered chain of marker checks. Most matches put the text after the marker's '!'
 * or '?' into CacheData under a numeric code. Key, battery, power, sleep and offline markers
 * instead call listeners or setters on the ProtocolReaderManager singleton, and one key event is
 * posted through a static main-thread Handler so its listener runs on the UI thread.
 */
package com.obrovik.usdk.io.packet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.io.bean.ResultBean;
import com.obrovik.usdk.io.queue.CacheData;
import com.obrovik.usdk.io.rfid.ByteUtil;
import com.obrovik.usdk.io.rfid.ProtocolReaderManager;
import com.obrovik.usdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 解析响应命令，分发到缓存队列或监听器
 */
public class ToCMDType {


    /**
     * What-code for key events posted to mHandler; arg1 carries the key code and arg2 carries 1
     * for pressed or 0 for released.
     */
    private static final int MSG_KEYCODE = 0;
    private static final int MSG_BATTERY = 1;
    /**
     * Bound to the main Looper, so handleMessage runs on the UI thread whichever thread dealCMD is
     * called from; being static, it is created once when the class loads and shared by every call.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_KEYCODE:
                    // The listener is looked up again at delivery time, not when the message was
                    // posted, so a listener removed in the meantime is skipped.
                    if (ProtocolReaderManager.getInstance().getKeyEventListener() != null) {
                        // arg2 is turned back into a boolean: 1 means pressed and any other value
                        // means released. For the TSTKYT path this gives event(523, true) or
                        // event(523, false).
                        ProtocolReaderManager.getInstance().getKeyEventListener().event(msg.arg1, msg.arg2 == 1 ? true : false);
                    }
                    break;
                case MSG_BATTERY:

                    break;
            }
        }
    };

    /**
     * 拉命令，如果read循环缓存中有有效命令就解析，返回结果
     *
     * @param isFindTag 传给解析器的标志
     * @param hex       缓存字符串(hex)
     * @return
     */
    public static List<ResultBean> pullCMD(boolean isFindTag, String hex) {
        long slat = System.currentTimeMillis();


        boolean isContinue = true;
        // Results are returned in the order they were parsed from the buffer; an empty list means
        // the first parse already returned null.
        List<ResultBean> resultBeanList = new ArrayList<>();

        // 逐条解析，直到没有剩余内容
        while (isContinue) {
            // The parser works on the current slice only and reports what it did not consume in
            // remainingContent, which becomes the input for the next pass. For example, a buffer
            // holding two complete frames takes two passes: the first returns the first frame with
            // the second as remainder, the second returns with an empty remainder and the loop
            // ends.
            ResultBean data = DecryUtils.parseProtocolData(isFindTag, hex);
            // Each non-null result is kept, including the last one whose remainder is empty.
            if (data != null) {
                resultBeanList.add(data);
                // TextUtils.isEmpty treats both null and "" as empty, so a parser that leaves
                // remainingContent null also ends the loop.
                if (!TextUtils.isEmpty(data.remainingContent)) {
                    hex = data.remainingContent;
                    isContinue = true;
                    LogUtils.v("TAG" , "pullCMD()  isContinue  ");
                } else {
                    hex = "";
                    isContinue = false;
                }
            } else {
                // A null result ends the loop at once; whatever was still in hex is dropped here
                // and not passed back to the caller, while the results already collected are kept.
                hex = "";
                isContinue = false;
            }
        }

        long elat = System.currentTimeMillis();


        return resultBeanList;
    }

    /**
     * 为不同命令加入缓存队列
     *
     * @param result
     */

    public  static void dealCMD(ResultBean result) {

        // Any exception from a malformed response, such as a null type or a value with nothing
        // after its separator, is caught below and only printed, so one bad frame does not stop
        // the caller from handling the next.
        try {
            // A null result passes through with no effect.
            if (result != null) {
                //响应
                if (result.type.equals("03")) {
                    // Only type "03" responses are handled; any other type falls through
                    // untouched. res03 is the decoded text of the response and is tested with
                    // contains, so the marker may sit anywhere in it and the first branch whose
                    // marker is present wins.
                    String res = result.res03;

                    // These branches keep what follows the last '!'. For res = "TSTENT!OK",
                    // lastIndexOf gives 6 and substring(7) gives "OK", which goes to CacheData
                    // under code 200; if the text ends with '!', the value queued is the empty
                    // string.
                    if (res.contains("TSTENT!")) {//回车键
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        // The code number is what tells these entries apart in CacheData; each
                        // branch repeats the same parse with its own code, so a new marker needs
                        // its own branch and its own code.
                        CacheData.add(200, valueStr);
                    } else if (res.contains("TSTSLG!")) {//侧边键按下
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(201, valueStr);
                    } else if (res.contains("TSTSLR!")) {//侧边键弹起
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(202, valueStr);
                    } else if (res.contains("TSTMLG!")) {//中间键按下
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(203, valueStr);
                    } else if (res.contains("TSTMLR!")) {//中间键弹起
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(204, valueStr);
                    } else if (res.contains("TSTDLG!")) {//下键按下
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(205, valueStr);
                    } else if (res.contains("TSTDLR!")) {//下键弹起
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(206, valueStr);
                    } else if (res.contains("SCNTRG!")) {//扫码键按下
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(213, valueStr);
                    } else if (res.contains("RFDTRG!")) {//RFID键按下
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(214, valueStr);
                    } else if (res.contains("TSTBZR!")) {
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(207, valueStr);
                    } else if (res.contains("SYSRET!")) {
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(223, valueStr);
                    } else if (res.contains("PWROFF!")) {
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(219, valueStr);
                    } else if (res.contains("RFDVER?")) {
                        // Query replies use '?' as the separator, so the value is taken after the
                        // last '?' instead; for "RFDVER?OK" that is "OK" under code 218.
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(218, valueStr);
                    } else if (res.contains("VERSON?")) {
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(216, valueStr);
                    } else if (res.contains("BTFVER?")) {
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(217, valueStr);
                    } else if (res.contains("SNOGET?")) {
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(215, valueStr);
                    } else if (res.contains("SCNVER?")) {
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(220, valueStr);
                    } else if (res.contains("SCNSNO?")) {
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(221, valueStr);
                    } else if (res.contains("RFDSNO?")) {
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(222, valueStr);
                    } else if (res.contains("MODCHG!")) {
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(212, valueStr);
                    } else if (res.contains("TSTKYP!")) {
                        // Unlike the branches above, these key reports skip CacheData and call the
                        // key listener directly on the calling thread: a value containing "OK1"
                        // reports code 530 as pressed, otherwise one containing "OK0" reports it
                        // as released, and any other value reports nothing. No call happens either
                        // when no listener is set.
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        if (ProtocolReaderManager.getInstance().getKeyEventListener() != null) {
                            if (valueStr.contains("OK1")) {
                                ProtocolReaderManager.getInstance().getKeyEventListener().event(530, true);
                            } else {
                                if (valueStr.contains("OK0")) {
                                    ProtocolReaderManager.getInstance().getKeyEventListener().event(530, false);
                                }
                            }
                        }
                    } else if (res.contains("TSTKYM!")) {
                        // Same handling as the previous branch, with key code 532.
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        if (ProtocolReaderManager.getInstance().getKeyEventListener() != null) {
                            if (valueStr.contains("OK1")) {
                                ProtocolReaderManager.getInstance().getKeyEventListener().event(532, true);
                            } else {
                                if (valueStr.contains("OK0")) {
                                    ProtocolReaderManager.getInstance().getKeyEventListener().event(532, false);
                                }
                            }
                        }
                    } else if (res.contains("TSTKYB!")) {
                        // Same handling again, with key code 531.
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        if (ProtocolReaderManager.getInstance().getKeyEventListener() != null) {
                            if (valueStr.contains("OK1")) {
                                ProtocolReaderManager.getInstance().getKeyEventListener().event(531, true);
                            } else {
                                if (valueStr.contains("OK0")) {
                                    ProtocolReaderManager.getInstance().getKeyEventListener().event(531, false);
                                }
                            }
                        }
                    }
                    // 按键事件通过主线程 Handler 回调
                    else if (res.contains("TSTKYT!")) {
                        // This key is delivered through mHandler instead of being called directly,
                        // so the listener for code 523 runs on the main thread.
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        if (ProtocolReaderManager.getInstance().getKeyEventListener() != null) {
                            // isDown starts at 1, so a value holding neither "OK1" nor "OK0" is
                            // still reported as pressed.
                            int isDown = 1;
                            if (valueStr.contains("OK1")) {
                                isDown = 1;
                            } else if (valueStr.contains("OK0")) {
                                isDown = 0;
                            }
                            if (mHandler != null) {
                                // obtainMessage takes a pooled Message already targeted at
                                // mHandler; arg1 and arg2 carry the key code and the pressed flag
                                // that handleMessage reads back.
                                Message message = mHandler.obtainMessage(MSG_KEYCODE);
                                message.arg1 = 523;
                                message.arg2 = isDown;
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if (res.contains("BATCHG!")) {
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        // Battery-grip state goes to the battery listener as 1 for "OK1" and 0 for
                        // "OK0"; other values and a missing listener produce no call.
                        if (ProtocolReaderManager.getInstance().getBatteryGripListener() != null) {
                            if (valueStr.contains("OK1")) {
                                ProtocolReaderManager.getInstance().getBatteryGripListener().isChange(1);
                            } else {
                                if (valueStr.contains("OK0")) {
                                    ProtocolReaderManager.getInstance().getBatteryGripListener().isChange(0);
                                }
                            }
                        }
                    } else if (res.contains("BATLEV!")) {
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        if (ProtocolReaderManager.getInstance().getBatteryGripListener() != null) {
                            if (valueStr.contains("OK")) {

                                // The level is the text after the last "OK". For "BATLEV!OK85",
                                // valueStr is "OK85", lastIndexOf gives 0 and s becomes "85", so
                                // level(85) is called.
                                int indexSplite = valueStr.lastIndexOf("OK");
                                String s = valueStr.substring(indexSplite + "OK".length()); //外部电量

                                // When s is not a whole number, for example the empty s from
                                // "BATLEV!OK", the parse failure is only logged and level still
                                // receives -50.
                                int pInt = -50;
                                try {
                                    pInt = Integer.parseInt(s);
                                } catch (Exception e) {
                                    Log.e("TAG" , "Exception batteryPrecent : " + valueStr + "   Ex :" + e.getMessage());
                                }
                                ProtocolReaderManager.getInstance().getBatteryGripListener().level(pInt);
                            }

                        }
                    } else if (res.contains("S91OFF!")) {
                        Log.v("TAG", "turn off ");
                        // Power reports go to the boot listener: this marker passes 1 to shutdown.
                        if (ProtocolReaderManager.getInstance().getBootGripListener() != null) {
                            ProtocolReaderManager.getInstance().getBootGripListener().shutdown(1);
                        }
                    } else if (res.contains("S91PWR!")) {
                        Log.v("TAG", "turn on ");

                        // Passes 0 to shutdown; setSharePreParameter below runs even when no boot
                        // listener is registered.
                        if (ProtocolReaderManager.getInstance().getBootGripListener() != null) {
                            ProtocolReaderManager.getInstance().getBootGripListener().shutdown(0);
                        }
                        ProtocolReaderManager.getInstance().setSharePreParameter();
                    } else if (res.contains("S91SLP!")) {
                        Log.v("TAG", "sle");
                        // Here the whole res is searched rather than the text after the separator,
                        // and "OK0" is tested first, so a response containing both turns sleep
                        // off.
                        if (res.contains("OK0")) {
                            ProtocolReaderManager.getInstance().setSleepON(false);
                        } else if (res.contains("OK1")) {
                            ProtocolReaderManager.getInstance().setSleepON(true);
                        }

                    }

                    else if (res.contains("BATQPW?")) { //rechargePower
                        // These battery queries (codes 101 to 105, and 100 further down) take the
                        // text after the last '?', the same rule as the version queries above.
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(101, valueStr);
                    } else if (res.contains("BATCGV?")) { //batteryVotage
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(102, valueStr);
                    } else if (res.contains("BATCGI?")) { //chargeCurrent
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(103, valueStr);
                    } else if (res.contains("BATCGS?")) { //chargeStatus
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(104, valueStr);
                    } else if (res.contains("BATINF?")) {//batInfo
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(105, valueStr);
                    } else if (res.contains("RFDENA!")) {
                        // Uses the '!' rule with code 106 although it sits among the battery
                        // queries.
                        int idx = res.lastIndexOf("!");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(106, valueStr);
                    } else if (res.contains("BATCGT?")) {//batteryTemp
                        int idx = res.lastIndexOf("?");
                        String valueStr = res.substring(idx + 1);
                        CacheData.add(100, valueStr);
                    } else if (res.contains("RFDPWR!")) {
                        // From here most branches use split rather than lastIndexOf, which picks
                        // the text between the first and second separator. For "RFDPWR!OK", values
                        // is ["RFDPWR", "OK"] and "OK" goes under code 11; for "RFDPWR!OK!5" the
                        // value is still "OK". If nothing follows the separator, split drops the
                        // trailing empty string, values has one element, and values[1] throws into
                        // the outer catch so nothing is queued.
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(11, valueStr);
                    } else if (res.contains("RFDPWR?")) {
                        // split takes a regular expression, so '?' must be escaped as "\\?"; an
                        // unescaped '?' is a dangling quantifier and throws
                        // PatternSyntaxException. Because branches are tested in order, a response
                        // containing both "RFDPWR!" and "RFDPWR?" is handled by the '!' branch
                        // above.
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(12, valueStr);
                    } else if (res.contains("RFDFRE!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(13, valueStr);
                    } else if (res.contains("RFDFRE?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(14, valueStr);
                    } else if (res.contains("RFDINF?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];


                        // On success the payload is taken from res03Hex, the hex form of the same
                        // response, not from the decoded text: everything after the first
                        // occurrence of the hex marker is kept and prefixed with "OK". If res03Hex
                        // is the marker followed by "0A1B", code 27 receives "OK0A1B". A value
                        // without "OK" is queued as decoded text.
                        if (valueStr.contains("OK")) {
                            String resHex03 = result.res03Hex ;
                            int index = resHex03.indexOf("524644494E463F4F4B"); //截取 RFDINF?OK 后面的所有字符串

                            // Adding the marker's length skips the marker itself, so rp starts at
                            // the first hex digit after it.
                            String rp = resHex03.substring(index + "524644494E463F4F4B".length());

                            CacheData.add(27, "OK" + rp);
                        } else {
                            CacheData.add(27, valueStr);
                        }

                    } else if (res.contains("RFDTEM?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(28, valueStr);
                    } else if (res.contains("RFDRDG!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];

                        // Same hex extraction as code 27, queued under code 5.
                        if (valueStr.contains("OK")) {
                            String resHex03 = result.res03Hex ;

                            int index = resHex03.indexOf("524644524447214F4B");
                            String rp = resHex03.substring(index + "524644524447214F4B".length());

                            CacheData.add(5, "OK" + rp);
                        } else {
                            CacheData.add(5, valueStr);
                        }

                    } else if (res.contains("RFDWDG!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(6, valueStr);
                    } else if (res.contains("RFDPAR?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(10, valueStr);
                    } else if (res.contains("RFDPAR!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(9, valueStr);
                    } else if (res.contains("RFDSTARTIVT!")) {
                        String[] values = res.split("!");
                        // Queues the text between the first and second '!' under code 3; the stop
                        // branch below uses code 4.
                        String valueStr = values[1];
                        CacheData.add(3, valueStr);
                    } else if (res.contains("RFDSTOPIVT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(4, valueStr);
                    } else if (res.contains("ack none")) {
                        // Here the whole response text, separators included, is queued under 501
                        // rather than a part of it.
                        CacheData.add(501, res);
                    } else if (res.contains("ack none")) {
                        CacheData.add(502, res);
                    } else if (res.contains("RFDKTG!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(30, valueStr);
                    } else if (res.contains("RFDLKG!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(31, valueStr);
                    } else if (res.contains("RFDEWD!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(32, valueStr);
                    } else if (res.contains("RFDERD!")) { //读取错误信息时
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        if (valueStr.contains("OK")) {
                            String resHex03 = result.res03Hex ;
                            // The marker is built at run time with ByteUtil.str2HexStr, and the
                            // substring skips a fixed 18 characters past the start of the match
                            // rather than a computed marker length.
                            String jiequ = ByteUtil.str2HexStr("RFDERD!OK");
                            int index = resHex03.indexOf(jiequ);
                            String rp = resHex03.substring(index + 18);

                            CacheData.add(33, "OK" + rp);
                        } else {
                            CacheData.add(33, valueStr);
                        }
                    } else if (res.contains("RFDEVR?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(34, valueStr);
                    } else if (res.contains("RFDWRE!")) { //写外置数据
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(35, valueStr);
                    } else if (res.contains("RFDWDT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(36, valueStr);
                    } else if (res.contains("RFDITO!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(37, valueStr);
                    } else if (res.contains("RFDCRG!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(38, valueStr);
                    } else if (res.contains("RFDCRG?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(39, valueStr);
                    } else if (res.contains("RFDAMK!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(40, valueStr);
                    } else if (res.contains("RFDCMK!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(41, valueStr);
                    } else if (res.contains("RFDRDT!")) {//读标签用户数据(十六进制)
                        String[] values = res.split("!");
                        String valueStr = values[1];

                        // Same run-time marker and fixed 18-character skip as code 33, queued
                        // under code 44.
                        if (valueStr.contains("OK")) {

                            String resHex03 = result.res03Hex ;

                            String jiequ = ByteUtil.str2HexStr("RFDRDT!OK");
                            int index = resHex03.indexOf(jiequ);
                            String rp = resHex03.substring(index + 18);

                            CacheData.add(44, "OK" + rp);
                        } else {
                            CacheData.add(44, valueStr);
                        }
                    } else if (res.contains("RFDKLT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(49, valueStr);
                    } else if (res.contains("RFDLKT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(50, valueStr);
                    } else if (res.contains("RFDSTIVT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(51, valueStr);
                    } else if (res.contains("RFDSTARTLEDIVT!")) {
                        // "RFDSTARTLEDIVT!" does not contain "RFDSTARTIVT!" as a substring, so the
                        // earlier code-3 branch does not take it and it reaches code 52 here; the
                        // same holds for "RFDSTOPLEDIVT!" and code 54.
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(52, valueStr);
                    } else if (res.contains("RFDSTOPLEDIVT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(54, valueStr);
                    } else if (res.contains("RFDRDM!")) {//读取温度模块数据
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        // Same literal-marker hex extraction as code 27, queued under code 55.
                        if (valueStr.contains("OK")) {
                            String resHex03 = result.res03Hex ;

                            String jiequ = ByteUtil.str2HexStr("RFDRDM!OK");
                            int index = resHex03.indexOf("52464452444D214F4B");
                            String rp = resHex03.substring(index + "52464452444D214F4B".length());

                            CacheData.add(55, "OK" + rp);
                        } else {
                            CacheData.add(55, valueStr);
                        }
                    } else if (res.contains("RFDWDM!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(56, valueStr);
                    } else if (res.contains("RFDKLWLEDCTRL!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(57, valueStr);
                    }

                    else if (res.contains("RFDFINDEPC!")) { //搜索标签数据PC
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        // Same hex extraction with a longer marker, queued under code 58.
                        if (valueStr.contains("OK")) {
                            String resHex03 = result.res03Hex ;
                            int index = resHex03.indexOf("52464446494E44455043214F4B");//截取 RFDFINDEPC!OK 后面的所有字符串
                            String rp = resHex03.substring(index + "52464446494E44455043214F4B".length());
                            CacheData.add(58, "OK" + rp);
                        } else {
                            CacheData.add(58, valueStr);
                        }
                    } else if (res.contains("RFDFINDEP2!")) { //搜索标签数据EPC2
                        String[] values = res.split("!");

                        String valueStr = values[1];
                        // Same hex extraction, queued under code 71.
                        if (valueStr.contains("OK")) {
                            String resHex03 = result.res03Hex ;
                            int index = resHex03.indexOf("52464446494E44455032214F4B");//截取 RFDFINDEP2!OK 后面的所有字符串
                            String rp = resHex03.substring(index + "52464446494E44455032214F4B".length());
                            CacheData.add(71, "OK" + rp);
                        } else {
                            CacheData.add(71, valueStr);
                        }
                    } else if (res.contains("XXXXXXXXXXXXXXXXX")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(72, valueStr);
                    } else if (res.contains("XXXXXXXXXXXXXXXXX")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(73, valueStr);
                    } else if (res.contains("RFDFINDTID!")) { //搜索标签数据tid
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        // Same hex extraction, queued under code 59.
                        if (valueStr.contains("OK")) {
                            String resHex03 = result.res03Hex ;
                            int index = resHex03.indexOf("52464446494E44544944214F4B");
                            String rp = resHex03.substring(index + "52464446494E44544944214F4B".length());
                            CacheData.add(59, "OK" + rp);
                        } else {
                            CacheData.add(59, valueStr);
                        }
                    } else if (res.contains("XXXXXXXXXXXXXXXXX")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(60, valueStr);
                    } else if (res.contains("XXXXXXXXXXXXXXXXX")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(61, valueStr);
                    } else if (res.contains("XXXXXXXXXXXXXXXXX")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(62, valueStr);
                    } else if (res.contains("RFDCFP!")) {
                        // Tested before the '?' form below, so a response containing both markers
                        // goes to code 63.
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(63, valueStr);
                    } else if (res.contains("RFDCFP?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        // Same hex extraction on success, queued under code 70 with the "OK"
                        // prefix.
                        if (valueStr.contains("OK")) {

                            String resHex03 = result.res03Hex ;
                            int index = resHex03.indexOf("5246444346503F4F4B");//9 bytes
                            String rp = resHex03.substring(index + "5246444346503F4F4B".length());

                            CacheData.add(70, "OK" + rp);
                        } else {
                            CacheData.add(70, valueStr);
                        }
                    } else if (res.contains("RFDSTARTSCE!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(64, valueStr);
                    } else if (res.contains("RFDSTOPSCE!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(65, valueStr);
                    } else if (res.contains("RFDWKRG!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(66, valueStr);
                    } else if (res.contains("RFDWKRG?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(67, valueStr);
                    } else if (res.contains("RFDBKE!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(68, valueStr);
                    } else if (res.contains("RFDAUT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        // Same hex extraction on success, queued under code 69.
                        if (valueStr.contains("OK")) {
                            String resHex03 = result.res03Hex ;
                            int index = resHex03.indexOf("524644415554214F4B");//截取 RFDAUT!OK 后面的所有字符串
                            String rp = resHex03.substring(index + "524644415554214F4B".length());
                            CacheData.add(69, "OK" + rp);
                        } else {
                            CacheData.add(69, valueStr);
                        }
                    }

                    else if (res.contains("WLSQFC?")) {
                        // The WLS branches follow the same split rule; the '!' and '?' forms of
                        // one name map to different codes, for example 280 and 288.
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(283, valueStr);
                    } else if (res.contains("WLSQUS?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(284, valueStr);
                    }
                    else if (res.contains("WLSBAT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(280, valueStr);
                    } else if (res.contains("WLSCLE!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(281, valueStr);
                    } else if (res.contains("WLSBTD!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(282, valueStr);
                    } else if (res.contains("WLSBAT?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(288, valueStr);
                    } else if (res.contains("WLSCLE?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(289, valueStr);
                    } else if (res.contains("WLSBTD?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(290, valueStr);
                    } else if (res.contains("WLSSBT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(285, valueStr);
                    } else if (res.contains("WLSSBT!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(285, valueStr);
                    } else if (res.contains("WLSCLF!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(286, valueStr);
                    } else if (res.contains("WLSOFF!")) {
                        // Offline mode is set from the digit right after the separator and nothing
                        // is queued; any other digit leaves the mode unchanged.
                        if (res.contains("WLSOFF!1")) {
                            ProtocolReaderManager.getInstance().setOfflineMode(true);
                        } else if (res.contains("WLSOFF!0")) {
                            ProtocolReaderManager.getInstance().setOfflineMode(false);
                        }
                    } else if (res.contains("SLPTIM!")) {
                        // The last three pairs use codes 300 to 305, even for the '!' form and odd
                        // for the '?' form.
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(300, valueStr);
                    } else if (res.contains("SLPTIM?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(301, valueStr);
                    } else if (res.contains("PWRTIM!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(302, valueStr);
                    } else if (res.contains("PWRTIM?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(303, valueStr);
                    } else if (res.contains("BEPVOL!")) {
                        String[] values = res.split("!");
                        String valueStr = values[1];
                        CacheData.add(304, valueStr);
                    } else if (res.contains("BEPVOL?")) {
                        String[] values = res.split("\\?");
                        String valueStr = values[1];
                        CacheData.add(305, valueStr);
                    }
                }
            }
        }catch (Exception e){
            // The stack trace is printed and the response dropped; no exception reaches the
            // caller, and nothing is queued for that response unless the failure came after its
            // CacheData call.
            e.printStackTrace();
        }
    }
}
