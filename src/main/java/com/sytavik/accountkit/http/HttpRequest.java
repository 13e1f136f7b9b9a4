/*
 * Builds and runs one HTTP exchange whose request body can be AES-encrypted, then gzipped, then
 * signed with a hex MD5 "sign" header. The setters fill fields and return this for chaining, and
 * execute reads those fields without changing them. The response is gunzipped when marked gzip,
 * then checked against its "sign" header, then decrypted when its "encrypttype" header is "1".
 * Failures caught along the way come back as an HttpResult error code with a UTF-8 message instead
 * of an exception.
 */
package com.sytavik.accountkit.http;

import android.util.Pair;

import com.sytavik.accountkit.crypto.AesCipher;
import com.sytavik.accountkit.crypto.DigestUtils;
import com.sytavik.accountkit.crypto.Gzip;
import com.sytavik.accountkit.crypto.Hex;
import com.sytavik.accountkit.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    private final static String MD5_KEY = "MD5";
    private final static String AES_KEY = "AES";

    /**
     * Each entry is a header name and value: the AES pair is both added to requests and compared
     * against responses, while for MD5 only the name is used and its value is computed per body.
     */
    private static Map<String, Pair<String, String>> SECURITY_HEADERS =
            new HashMap<String, Pair<String, String>>();

    static {
        SECURITY_HEADERS.put(AES_KEY, Pair.create("encrypttype", "1"));
        SECURITY_HEADERS.put(MD5_KEY, Pair.create("sign", ""));
    }

    private String url;
    private byte[] body;
    private String actionId;
    private String method;
    private List<Pair<String, String>> headers;
    private boolean encryptBody;
    private boolean gzipBody;

    private AesCipher cipher;

    public HttpRequest() {
        this.encryptBody = false;
        this.method = "GET";
        this.gzipBody = false;
        this.actionId = "";

        this.headers = new ArrayList<Pair<String, String>>(5);
    }

    /**
     * Only the exact, case-sensitive strings "POST" and "GET" are accepted; any other value leaves
     * the previous method in place, and a null argument throws NullPointerException from the
     * string switch.
     */
    public HttpRequest setMethod(String method) {
        switch (method) {
            case "POST":
            case "GET":
                this.method = method;
                break;
            default:
                break;
        }

        return this;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpResult execute() {
        URL urlObj = null;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        byte[] enc = null;

        try {
            urlObj = new URL(this.url);
            connection = (HttpURLConnection) urlObj.openConnection();

            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            // Output is enabled only when a body exists, so bodyless requests send no payload.
            if(this.body != null) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
        } catch(IOException e) {
            e.printStackTrace();
            return HttpResult.create(HttpResult.CODE_CLIENT_ERROR,
                    String.format("client, error message:%s", e.getMessage()));
        }

        // Copying lets each execute add its encryption, encoding and sign headers without them
        // piling up in this.headers across repeated calls.
        List<Pair<String, String>> headers = new ArrayList<>(this.headers);
        byte[] body = this.body;

        // 先AES加密
        if(body != null && this.encryptBody && this.cipher != null) {
            enc = this.cipher.encrypt(body);
            if(enc == null) {
                return HttpResult.create(HttpResult.CODE_ENCODE_ERROR, "client, aes encode error.");
            }
            headers.add(SECURITY_HEADERS.get(AES_KEY));
        }

        // enc is non-null at this point only when encryption succeeded.
        if(enc != null) {
            body = enc;
        }

        // 后Gzip压缩
        if(body != null && this.gzipBody) {
            enc = Gzip.compress(body);
            if(enc == null) {
                return HttpResult.create(HttpResult.CODE_ENCODE_ERROR, "client, gzip encode error.");
            }

            body = enc;

            headers.add(Pair.create("Content-Encoding", "gzip"));
        } else if(body != null) {
            headers.add(Pair.create("Content-Encoding", "identity"));
        }
        // gzip acceptance is advertised on every request, which is why the response
        // Content-Encoding is checked below.
        headers.add(Pair.create("Accept-Encoding", "gzip"));

        // 计算MD5
        if(body != null) {
            enc = DigestUtils.md5(body);
            if(enc == null) {
                return HttpResult.create(HttpResult.CODE_ENCODE_ERROR, "client, md5 encode error.");
            }
            headers.add(Pair.create(SECURITY_HEADERS.get(MD5_KEY).first, Hex.toHex(enc)));

            headers.add(Pair.create("Content-Type", "application/octet-stream"));
        }

        // setRequestProperty replaces an earlier value with the same name, and caller headers come
        // first in the list, so this method's own Content-Encoding, sign and Content-Type values
        // win over caller ones.
        for(int i = 0; i<headers.size(); ++i) {
            setHeader(
                    headers.get(i).first,
                    headers.get(i).second,
                    connection);
        }

        if(body != null) {
            try {
                outputStream = connection.getOutputStream();
                outputStream.write(body, 0, body.length);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                disconnect(connection);
                return HttpResult.create(HttpResult.CODE_EXCEPTION,
                        String.format("client, error message:%s", e.getMessage()));
            }
        }

        // Check http code
        try {
            // Only 2xx codes pass; redirects were already followed because of
            // setInstanceFollowRedirects(true).
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                disconnect(connection);
                return HttpResult.create(HttpResult.CODE_SERVER_ERROR,
                        String.format("server, body code:%d", code));
            }
        } catch (Exception e) {
            e.printStackTrace();
            disconnect(connection);
            return HttpResult.create(HttpResult.CODE_EXCEPTION,
                    String.format("client, error message:%s", e.getMessage()));
        }

        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            disconnect(connection);
            return HttpResult.create(HttpResult.CODE_EXCEPTION,
                    String.format("client, error message:%s", e.getMessage()));
        }

        byte[] plainRespData = null;

        try {
            String encoding = connection.getContentEncoding();
            // Only an exact "gzip" Content-Encoding is inflated; any other or missing value reads
            // the stream as is.
            if ("gzip".equals(encoding)) {
                plainRespData = Gzip.decompress(inputStream);
            } else {
                plainRespData = StreamUtils.readFully(inputStream);
            }

            // 验证MD5签名
            String respMd5 = connection.getHeaderField(SECURITY_HEADERS.get(MD5_KEY).first);
            // Unlike the request, the response digest covers the bytes after gzip decoding but
            // before AES decryption, and it must match as lowercase hex because toHex emits
            // lowercase and equals is case-sensitive.
            if(respMd5 == null) {
                return HttpResult.create(HttpResult.CODE_RESPONSE_ERROR,
                        "client, resp md5 empty.");
            }

            enc = DigestUtils.md5(plainRespData);
            if(!Hex.toHex(enc).equals(respMd5)) {
                return HttpResult.create(HttpResult.CODE_RESPONSE_ERROR,
                        String.format("client, resp md5 mismatch:%s.", respMd5));
            }
            Pair<String, String> security = SECURITY_HEADERS.get(AES_KEY);
            // 解密
            if(security.second.equals(connection.getHeaderField(security.first))) {
                if (this.cipher == null) {
                    return HttpResult.create(HttpResult.CODE_RESPONSE_ERROR,
                        "client, resp decode aes null.");
                }
                plainRespData = this.cipher.decrypt(plainRespData);
                if(plainRespData == null) {
                    return HttpResult.create(HttpResult.CODE_RESPONSE_ERROR,
                            "client, resp decode aes error.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return HttpResult.create(HttpResult.CODE_EXCEPTION,
                    String.format("client, error message:%s", e.getMessage()));
        } finally {
            // Runs for every exit from this try, including the early md5 returns, so the
            // connection is always released here.
            disconnect(connection);
        }

        return HttpResult.create(HttpResult.CODE_SUCCESS, plainRespData);
    }

    /**
     * Duplicate names are appended rather than replaced; only an exact lowercase "actionid" name
     * also records the value for getActionId.
     */
    public HttpRequest addHeader(String name, String value) {
        this.headers.add(Pair.create(name, value));

        if (name.equals("actionid")) {
            this.actionId = value;
        }

        return this;
    }

    public String getActionId() {
        return this.actionId;
    }

    /**
     * A cipher may be given with hasEncrypted false, so it is used only to decrypt responses; true
     * without a cipher is rejected.
     */
    public HttpRequest setEncryption(AesCipher cipher, boolean hasEncrypted) {
        if(cipher == null && hasEncrypted) {
            throw new IllegalArgumentException("illegal parameters.");
        }

        this.cipher = cipher;
        this.encryptBody = hasEncrypted;

        return this;
    }

    /**
     * A null body is ignored, keeping any earlier body and gzip flag.
     */
    public HttpRequest setBody(byte[] data, boolean gzip) {
        if(data == null) {
            return this;
        }

        this.body = data;
        this.gzipBody = gzip;

        return this;
    }

    private static void disconnect(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }

        connection.disconnect();
    }

    private static void setHeader(String name, String value, HttpURLConnection p) {
        // A null value is sent as an empty string.
        p.setRequestProperty(name, value == null ? "" : value);
    }
}
