package com.miviza.wofa.services.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * One call to a service of the game server. The parameters go form-encoded in the body of a POST,
 * or as the query string of a GET. The answer is kept as a String (RESPONSE_STRING) or decoded as
 * a Bitmap (RESPONSE_BITMAP).
 */
public class HttpService {

	/**
	 * The server's address, the setting server.url of wofa-server.properties on the class path.
	 */
	private static final String SERVER_URL = readServerURL();

	private final String url;
	private final GeneralEnums responseType;
	private final StringBuilder params = new StringBuilder();
	private String response;
	private Bitmap responseBitmap;

	/**
	 * The service's string is read here: a full URL (starting with http) is used as it is, any
	 * other string is a path joined to the server's address.
	 */
	public HttpService(HTTPValues service, GeneralEnums responseType) {
		String path = service.getString();
		this.url = path.startsWith("http") ? path : SERVER_URL + path;
		this.responseType = responseType;
	}

	public void AddParam(HTTPValues name, String value) {
		AddParam(name.getString(), value);
	}

	public void AddParam(String name, String value) {
		if (params.length() > 0) {
			params.append('&');
		}
		params.append(Uri.encode(name)).append('=').append(Uri.encode(value));
	}

	/**
	 * Makes the call with GeneralEnums.POST or GET.
	 * @throws IOException when there is no connection or the status is not 2xx
	 */
	public void execute(GeneralEnums method) throws IOException {
		boolean post = method == GeneralEnums.POST;
		String target = post || params.length() == 0 ? url : url + "?" + params;
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " from " + target);
			}
			InputStream in = connection.getInputStream();
			try {
				if (responseType == GeneralEnums.RESPONSE_BITMAP) {
					responseBitmap = BitmapFactory.decodeStream(in);
				} else {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int read; (read = in.read(buffer)) != -1;) {
						body.write(buffer, 0, read);
					}
					response = body.toString("UTF-8");
				}
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}

	public Bitmap getResponseBitmap() {
		return responseBitmap;
	}

	private static String readServerURL() {
		Properties settings = new Properties();
		try {
			InputStream in = HttpService.class.getResourceAsStream("/wofa-server.properties");
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("wofa-server.properties cannot be read", e);
		}
		return settings.getProperty("server.url");
	}
}
