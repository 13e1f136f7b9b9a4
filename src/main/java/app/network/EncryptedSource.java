/*
 * Presents a response body as an Okio source of the bytes produced by running it through the given
 * cipher. A CipherInputStream over the body is opened on the first read, and its output is staged
 * in an internal buffer filled 256 bytes at a time. A read can therefore return fewer bytes than
 * asked, and -1 appears only once the cipher stream has ended and the buffer is empty. Closing
 * clears the buffer and closes the response.
 */
package app.network;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import okhttp3.Response;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

public class EncryptedSource implements Source {

    private Response response;
    private CipherInputStream cipherInput;
    private boolean finished = false;
    private boolean closed = false;
    private Cipher cipher;
    private byte[] chunk;
    private Buffer buffer;

    public EncryptedSource(Response response, Cipher cipher) {
        this.response = response;
        this.cipher = cipher;
    }

    @Override
    public Timeout timeout() {
        return response.body().source().timeout();
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        if (closed) throw new IllegalStateException("closed");
        if (byteCount == 0) return 0;
        if ((cipherInput == null)) {
            cipherInput = new CipherInputStream(response.body().byteStream(), cipher);
        }
        if (buffer == null) {
            buffer = new Buffer();
        }
        long read = buffer.size();
        // Since byteCount is positive here, this serves the request straight from bytes left over
        // by earlier reads.
        if (read > 0 && read >= byteCount) {  // 内部buffer中的数据足够
            return buffer.read(sink, byteCount);
        }
        if (finished) { // 流结束，返回内部buffer可用数据
            long available = buffer.size();
            if (available <= 0) {
                return -1;   // 已经读完
            } else {
                return buffer.read(sink, available);   // 返回可用数据
            }
        }
        // Example: asked for 8192 with 100 buffered, the loop pulls chunks until at least 8092
        // more arrive; any overshoot stays buffered for the next call.
        long readCount = byteCount - buffer.size();  // 差额读取, 首先计算内部缓冲是否还有数据可用
        if (chunk == null) {
            chunk = new byte[256];
        }

        while (readCount > 0) {  //  尝试读取自己所需的数据
            int n = cipherInput.read(chunk);
            if (n == -1) {   // 流结束
                finished = true;
                break;
            }
            buffer.write(chunk, 0, n);  // 写入缓存
            readCount -= n;    // 扣除已读的部分
        }
        long available = buffer.size();
        if (finished && available <= 0) {
            return -1;  // 返回结束且没有任何数据可用
        } else {    // 流没结束，或者有可用数据
            long pickedBytes = Math.min(available, byteCount);  // 选择最少的字节数
            return buffer.read(sink, pickedBytes);  // 从缓存中读取到目标缓存
        }
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        if (buffer != null) {
            buffer.clear();
        }
        // Closing the response also closes the body stream that the cipher stream reads from.
        Util.closeQuietly(response);//底层的流关闭
    }
}
