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
		return request.isReady() ? 0 : 1;
	}

	@Override
	protected final HttpEntity getEntity() {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		byte[] buildPayload = buildPayload();
		try {
			dataOutputStream.write(buildPayload);
			dataOutputStream.flush();
			dataOutputStream.close();
		} catch (Exception e) {
		}
		byte[] toByteArray = byteArrayOutputStream.toByteArray();
		return new ByteArrayEntity(toByteArray);
	}

	private byte[] buildPayload() {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		String encrypt = this.request.encrypted ? this.request.encrypt() : this.request.toJson();
		try {
			byteArrayOutputStream.write(encrypt.getBytes());
		} catch (Exception e) {
		}
		try {
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
		} catch (IOException e2) {
		}
		return byteArrayOutputStream.toByteArray();
	}

	@Override
	protected final int handleResponse(InputStream inputStream) {
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder stringBuilder = new StringBuilder();
			while (true) {
				String readLine = bufferedReader.readLine();
				if (readLine == null) {
					break;
				}
				stringBuilder.append(readLine);
			}
			if (this.request != null) {
				String body;
				if (this.request.encrypted) {
					String cipherText = stringBuilder.toString();
					String key = this.request.getKey();
					SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), PositionRequest.PID);
					Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
					instance.init(2, secretKeySpec);
					body = new String(instance.doFinal(Base64.decode(cipherText, 2)));
				} else {
					body = stringBuilder.toString();
				}
				JSONObject jSONObject = new JSONObject(body);
				if (this.request.parseResponse(jSONObject)) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
					}
					return 1;
				}
			}
			try {
				bufferedReader.close();
			} catch (IOException e2) {
			}
			return -1;
		} catch (Exception e4) {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e5) {
				}
			}
			return -1;
		} catch (Throwable th) {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e5) {
				}
			}
			throw th;
		}
	}

	@Override
	protected final void onResult(HttpTask.Result result) {
	}
}
