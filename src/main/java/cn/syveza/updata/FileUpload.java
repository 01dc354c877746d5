/*
 * Builds a single-part multipart/form-data body by hand: an opening boundary with the part
 * headers, then the file's bytes, then the closing boundary. The whole reply is read into memory.
 * The singleton holds no state, so calls share nothing but the boundary constant.
 */
package cn.syveza.updata;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one file as a multipart/form-data POST and gives back the reply's bytes.
 */
public class FileUpload {
	private static final String BOUNDARY = "----FileUploadBoundary7d4a6d158c9";
	private static FileUpload instance;

	private FileUpload() {
	}

	public static synchronized FileUpload getInstance() {
		if (instance == null) {
			instance = new FileUpload();
		}
		return instance;
	}

	/**
	 * POSTs the file at filePath under the form field fileFlg to url?query. Returns the reply
	 * body, or an empty array when the upload fails.
	 */
	public byte[] upload(String url, String query, String fileFlg, String filePath) {
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			// query is appended as it is, so the caller must already have URL-encoded its values.
			conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// For fileFlg "head" and the path /sdcard/a.jpg this header says name="head";
			// filename="a.jpg"; the blank line ending it separates the headers from the file
			// bytes.
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + fileFlg + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream fis = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = fis.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			fis.close();
			// The closing boundary is the same text with a trailing "--", marking the end of the
			// last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			// An HTTP error status makes getInputStream throw, which lands in the catch and yields
			// the empty array.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			while ((len = in.read(buf)) != -1) {
				result.write(buf, 0, len);
			}
			in.close();
			return result.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
