/*
 * Sends a BaseRequest through HttpTask and feeds the reply back to it. getEntity writes the
 * request's encrypted or plain JSON body, depending on its encrypted flag. handleResponse reads
 * the whole reply and, when that flag is set, decrypts it the same way before letting the request
 * parse it. handleResponse returns 1 when parseResponse accepts the reply and -1 otherwise;
 * onResult does nothing.
 */
package unnamed;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class RequestTask<T extends BaseRequest> extends HttpTask {

	private T request;

	public RequestTask(String url, T request) {
		super(url);
		this.request = request;
	}

	@Override
	protected final int getRequestType() {
		// Ready requests report type 0, all others type 1.
		return request.isReady() ? 0 : 1;
	}

	@Override
	protected final HttpEntity getEntity() {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			dataOutputStream.write(buildPayload());
			dataOutputStream.flush();
			dataOutputStream.close();
		} catch (Exception e) {
		}
		return new ByteArrayEntity(byteArrayOutputStream.toByteArray());
	}

	private byte[] buildPayload() {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// If encrypt returns null, getBytes fails inside the try below and the body comes out
		// empty.
		String payload = this.request.encrypted ? this.request.encrypt() : this.request.toJson();
		try {
			byteArrayOutputStream.write(payload.getBytes());
		} catch (Exception e) {
		}
		try {
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
		} catch (IOException e) {
		}
		return byteArrayOutputStream.toByteArray();
	}

	@Override
	protected final int handleResponse(InputStream inputStream) {
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder stringBuilder = new StringBuilder();
			// Lines are joined without separators, which matches the single-line NO_WRAP Base64
			// form.
			while (true) {
				String line = bufferedReader.readLine();
				if (line == null) {
					break;
				}
				stringBuilder.append(line);
			}
			if (this.request != null) {
				String body;
				if (this.request.encrypted) {
					// Replies are decrypted with the request's getKey bytes and the same
					// AES/ECB/PKCS5 setup as PositionRequest.encrypt, so both sides must use the
					// same key.
					SecretKeySpec secretKeySpec = new SecretKeySpec(this.request.getKey().getBytes(), PositionRequest.PID);
					Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
					cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
					body = new String(cipher.doFinal(Base64.decode(stringBuilder.toString(), Base64.NO_WRAP)));
				} else {
					body = stringBuilder.toString();
				}
				if (this.request.parseResponse(new JSONObject(body))) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
					}
					return 1;
				}
			}
			try {
				bufferedReader.close();
			} catch (IOException e) {
			}
			return -1;
		} catch (Exception e) {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException closeError) {
				}
			}
			return -1;
		} catch (Throwable t) {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException closeError) {
				}
			}
			throw t;
		}
	}

	@Override
	protected final void onResult(HttpTask.Result result) {
	}
}
