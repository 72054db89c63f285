/*
 * Holds the scan service's settings in one map keyed by setting name, which the constructor fills
 * through reset, so each getter reads whatever the last setter or reset stored. The open and
 * scanning flags live outside the map, and reset leaves them as they are. openScan(false) also
 * clears scanning, and startScan sets scanning only while the scanner is open. Getters unbox the
 * map's value, so getCodeSetting with an id outside 0 to 22 finds no entry and throws
 * NullPointerException, unless setCodeSetting stored that id first.
 */
package android.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the handheld's scan service, which its system registers as service "scans". It
 * keeps the settings it is given, starting from its own values, and {@link #reset} puts those back.
 * It decodes nothing: a decode reaches apps as the service's broadcast, which a run or test sends.
 */
public class ScansManager {

    private static final int SYMBOLOGIES = 23;

    private final Map<String, Object> values = new HashMap<>();
    private boolean open = true;
    private boolean scanning;

    public ScansManager() {
        reset();
    }

    /** Puts every setting back to the service's starting value. */
    public void reset() {
        // Clearing first also drops any Code entries that setCodeSetting added beyond the 23
        // filled below.
        values.clear();
        values.put("InputMode", 1);
        values.put("DecodeTipVibrator", true);
        values.put("DecodeTipAudio", true);
        values.put("TipAudioMode", 0);
        values.put("LedNotify", true);
        values.put("PersistMode", false);
        values.put("PersistTimeout", 1000);
        values.put("ScannerTimeout", 5000);
        values.put("Extras", 1);
        values.put("DecodeEncode", 0);
        values.put("Prefix", "");
        values.put("Suffix", "");
        values.put("Filter", "");
        values.put("LeftCut", "0");
        values.put("RightCut", "0");
        values.put("BroacastName", "android.scanservice.action.UPLOAD_BARCODE_DATA");
        values.put("Aim", true);
        values.put("IllPowerLevel", 5);
        values.put("EnableWindow", false);
        values.put("ScreenMode", false);
        values.put("EnterDetal", 0);
        values.put("EnableOcrIdCard", false);
        values.put("OcrTemplate", 0);
        values.put("ReportScanKey", false);
        values.put("LeftKey", 242);
        values.put("RightKey", 242);
        values.put("SpecialKeycode", 0);
        values.put("FnMode", 0);
        values.put("QuictStartAppPackageName", "");
        values.put("KeyboardMode", 1);
        values.put("CtpKeypadSwitch", false);
        values.put("POUND2SUBTACE", false);
        values.put("OpenRrow", false);
        values.put("CoveryOlder", false);
        values.put("ReleaseSoftScan", false);
        values.put("125kStatus", false);
        values.put("125kCompletedcard", false);
        values.put("125kExtras", 0);
        values.put("125kOutputmode", 0);
        values.put("125kOutputmodule", 0);
        values.put("125kcardLength", 10);
        values.put("AllowInstallApk", true);
        values.put("CloseAppList", false);
        values.put("DisplayApplistToWorkspace", false);
        values.put("FilterApp", false);
        values.put("AllowStatusDrop", true);
        values.put("NavigationBarStatus", true);
        values.put("EnterTestIr", false);
        values.put("DeviceModelName", "Handheld");
        values.put("CustomID", 0);
        for (int i = 0; i < SYMBOLOGIES; i++) {
            values.put("Code" + i, 1);
        }
    }

    private boolean flag(String name) { return (Boolean) values.get(name); }
    private int number(String name) { return (Integer) values.get(name); }
    private String text(String name) { return (String) values.get(name); }

    public boolean isOpenScan() { return open; }
    public void openScan(boolean on) { open = on; if (!on) scanning = false; }
    public void startScan() { scanning = open; }
    public void stopScan() { scanning = false; }
    /** Whether the imager is reading now, its light on: between startScan and stopScan. */
    public boolean isScanning() { return scanning; }

    public int getInputMode() { return number("InputMode"); }
    public void setInputMode(int v) { values.put("InputMode", v); }
    public boolean getDecodeTipVibrator() { return flag("DecodeTipVibrator"); }
    public void setDecodeTipVibrator(boolean v) { values.put("DecodeTipVibrator", v); }
    public boolean getDecodeTipAudio() { return flag("DecodeTipAudio"); }
    public void setDecodeTipAudio(boolean v) { values.put("DecodeTipAudio", v); }
    public int getTipAudioMode() { return number("TipAudioMode"); }
    public void setTipAudioMode(int v) { values.put("TipAudioMode", v); }
    public boolean getLedNotify() { return flag("LedNotify"); }
    public void setLedNotify(boolean v) { values.put("LedNotify", v); }
    public boolean getPersistMode() { return flag("PersistMode"); }
    public void setPersistMode(boolean v) { values.put("PersistMode", v); }
    public int getPersistTimeout() { return number("PersistTimeout"); }
    public void setPersistTimeout(int v) { values.put("PersistTimeout", v); }
    public int getScannerTimeout() { return number("ScannerTimeout"); }
    public void setScannerTimeout(int v) { values.put("ScannerTimeout", v); }
    public int getExtras() { return number("Extras"); }
    public void setExtras(int v) { values.put("Extras", v); }
    public int getDecodeEncode() { return number("DecodeEncode"); }
    public void setDecodeEncode(int v) { values.put("DecodeEncode", v); }
    public String getPrefix() { return text("Prefix"); }
    public void setPrefix(String v) { values.put("Prefix", v); }
    public String getSuffix() { return text("Suffix"); }
    public void setSuffix(String v) { values.put("Suffix", v); }
    public String getFilter() { return text("Filter"); }
    public void setFilter(String v) { values.put("Filter", v); }
    public String getLeftCut() { return text("LeftCut"); }
    public void setLeftCut(String v) { values.put("LeftCut", v); }
    public String getRightCut() { return text("RightCut"); }
    public void setRightCut(String v) { values.put("RightCut", v); }
    public String getBroacastName() { return text("BroacastName"); }
    public void SetBroacastName(String v) { values.put("BroacastName", v); }
    public boolean isAimOpen() { return flag("Aim"); }
    public void setAim(boolean v) { values.put("Aim", v); }
    public int getIllPowerLevel() { return number("IllPowerLevel"); }
    public void setIllPowerLevel(int v) { values.put("IllPowerLevel", v); }
    public boolean getEnableWindow() { return flag("EnableWindow"); }
    public void setEnableWindow(boolean v) { values.put("EnableWindow", v); }
    public boolean isScreenMode() { return flag("ScreenMode"); }
    public void openScreenMode(boolean v) { values.put("ScreenMode", v); }
    public int getEnterDetal() { return number("EnterDetal"); }
    public void setEnterDetal(int v) { values.put("EnterDetal", v); }
    public boolean getEnableOcrIdCard() { return flag("EnableOcrIdCard"); }
    public void setEnableOcrIdCard(boolean v) { values.put("EnableOcrIdCard", v); }
    public int getOcrTemplate() { return number("OcrTemplate"); }
    public void setOcrTemplate(int v) { values.put("OcrTemplate", v); }
    public boolean isReportScanKey() { return flag("ReportScanKey"); }
    public void setReportScanKey(boolean v) { values.put("ReportScanKey", v); }
    public int getLeftKey() { return number("LeftKey"); }
    public void setLeftKey(int v) { values.put("LeftKey", v); }
    public int getRightKey() { return number("RightKey"); }
    public void setRightKey(int v) { values.put("RightKey", v); }
    public void setSpecialKeycode(int v) { values.put("SpecialKeycode", v); }
    public int getFnMode() { return number("FnMode"); }
    public void setFnMode(int v) { values.put("FnMode", v); }
    public String getQuictStartAppPackageName() { return text("QuictStartAppPackageName"); }
    public void setQuictStartAppPackageName(String v) { values.put("QuictStartAppPackageName", v); }
    public int getKeyboardMode() { return number("KeyboardMode"); }
    public void setKeyboardMode(int v) { values.put("KeyboardMode", v); }
    public boolean getCtpKeypadSwitch() { return flag("CtpKeypadSwitch"); }
    public void setCtpKeypadSwitch(boolean v) { values.put("CtpKeypadSwitch", v); }
    public boolean getPOUND2SUBTACE() { return flag("POUND2SUBTACE"); }
    public void setPOUND2SUBTACE(boolean v) { values.put("POUND2SUBTACE", v); }
    public boolean getOpenRrow() { return flag("OpenRrow"); }
    public void setOpenRrow(boolean v) { values.put("OpenRrow", v); }
    public boolean getCoveryOlder() { return flag("CoveryOlder"); }
    public void setCoveryOlder(boolean v) { values.put("CoveryOlder", v); }
    public boolean checkoutReleaseSoftScanStatus() { return flag("ReleaseSoftScan"); }
    public void setReleaseSoftScan(boolean v) { values.put("ReleaseSoftScan", v); }
    public boolean get125kStatus() { return flag("125kStatus"); }
    public void set125kStatus(boolean v) { values.put("125kStatus", v); }
    public boolean get125kCompletedcard() { return flag("125kCompletedcard"); }
    public void set125kCompletedcard(boolean v) { values.put("125kCompletedcard", v); }
    public int get125kExtras() { return number("125kExtras"); }
    public void set125kExtras(int v) { values.put("125kExtras", v); }
    public int get125kOutputmode() { return number("125kOutputmode"); }
    public void set125kOutputmode(int v) { values.put("125kOutputmode", v); }
    public int get125kOutputmodule() { return number("125kOutputmodule"); }
    public void set125kOutputmodule(int v) { values.put("125kOutputmodule", v); }
    public int get125kcardLength() { return number("125kcardLength"); }
    public void set125kcardLength(int v) { values.put("125kcardLength", v); }

    public boolean isAllowInstallApk() { return flag("AllowInstallApk"); }
    public void setAllowInstallApk(boolean v) { values.put("AllowInstallApk", v); }
    public boolean isCloseAppList() { return flag("CloseAppList"); }
    public void setCloseAppList(boolean v) { values.put("CloseAppList", v); }
    public boolean isDisplayApplistToWorkspace() { return flag("DisplayApplistToWorkspace"); }
    public void setDisplayApplistToWorkspace(boolean v) { values.put("DisplayApplistToWorkspace", v); }
    public boolean isFilterApp() { return flag("FilterApp"); }
    public void setFilterApp(boolean v) { values.put("FilterApp", v); }
    public boolean isAllowStatusDrop() { return flag("AllowStatusDrop"); }
    public void setAllowStatusDrop(boolean v) { values.put("AllowStatusDrop", v); }
    public boolean getNavigationBarStatus() { return flag("NavigationBarStatus"); }
    public void setNavigationBarStatus(boolean v) { values.put("NavigationBarStatus", v); }
    public boolean isEnterTestIR() { return flag("EnterTestIr"); }
    public void setEnterTestIr(boolean v) { values.put("EnterTestIr", v); }
    public String getDeviceModelName() { return text("DeviceModelName"); }
    public void setDeviceModelName(String v) { values.put("DeviceModelName", v); }
    public int getCustomID() { return number("CustomID"); }
    public void setCustomID(int v) { values.put("CustomID", v); }

    /** Whether symbology {@code id} is read: 1 or 0. */
    public int getCodeSetting(int id) { return number("Code" + id); }
    public void setCodeSetting(int id, int on) { values.put("Code" + id, on); }
}
