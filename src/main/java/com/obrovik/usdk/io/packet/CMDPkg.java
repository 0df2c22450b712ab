/*
 * Builds the device's text commands and hands each one to SendToPacket, returning whatever String
 * that class produces. The fixed commands are a six-character code followed by "!" and the integer
 * argument, or by "?" for the three battery queries. The remaining methods pass caller-supplied
 * command text through to other SendToPacket methods.
 */
package com.obrovik.usdk.io.packet;

public class CMDPkg {
    //设置模式
    public static String TestToMode(int mode) {
        // The int is appended in decimal, e.g. TestToMode(3) sends "TSTENT!3"; no range check is
        // made here, so any value is passed on.
        String data = "TSTENT!" + mode;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //绿灯
    public static String TestToSLG(int enable) {
        String data = "TSTSLG!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //红灯
    public static String TestToSLR(int enable) {
        String data = "TSTSLR!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //绿灯
    public static String TestToMLG(int enable) {
        String data = "TSTMLG!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //红灯
    public static String TestToMLR(int enable) {
        String data = "TSTMLR!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //绿灯
    public static String TestToDLG(int enable) {
        String data = "TSTDLG!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //红灯
    public static String TestToDLR(int enable) {
        String data = "TSTDLR!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //扫码
    public static String scanBarcode(int enable) {
        String data = "SCNTRG!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //扫RFID
    public static String scanRfid(int enable) {
        String data = "RFDTRG!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //响铃
    public static String TestToBZR(int enable) {
        String data = "TSTBZR!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }


    //关机/重启测试
    public static String TestToOFF(int enable) {
        String data = "PWROFF!" + enable;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //获取电池电量
    public static String getBATQPW() {
        // Queries end in "?" and take no argument, unlike the "!" commands above.
        String data = "BATQPW?";
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    /**
     * Same query form as getBATQPW, with only the code changed.
     */
    public static String GetBATCGV() {
        String data = "BATCGV?";
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    public static String getBATCGI() {
        String data = "BATCGI?";
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //设置命令
    public static String SetCMD(String cmd, String parameter) {
        // cmd and parameter are joined with no separator, so the caller must include any "!" or
        // "?", e.g. SetCMD("TSTBZR!", "1") gives "TSTBZR!1".
        String data = cmd + parameter;
        String cmdRes = SendToPacket.toCMD(data);
        return cmdRes;
    }

    //设置命令
    public static String SetCMDAndArg(String cmd, String arg) {
        // Unlike SetCMD, the command and argument go to SendToPacket as separate values rather
        // than one joined string.
        String cmdRes = SendToPacket.toCMDAndArg(cmd, arg);
        return cmdRes;
    }

    public static String GetCMD(String cmd) {
        // cmd is sent unchanged, so the caller supplies the full text including any "?".
        String cmdRes = SendToPacket.toCMD(cmd);
        return cmdRes;
    }

    public static String GetCMDFlag(String cmd, String flag) {
        String cmdRes = SendToPacket.toCMDFlag(cmd, flag);
        return cmdRes;
    }

    public static String GetCMDUpgrades(String operate, String cmd) {
        String cmdRes = SendToPacket.toCMDUpgrades(operate, cmd);
        return cmdRes;
    }
}
