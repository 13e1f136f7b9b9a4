/*
 * Opens a session with the server. A fresh 16-byte AES key is sent RSA-encrypted in a header, and
 * the device and app details go in a body encrypted with that key. A successful reply's sessionid,
 * together with the same cipher, becomes the client's SessionToken. The cipher field carries the
 * key from configure to handleResponse, so both must run within one execute. call skips the
 * network entirely when a session already exists, unless the request was built to allow a new one,
 * and the handshake never sends an access token.
 */
package com.sytavik.accountkit.account;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.crypto.AesCipher;
import com.sytavik.accountkit.crypto.Hex;
import com.sytavik.accountkit.crypto.RsaEncryptor;
import com.sytavik.accountkit.task.DeviceInfo;
import com.sytavik.accountkit.http.HttpRequest;
import com.sytavik.accountkit.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建立会话，获取 sessionid
 */

public class HandshakeRequest extends BaseRequest<Nothing> {

    private boolean allowExistingSession = false;
    private AesCipher cipher;

    public HandshakeRequest(AccountManager client) {
        this(client, false);
    }

    /**
     * 生成 16 位 key
     */
    private byte[] generateKeyBytes() {
        // Hex-encodes the random key and keeps the first 16 characters, so the first 8 random
        // bytes become 16 ASCII bytes, the length an AES-128 key needs.
        byte[] key;
        try {
            key = AesCipher.generateKey();
            key = Hex.toHex(key).substring(0, 16).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Java always supports UTF-8, so this fixed key of the same length only satisfies the
            // checked exception.
            key = "AES_KEY_16_BYTES".getBytes();
        }
        return key;
    }

    /**
     * result object：Nothing，没有其他信息
     */
    private Result<Nothing> successResult() {
        return newResult(0, "", Nothing.VALUE);
    }

    @Override
    protected void configure(HttpRequest request) {
        // A new key per execute means a re-handshake never reuses the previous session's cipher.
        byte[] aesKey = generateKeyBytes();

        cipher = new AesCipher(aesKey);

        request.setUrl(client.getBaseUrl("Common"))
                .setEncryption(cipher, true)
                .addHeader("actionid", "1")
                .addHeader("aeskey", Hex.toHex(RsaEncryptor.encrypt(aesKey)));
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        Context context = client.getContext();
        DeviceInfo device = new DeviceInfo(context);
        JSONObject json = super.buildBody();
        json.put("appid", client.getDeviceToken());
        json.put("appkey", client.getSessionId());
        json.put("imsi", device.getImsi());
        json.put("imei", device.getImei());
        json.put("deviceid", device.getUniqueId());
        json.put("mac", device.getMacAddress2());
        json.put("mcc", device.getMcc());
        json.put("mnc", device.getMnc());
        json.put("platform", "2");// platform 平台码。android为2。
        json.put("phonetype", device.getModel());
        json.put("resolution", device.getScreenSize());
        json.put("network", device.getNetworkFlag());
        json.put("fwversion", device.getOsVersion());
        json.put("sdkversion", "1.0.0");
        json.put("channelid", client.getUserAgent());
        json.put("debug", client.getDebugFlag());
        json.put("mobilecountry", device.getCountry());
        json.put("mobilelanguage", device.getLanguage());
        return json;
    }

    /**
     * @param allowExistingSession 为 true 时即使已有 session 也重新请求
     */
    public HandshakeRequest(AccountManager client, boolean allowExistingSession) {
        super(client);
        this.allowExistingSession = allowExistingSession;
        skipAccessToken = true;
    }

    /**
     * 请求之前校验
     */
    @Override
    public Result<Nothing> call() {
        // 允许重新建立会话或尚无 session 时才发起请求
        if (allowExistingSession || client.getSession() == null) {
            return super.call();
        }
        // Reports success with code 0 without a request, leaving the existing session in place.
        return successResult();
    }

    @Override
    protected Result<Nothing> handleResponse(int code, String message, JSONObject response) {

        // 请求失败
        if (code != 0) {
            return newResult(code, message, Nothing.VALUE);
        }

        // 获取 SessionID
        String sessionId = JsonUtils.optString(response, "sessionid");

        // A success code without a sessionid is treated as a network failure, and no session is
        // stored.
        if (TextUtils.isEmpty(sessionId)) {
            return networkError();
        }

        SessionToken session = new SessionToken(cipher, sessionId);

        // The session is stored before the time is parsed, so a bad servertime cannot lose it.
        client.setSession(session);

        // 服务端时间
        String serverTime = JsonUtils.optString(response, "servertime");
        // The server time is parsed in the device's default time zone. A missing or malformed
        // value is only logged, and the call still returns success.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // 同步服务端时间
            ServerClock.sync(format.parse(serverTime).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return successResult();
    }
}
