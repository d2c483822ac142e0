package com.kyo.codec;

import com.kyo.codec.exception.RequestException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the TLV codec library's HTTP client: POSTs the TLV message of a request bean
 * ({@link TlvCodec}) and decodes the answer into a new instance of the response class. Every
 * failure comes back as a {@link RequestException}.
 */
public final class HttpUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private HttpUtil() {
	}

	/**
	 * @return the decoded answer, or null when the server answered 200 with an empty body
	 */
	public static <T> T postData(String url, Object request, Class<T> responseClass) throws RequestException {
		byte[] body;
		try {
			body = TlvCodec.encode(request);
		} catch (RuntimeException e) {
			throw new RequestException(RequestException.CODEC_ERROR, e.getMessage(), e);
		}
		HttpURLConnection conn = null;
		byte[] answer;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new RequestException(status, "HTTP " + status + " from " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				answer = in.readAllBytes();
			}
		} catch (IOException e) {
			throw new RequestException(RequestException.IO_ERROR, e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (answer.length == 0) {
			return null;
		}
		try {
			return TlvCodec.decode(answer, responseClass);
		} catch (RuntimeException e) {
			throw new RequestException(RequestException.CODEC_ERROR, e.getMessage(), e);
		}
	}
}
