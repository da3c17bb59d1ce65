/*
 * Provides the Java-to-Lua plumbing for the SDK classes, plus a few device and package queries.
 * init stores the Cocos2d-x activity that every other method relies on. Requests from Lua move to
 * the UI thread, and every answer is delivered on the GL thread, where the Lua engine runs, either
 * to a Lua function id or to a named global. Ids passed to callLuaFunctionWithString are released
 * after one call, while callLuaRetainFunctionWithString keeps them for repeated calls. A one-shot
 * noLog flag lets getBririrex keep its payload out of the debug log.
 */
package com.bririrex.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaHelper {

    /**
     * The relative obb directory, for example /Android/obb/ when the separator is '/';
     * getSaveFilePath prefixes it with the external storage root and appends the package name.
     */
    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;
    protected static Cocos2dxActivity appActivity = null;
    /**
     * The version placed in both expansion file names by getExpansionPath.
     */
    protected static String EXPANSION_VERSION_CODE = "1";
    /**
     * One-shot flag: set before a call whose payload must not be logged, and cleared by log on the
     * next message it receives.
     */
    private static boolean noLog = false;

    public static void init(Cocos2dxActivity activity) {
        appActivity = activity;
    }

    /**
     * For example, expansionFile true with versionCode "1" and package pkg gives main.1.pkg.obb,
     * and false gives patch.1.pkg.obb.
     */
    public static String getExpansionAPKFileName(boolean expansionFile, String versionCode) {
        return (expansionFile ? "main." : "patch.") + versionCode + "." + appActivity.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(String fileName) {
        return getSaveFilePath() + File.separator + fileName;
    }

    /**
     * The result is the external storage root followed by /Android/obb/ and the package name, with
     * no trailing separator, so generateSaveFileName adds one.
     */
    public static String getSaveFilePath() {
        return Environment.getExternalStorageDirectory().toString() + EXP_PATH + appActivity.getPackageName();
    }

    /**
     * Sends the versionCode and the full main and patch obb paths to functionId. param must parse
     * as JSON; on a parse error the exception is only printed and Lua receives no answer.
     */
    public static void getExpansionPath(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(param);
                    LuaTable cbTable = new LuaTable();
                    cbTable.add("versionCode", LuaHelper.EXPANSION_VERSION_CODE);
                    cbTable.add("main", LuaHelper.generateSaveFileName(LuaHelper.getExpansionAPKFileName(true, LuaHelper.EXPANSION_VERSION_CODE)));
                    cbTable.add("patch", LuaHelper.generateSaveFileName(LuaHelper.getExpansionAPKFileName(false, LuaHelper.EXPANSION_VERSION_CODE)));
                    LuaHelper.callLuaFunctionWithString(cbTable.toString(), functionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends device details to the global Lua function setPhoneInfos; imei and deviceId carry the
     * same CommonUtil.getDeviceID value.
     */
    public static void loadPhoneInfo() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LuaTable infoTable = new LuaTable();
                infoTable.add("imei", CommonUtil.getDeviceID(LuaHelper.appActivity));
                infoTable.add("deviceId", CommonUtil.getDeviceID(LuaHelper.appActivity));
                infoTable.add("mac", CommonUtil.getMacID(LuaHelper.appActivity));
                infoTable.add("resolution", CommonUtil.getResolution(LuaHelper.appActivity));
                infoTable.add("os", "android");
                infoTable.add("osVersion", Build.VERSION.RELEASE);
                infoTable.add("model", Build.MODEL);
                infoTable.add("packageName", LuaHelper.appActivity.getPackageName());
                LuaHelper.callLuaGlobalFunctionWithString(infoTable.toString(), "setPhoneInfos");
            }
        });
    }

    /**
     * Calls the Lua function once on the GL thread and then releases its reference, so functionId
     * is invalid afterwards. Use callLuaRetainFunctionWithString when Lua expects several calls.
     */
    public static void callLuaFunctionWithString(final String param, final int functionId) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, param);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
                LuaHelper.log(param);
            }
        });
    }

    public static void callLuaRetainFunctionWithString(final String param, final int functionId) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, param);
                LuaHelper.log(param);
            }
        });
    }

    /**
     * Globals are looked up by name, so there is no reference to release.
     */
    public static void callLuaGlobalFunctionWithString(final String param, final String functionName) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, param);
                LuaHelper.log(param);
            }
        });
    }

    // A pending noLog flag suppresses exactly one message
    protected static void log(String message) {
        if (noLog) {
            noLog = false;
        } else if (message != null) {
            Log.d("SDKHelper", message);
        }
    }

    /**
     * Finds this process's name by matching its pid among the running processes, and returns an
     * empty string if no entry matches.
     */
    private static String getAppProcessName() {
        Context context = Cocos2dxActivity.getContext();
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Looks for the installed package whose name equals this process name and sends its signing
     * certificates to functionId under "signature", as hex strings concatenated in order. If no
     * package matches, Lua receives an empty table.
     */
    public static void getBririrex(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(param);
                    String packageName = LuaHelper.getAppProcessName();
                    // Without GET_SIGNATURES, signatures would not be filled in.
                    List<PackageInfo> packages = Cocos2dxActivity.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
                    StringBuilder sb = new StringBuilder();
                    LuaTable infoTable = new LuaTable();
                    for (PackageInfo packageInfo : packages) {
                        if (packageInfo.packageName.equals(packageName)) {
                            for (Signature signature : packageInfo.signatures) {
                                sb.append(signature.toCharsString());
                            }
                            infoTable.add("signature", sb.toString());
                        }
                    }
                    // Keeps the signature string out of the debug log for this one call.
                    LuaHelper.noLog = true;
                    LuaHelper.callLuaFunctionWithString(infoTable.toString(), functionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the first signature of packageName as an X.509 certificate; nothing happens when no
     * installed package has that name.
     */
    public static void CheckSignature(String packageName) {
        Context context = Cocos2dxActivity.getContext();
        byte[] cert = getSign(context, packageName);
        if (cert != null) {
            getPublicKey(cert);
        }
    }

    private static byte[] getSign(Context context, String targetApkPackageName) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equals(targetApkPackageName)) {
                // Only the first signer of the package is used.
                return packageInfo.signatures[0].toByteArray();
            }
        }
        return null;
    }

    /**
     * Returns the public key's toString form, or null when the bytes are not a valid X.509
     * certificate.
     */
    private static String getPublicKey(byte[] sign) {
        String publicKey = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(sign));
            publicKey = cert.getPublicKey().toString();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return publicKey;
    }
}
