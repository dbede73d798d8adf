package unnamed;

import org.apache.http.HttpEntity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP exchange: request type 1 posts getEntity() to url, 0 gets it; a 200 answer's stream
 * goes to handleResponse, and the outcome to onResult.
 */
public abstract class HttpTask {

	/** httpCode is -1 when nothing was received; code is handleResponse's value (1 is success). */
	public static final class Result {
		public final int httpCode;
		public final int code;

		Result(int httpCode, int code) {
			this.httpCode = httpCode;
			this.code = code;
		}
	}

	protected final String url;

	public HttpTask(String url) {
		this.url = url;
	}

	protected abstract int getRequestType();

	protected abstract HttpEntity getEntity();

	protected abstract int handleResponse(InputStream inputStream);

	protected abstract void onResult(Result result);

	/** Runs the exchange on the calling thread and hands its result to onResult. */
	public final Result execute() {
		Result result = exchange();
		onResult(result);
		return result;
	}

	private Result exchange() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (getRequestType() == 1) {
				HttpEntity entity = getEntity();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int httpCode = conn.getResponseCode();
			if (httpCode != 200) {
				return new Result(httpCode, -1);
			}
			InputStream in = conn.getInputStream();
			try {
				return new Result(httpCode, handleResponse(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return new Result(-1, -1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
