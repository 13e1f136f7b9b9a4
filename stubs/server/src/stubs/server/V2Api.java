// Stand-in for the app's backend: the routes of the other version's API (model.api.ApiService2 and
// model.api.FileApi) that no screen group owns: signing a token out and the image upload.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.BackendServer.ApiError;

class V2Api {
    private final BackendServer server;
    private final Store store;

    V2Api(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // the token no longer signs anyone in
        server.onV2("logout", c -> {
            if (store.tokens.remove(c.s("token")) == null) throw new ApiError(404, "unknown token");
            return null;
        });
        // one image part; the reply is the stored image's URL as text
        server.onV2("uploadImage", c -> {
            int b = c.contentType.indexOf("boundary=");
            if (b < 0) throw new ApiError(400, "no multipart body");
            String boundary = "--" + c.contentType.substring(b + 9).replace("\"", "").trim();
            String body = new String(c.raw, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (!file.find()) continue;
                String name = file.group(1);
                byte[] data = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                int dot = name.lastIndexOf('.');
                String stored = "/files/" + store.id() + (dot >= 0 ? name.substring(dot) : ".jpg");
                store.files.put(stored, data);
                return server.baseUrl() + stored;
            }
            throw new ApiError(400, "no file part");
        });
    }
}
