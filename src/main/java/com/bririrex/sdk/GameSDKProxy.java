/*
 * Connects the Cocos2d-x Lua game layer to an external account and payment SDK. Lua calls the
 * static entry points with a JSON string and, for most of them, a Lua function id, and each call
 * is moved onto the UI thread before it touches the SDK or shows a dialog. Results come back
 * through the sg* methods, which build a LuaTable and pass it to LuaHelper, either for a function
 * id or for a named Lua global such as onLoginResult. onCreate must run first, because every entry
 * point dereferences the stored activity. Pay and back-press keep their Lua function ids in static
 * fields so that the later callbacks can reach them.
 */
package com.bririrex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import online.drasavel.cmnsdk.AuthCallback;
import online.drasavel.cmnsdk.PaymentCallback;
import online.drasavel.cmnsdk.SDKManager;
import online.drasavel.cmnsdk.models.ChargeToGameResult;
import online.drasavel.cmnsdk.models.User;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKProxy {
    /**
     * Set by onCreate and null until then, so any entry point called earlier throws a
     * NullPointerException.
     */
    private static Activity sAppActivity = null;
    /**
     * Values of the "code" field in the tables sent back to Lua.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_WAIT = 4;
    /**
     * Lua function id from the most recent pay call, read by sgPaySuccess and sgPayFail;
     * sgPaySuccess resets it to 0 after answering.
     */
    private static int payCallBackHandler = 0;
    /**
     * Lua function id stored by onBackPressed and read by sgExit, which resets it to 0.
     */
    private static int exitCallBackHandler = 0;
    public static final String TAG = "GameSDKProxy";
    private static int userId = 0;

    public static void onCreate(Activity activity) {
        sAppActivity = activity;
        // Stored in the engine's key-value storage for the game scripts to query: back handling is
        // supported and the account center is not.
        Cocos2dxHelper.setBoolForKey("support_back", true);
        Cocos2dxHelper.setBoolForKey("support_account_center", false);
        // Sets up the SDK singleton with this activity; the later login, payment, logout and event
        // calls all go through SDKManager.INSTANCE.
        SDKManager.INSTANCE.getInstance(sAppActivity);
    }

    /**
     * NO_WRAP leaves no line breaks in the result. The bytes come from the platform default
     * charset.
     */
    public static String getBase64(String password) {
        return new String(Base64.encode(password.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Only whether param parses as a JSON object decides the outcome, and both success and failure
     * are reported to the global Lua function onInitResult.
     */
    public static void initSDK(final String param, final int functionId) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(param);
                    GameSDKProxy.sgInitSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    GameSDKProxy.sgInitFail();
                }
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Asks the player to confirm quitting and sends the choice to the Lua function functionId,
     * with code 1 for cancel and 0 for OK; the id is also kept for sgExit.
     */
    public static void onBackPressed(final String param, final int functionId) {
        exitCallBackHandler = functionId;
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialogs must be built and shown on the UI thread, which is why this runs inside
                // runOnUiThread.
                AlertDialog.Builder builder = new AlertDialog.Builder(GameSDKProxy.sAppActivity);
                builder.setTitle("Nhắc nhở");
                builder.setMessage("Xác nhận thoát game？");
                builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LuaTable cbTable = new LuaTable();
                        cbTable.add("code", 1);
                        cbTable.add("msg", "取消退出游戏");
                        // callLuaFunctionWithString releases the function after calling it, so
                        // functionId can receive only one answer.
                        LuaHelper.callLuaFunctionWithString(cbTable.toString(), functionId);
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LuaTable cbTable = new LuaTable();
                        cbTable.add("code", 0);
                        cbTable.add("msg", "Android退出游戏");
                        LuaHelper.callLuaFunctionWithString(cbTable.toString(), functionId);
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * param is only logged. On success the user's access token and user id go to the global
     * onLoginResult; a logout reported during this flow goes to onLogoutResult.
     */
    public static void login(final String param, final int functionId) {
        Log.d(TAG, "login param: " + param);
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.INSTANCE.login(new AuthCallback() {
                    @Override
                    public void onLogoutResult(boolean logoutResult) {
                        Log.d(GameSDKProxy.TAG, "logout: ");
                        GameSDKProxy.sgLogout();
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        Log.d(GameSDKProxy.TAG, "login succeed");
                        GameSDKProxy.sgLoginSuccess(user.getAccessToken(), user.getUserId());
                    }

                    @Override
                    public void onLoginFail(String errorMessage) {
                        Log.d(GameSDKProxy.TAG, "login failed: ");
                        GameSDKProxy.sgLoginFail();
                    }
                });
            }
        });
    }

    private static void realName() {
    }

    /**
     * Reads the order from param and starts an SDK payment. Only productId, orderID, serverId and
     * extInfo are passed on, and the outcome goes to the function id saved here.
     */
    public static void pay(final String param, final int functionId) {
        payCallBackHandler = functionId;
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getString and getInt throw when a key is missing or cannot be converted, so
                    // every key read below must be present, or the order fails through sgPayFail
                    // before the SDK is called.
                    JSONObject object = new JSONObject(param);
                    String productName = object.getString("productName");
                    String productId = object.getString("productId");
                    String serverId = object.getString("serverId");
                    String serverName = object.getString("serverName");
                    String roleID = object.getString("roleId");
                    String roleName = object.getString("roleName");
                    String vipLevel = object.getString("vipLevel");
                    int roleLevel = object.getInt("roleLevel");
                    String unionName = object.getString("unionName");
                    int amount = object.getInt("amount");
                    int currency = object.getInt("currency");
                    String notifyURL = object.getString("notifyUrl");
                    String extInfo = object.getString("extInfo");
                    String orderID = object.getString("orderID");
                    Log.d(GameSDKProxy.TAG, productId);
                    SDKManager.INSTANCE.payment(productId, orderID, serverId, extInfo, new PaymentCallback() {
                        @Override
                        public void onPaymentSuccess(ChargeToGameResult chargeToGameResult) {
                            // Both outcomes answer whichever function id the most recent pay call
                            // stored.
                            GameSDKProxy.sgPaySuccess();
                        }

                        @Override
                        public void onPaymentFail(String error) {
                            GameSDKProxy.sgPayFail();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    GameSDKProxy.sgPayFail();
                }
            }
        });
    }

    /**
     * Uses the same AuthCallback shape as login: a logout result goes to the global
     * onLogoutResult, and login callbacks, if the SDK sends any, go to onLoginResult.
     */
    public static void logout(final String param, final int functionId) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.INSTANCE.logout(new AuthCallback() {
                    @Override
                    public void onLogoutResult(boolean logoutResult) {
                        GameSDKProxy.sgLogout();
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        GameSDKProxy.sgLoginSuccess(user.getAccessToken(), user.getUserId());
                    }

                    @Override
                    public void onLoginFail(String errorMessage) {
                        GameSDKProxy.sgLoginFail();
                    }
                });
            }
        });
    }

    /**
     * Ends the whole process with status 0 from the UI thread.
     */
    public static void exit(String param) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
                GameSDKProxy.sgExit();
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    /**
     * Parses role data sent by the game. Each key except stateTag is required, and a missing or
     * mistyped key is only logged. serverId, vipLevel, createTime and money are read as integers,
     * while roleLevel and userId are read as strings.
     */
    public static void submitData(final String param) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(param);
                    int serverId = object.getInt("serverId");
                    String serverName = object.getString("serverName");
                    String roleId = object.getString("roleId");
                    String roleName = object.getString("roleName");
                    int vipLevel = object.getInt("vipLevel");
                    String roleLevel = object.getString("roleLevel");
                    String userID = object.getString("userId");
                    String unionName = object.getString("unionName");
                    int createTime = object.getInt("createTime");
                    int money = object.getInt("money");
                    // -1 marks that the game sent no stateTag.
                    int stateTag = -1;
                    if (object.has("stateTag")) {
                        stateTag = object.getInt("stateTag");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns loading progress into SDK analytics events. A stateTag of 15 logs start_loading_data,
     * 16 logs complete_loading_data, and any other value logs nothing; for example {"stateTag":16}
     * sends complete_loading_data with an empty Bundle.
     */
    public static void res_load(final String param) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(param);
                    int stateTag = object.getInt("stateTag");
                    Bundle bundle = new Bundle();
                    if (stateTag == 15) {
                        SDKManager.INSTANCE.addEventFirebaseSDK(GameSDKProxy.sAppActivity, "start_loading_data", bundle);
                    }
                    if (stateTag == 16) {
                        SDKManager.INSTANCE.addEventFirebaseSDK(GameSDKProxy.sAppActivity, "complete_loading_data", bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showAccountCenter(String param, int functionId) {
    }

    private static void tip(String msg) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onSaveInstanceState(Bundle bundle) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }

    /**
     * Success sends code 0 to the global Lua function onInitResult; sgInitFail sends code 1 to the
     * same global.
     */
    public static void sgInitSuccess() {
        LuaTable cbTable = new LuaTable();
        cbTable.add("code", CODE_SUCCESS);
        cbTable.add("msg", "初始化成功");
        Log.d(TAG, "initSDK : 0");
        LuaHelper.callLuaGlobalFunctionWithString(cbTable.toString(), "onInitResult");
    }

    public static void sgInitFail() {
        LuaTable cbTable = new LuaTable();
        cbTable.add("code", CODE_FAIL);
        cbTable.add("msg", "初始化失败");
        LuaHelper.callLuaGlobalFunctionWithString(cbTable.toString(), "onInitResult");
    }

    /**
     * uid is sent as both userId and account. Only the token's arrival is logged, not the token
     * itself.
     */
    public static void sgLoginSuccess(String token, String uid) {
        Log.d(TAG, "really token received");
        Log.d(TAG, "really uid:" + uid);
        LuaTable cbTable = new LuaTable();
        cbTable.add("code", CODE_SUCCESS);
        cbTable.add("msg", "登录成功");
        cbTable.add("userId", uid);
        cbTable.add("account", uid);
        cbTable.add("token", token);
        LuaHelper.callLuaGlobalFunctionWithString(cbTable.toString(), "onLoginResult");
    }

    public static void sgLoginFail() {
        LuaTable cbTable = new LuaTable();
        cbTable.add("code", CODE_FAIL);
        cbTable.add("msg", "登录失败");
        LuaHelper.callLuaGlobalFunctionWithString(cbTable.toString(), "onLoginResult");
    }

    /**
     * Resets the stored id after answering, because callLuaFunctionWithString releases that Lua
     * function once it has been called.
     */
    public static void sgPaySuccess() {
        LuaTable cbTable = new LuaTable();
        cbTable.add("code", CODE_SUCCESS);
        cbTable.add("msg", "支付成功");
        LuaHelper.callLuaFunctionWithString(cbTable.toString(), payCallBackHandler);
        payCallBackHandler = 0;
    }

    public static void sgPayFail() {
        LuaTable cbTable = new LuaTable();
        cbTable.add("code", CODE_FAIL);
        cbTable.add("msg", "支付失败");
        LuaHelper.callLuaFunctionWithString(cbTable.toString(), payCallBackHandler);
    }

    /**
     * Always reports code 0; the SDK's logoutResult boolean is not passed on.
     */
    public static void sgLogout() {
        LuaTable cbTable = new LuaTable();
        cbTable.add("code", CODE_SUCCESS);
        cbTable.add("msg", "游戏完全退出");
        LuaHelper.callLuaGlobalFunctionWithString(cbTable.toString(), "onLogoutResult");
    }

    /**
     * Answers the function id saved by onBackPressed and then resets it to 0.
     */
    public static void sgExit() {
        LuaTable cbTable = new LuaTable();
        cbTable.add("code", CODE_SUCCESS);
        cbTable.add("msg", "第三方退出游戏");
        LuaHelper.callLuaFunctionWithString(cbTable.toString(), exitCallBackHandler);
        exitCallBackHandler = 0;
    }
}
