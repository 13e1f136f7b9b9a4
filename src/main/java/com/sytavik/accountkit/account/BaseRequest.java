/*
 * Runs one account API call as a Callable. execute builds an HTTP request with shared headers,
 * lets subclass hooks configure it and supply a JSON body, sends it, and parses the reply's
 * resultcode and result fields. The hooks run in a fixed order: configure, buildBody,
 * onRequestSent, then handleResponse and onResponse. Transport failures, and exceptions from
 * buildBody or from the parsing stage, become code -1 with a network-error message taken from a
 * string resource.
 */
package com.sytavik.accountkit.account;

import androidx.annotation.StringRes;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.http.HttpRequest;
import com.sytavik.accountkit.http.HttpResult;
import com.sytavik.accountkit.util.JsonUtils;
import com.sytavik.accountkit.util.LogUtils;
import com.sytavik.accountkit.util.StringResolver;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装请求有关的操作
 */

public abstract class BaseRequest<T> implements Callable<Result<T>> {
    public static final String ACTION_ID = "actionid";
    protected AccountManager client;
    protected HttpRequest request;// 封装 Http 请求
    /**
     * Subclasses set this to send no accesstoken header; getAccessToken is then never called.
     */
    protected boolean skipAccessToken = false;

    protected BaseRequest(AccountManager client) {
        this.client = client;
    }

    protected void configure(HttpRequest request) {
    }

    protected void onRequestSent(HttpRequest request) {
    }

    protected JSONObject buildBody() throws JSONException {
        return new JSONObject();
    }

    protected Result<T> handleResponse(int code, String message, JSONObject response) {
        return null;
    }

    protected void onResponse(int code, String message, JSONObject response, Result<T> result) {
    }

    protected UserInfo getAccessToken() {
        return client.getUser();
    }

    /**
     * Each execute creates a new request and stores it in the field. The session and access-token
     * headers are added only if those values exist at this moment.
     */
    private HttpRequest buildRequest() {
        // 新建 Http 请求并设置公共 header
        request = new HttpRequest();
        request.addHeader("sdklanguage", client.getLanguage());
        SessionToken session = client.getSession();
        if (session != null) {
            request.addHeader("sessionid", session.getTokenValue());// 设置会话 ID
        }
        if (!skipAccessToken) {
            UserInfo user = getAccessToken();
            if (user != null) {
                request.addHeader("accesstoken", user.getTokenHolder().getAccessToken());//设置 AccessToken
            }
        }
        return request;
    }

    private Result<T> handleResult(int code, String message, JSONObject response) {

        // 处理结果，会话失效（6）或访问被拒（7）时清除对应状态
        // The session or user is cleared before handleResponse, so a retry there shakes hands
        // again, and the session it opens is kept; onResponse also sees the cleared state.
        if (code == 6) {
            client.setSession((SessionToken) null);
        }
        if (code == 7) {
            client.setUser((UserInfo) null);
        }
        Result<T> result = handleResponse(code, message, response);
        onResponse(code, message, response, result);

        return result;
    }

    protected Result<T> newResult(int code, String message, T data) {
        Result result = new Result();
        result.code = code;
        result.message = message;
        result.data = data;
        return result;
    }

    protected Result<T> newResultFromResource(int code, @StringRes int message, T data) {
        return newResult(code, StringResolver.getString(client.localizeContext(null), message), data);
    }

    /**
     * Code -1 marks a local or transport failure, apart from the codes the server puts in
     * resultcode.
     */
    protected Result<T> networkError() {
        return newResultFromResource(-1, R.string.mena_accountkit_request_net_error, null);
    }

    /**
     * 可执行可调用
     */
    protected Result<T> execute() {
        // The common headers are added first, so configure can layer the URL, method, action id
        // and encryption on top of them.
        configure(buildRequest());
        try {
            JSONObject body = buildBody();
            // 有请求体时以 POST 发送
            if (body != null) {
                LogUtils.logObject("Req " + request.getActionId(), body);
                request.setBody(JsonUtils.toBytes(body), false);
                request.setMethod("POST");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return networkError();
        }
        onRequestSent(request);

        // 执行请求，返回请求结果
        HttpResult result = request.execute();
        // 请求未成功
        if (result.code != 1) {
            // Only HttpResult code 1 counts as a delivered response; any other result leaves
            // session and user state untouched.
            return networkError();
        }

        try {
            // The whole payload is decoded as UTF-8 and cast to JSONObject, so a reply that is not
            // a JSON object throws into the catch below.
            JSONObject body = (JSONObject) JsonUtils.parseJson(result.data, 0, result.data.length, "utf-8");
            LogUtils.logObject("Resp " + request.getActionId(), body);
            // 处理响应
            return handleResult(JsonUtils.optNumber(body, "resultcode").intValue(),
                    JsonUtils.optString(body, "result"), body);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from handleResult and the subclass hooks land here too, possibly after
            // session or user state was already cleared.
            return networkError();
        }
    }

    @Override
    public Result<T> call() {
        return execute();
    }
}
