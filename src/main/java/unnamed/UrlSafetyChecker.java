/*
 * Runs URL checks on its own HandlerThread. Message 1 with a host does one of two things. When the
 * local setting is on, which it is by default, it schedules message 2 after 500 to 799 ms, and
 * message 2 reports result 1 for that host. Otherwise it encodes the host into a one-string table,
 * Base64-encodes and encrypts it, and sends it through RequestExecutor. A reply whose int field is
 * 1 leads to a type of 1, 2 or 3, reported with the nested message text through onCheckResult;
 * other outcomes go to onCheckError.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.nio.Buffer;

public final class UrlSafetyChecker {
    /**
     * Started in the constructor; its looper drives CheckHandler.
     */
    private HandlerThread thread = new HandlerThread("check_address");
    public CheckHandler handler;
    /**
     * Set by SearchManager before each check; every call site checks it for null first.
     */
    public UrlCheckListener listener;
    Context context;

    public UrlSafetyChecker(Context context) {
        this.thread.start();
        // getLooper waits until the started thread has a looper, so the handler is ready when the
        // constructor returns.
        this.handler = new CheckHandler(this.thread.getLooper());
        this.context = context;
    }

    public final class CheckHandler extends Handler {
        public CheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String host;
            
            switch (msg.what) {
                case 1:
                    host = (String) msg.obj;
                    // The setting defaults to 1, so the local path runs unless it is set to 0; the
                    // branch below is the remote path, taken only when local checking is off.
                    boolean localEnabled = NewsFeedConfig.getInstance(UrlSafetyChecker.this.context).getInt("safe_url_check_local_setting_enable", 1) != 0;
                    if (!localEnabled) {
                        TableBuilder builder = new TableBuilder();
                        // addString writes the host and returns its offset, which goes into field
                        // 0 of the payload table.
                        int payloadOffset = PayloadEncoder.encodeValue(builder, builder.addString(host));
                        builder.finish(payloadOffset);
                        // copy the finished bytes out of the builder's buffer
                        int dataStart = builder.space;
                        // The finished data runs from space up to capacity; for example, capacity
                        // 1024 and space 992 give 32 bytes starting at 992.
                        int dataLength = builder.buffer.capacity() - builder.space;
                        builder.checkFinished();
                        // The position call below goes through a Buffer cast, so code built
                        // against newer JDKs still runs where ByteBuffer has no position override
                        // of its own.
                        byte[] payloadBytes = new byte[dataLength];

                        ((Buffer) builder.buffer).position(dataStart);
                        builder.buffer.get(payloadBytes);

                        // The bytes are Base64-encoded without line breaks, then encrypted with
                        // the shared cipher key and the embedded key string.
                        String cipherText = PayloadCipher.encrypt(
                                Base64.encodeToString(payloadBytes, Base64.NO_WRAP)
                                , CipherConstants.cipherKey
                                , "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFQ5qqQK+Q/q8iGL10Wgl/FRFjPgxRYrX5lDK8wbPxlUTiADtz0u2pwXybb+roN2YfeB6GfnNZkS4XHnDOKVdB+aDkqUj5A3u4xf50JF0WTEE4iYXbYFtRnLLEUyKMAqbVGWqY0UBAg2fAJEQd/U8h5EaJwE6Jg40HmPhkx6qJYQIDAQAB");

                        UrlCheckRequest req = new UrlCheckRequest(UrlSafetyChecker.this.context);
                        req.payload = cipherText;
                        req.setVersion("1.0.0");

                        // AddressRequest parses the reply body into the SearchResponse that
                        // arrives in onResponse.
                        new RequestExecutor<>(UrlSafetyChecker.this.context, req, new AddressRequest(UrlSafetyChecker.this.context), false).execute(new RequestCallback<SearchResponse>() {
                            @Override
                            public final void onResponse(ServerResponse<SearchResponse> response) {
                                SearchResponse resp = response.body;
                                // Only HTTP 200 with error code 0 and a parsed body is read
                                // further; anything else falls through to onCheckError below.
                                if (response.httpCode == 200 && response.errorCode == 0 && resp != null) {
                                    int codeOffset = resp.fieldOffset(6);
                                    // Field slot 6 of the root is an int that reads as 0 when
                                    // absent; only the value 1 goes on to the type lookup.
                                    if ((codeOffset != 0 ? resp.buffer.getInt(codeOffset + resp.tablePos) : 0) == 1) {
                                        // type starts at 1, so a missing nested table or type
                                        // field, or an unparsable type, still reports 1 because
                                        // the catch swallows the error.
                                        int type = 1;
                                        if (resp != null) {
                                            try {
                                                ResponseBody body = resp.getNested();
                                                int typeOffset = body.fieldOffset(6);
                                                type = Integer.parseInt(typeOffset != 0 ? body.readString(typeOffset + body.tablePos) : null);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // getNested is called again because the first body was
                                            // scoped to the try; a null body here gives a message
                                            // offset of 0.
                                            ResponseBody body = resp.getNested();
                                            int messageOffset = body != null ? body.fieldOffset(4) : 0;
                                            // message is null when field 4 is absent, and that
                                            // null is passed on to onCheckResult.
                                            String message = messageOffset != 0 ? body.readString(body.tablePos + messageOffset) : null;

                                            // Types 2 and 3 pass through as they are, while 1 and
                                            // any other number report 1; for example, a type
                                            // string "7" parses to 7 and takes the default branch.
                                            switch (type) {
                                                case 1:
                                                    if(UrlSafetyChecker.this.listener != null) {
                                                        UrlSafetyChecker.this.listener.onCheckResult(message, 1);
                                                    }
                                                    return;
                                                case 2:
                                                    if(UrlSafetyChecker.this.listener != null) {
                                                        UrlSafetyChecker.this.listener.onCheckResult(message, 2);
                                                    }
                                                    return;
                                                case 3:
                                                    if(UrlSafetyChecker.this.listener != null) {
                                                        UrlSafetyChecker.this.listener.onCheckResult(message, 3);
                                                    }
                                                    return;
                                                default:
                                                    if(UrlSafetyChecker.this.listener != null) {
                                                        UrlSafetyChecker.this.listener.onCheckResult(message, 1);
                                                    }
                                            }
                                        } else if(UrlSafetyChecker.this.listener != null) {
                                            UrlSafetyChecker.this.listener.onCheckError("request 请求成功，但是返回值为null");
                                        }
                                        return;
                                    }
                                }
                                if(UrlSafetyChecker.this.listener != null) {
                                    UrlSafetyChecker.this.listener.onCheckError("request failed : 请求出现异常httpCode ！= 200或者 zeusErrorCode ！= 1");
                                }
                            }

                            @Override
                            public final void onFailure(Exception e) {
                                // Transport failures report the exception's text through
                                // onCheckError.
                                if(UrlSafetyChecker.this.listener != null) {
                                    UrlSafetyChecker.this.listener.onCheckError("request failed : e = " + e);
                                }
                            }
                        });
                        return;
                    }

                    // local checking enabled: answer with type 1 after a short random delay
                    long checkDelay = 500 + (int) (Math.random() * 300.0d);
                    // Message 2 is posted delayed on this same thread, and SearchManager's
                    // removeMessages(1) does not remove it.
                    if (UrlSafetyChecker.this.handler != null) {
                        UrlSafetyChecker.this.handler.sendMessageDelayed(UrlSafetyChecker.this.handler.obtainMessage(2, host), checkDelay);
                    }
                    return;
                case 2:
                    // Reports result 1 for the host passed along from case 1.
                    host = (String) msg.obj;
                    if (UrlSafetyChecker.this.listener != null) {
                        UrlSafetyChecker.this.listener.onCheckResult(host, 1);
                    }
            }
        }
    }
}
