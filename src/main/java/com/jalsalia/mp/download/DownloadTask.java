/*
 * Downloads one attachment's URL to its local path on a background thread and reports each status
 * change as a broadcast sent through the given service. doInBackground opens the connection,
 * rejects any non-200 reply, and replaces the local file buffer by buffer. It ends by broadcasting
 * FAIL or SUCCESS, or, when cancelled, sends no final broadcast. Either the attachment's CANCEL
 * status or the AsyncTask cancel flag, both of which DownloadManager.cancelAll sets, stops the
 * copy loop.
 */
package com.jalsalia.mp.download;

import android.content.Intent;
import android.os.AsyncTask;

import com.jalsalia.mp.data.bean.Attachment;
import com.jalsalia.mp.service.DownloadService;
import com.jalsalia.mp.util.HttpsUtils;
import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载任务的定义
 */
public class DownloadTask extends AsyncTask<Void, Integer, Void> {
	private DownloadService service;
	private Attachment attachment;
	/**
	 * Any URL that contains this host gets a Referer header before connecting.
	 */
	private String refererHost = "files.portal.example";
	/**
	 * Each pass of the copy loop reads up to 4096 bytes.
	 */
	private int bufferSize = 1024 * 4;

	public DownloadTask(Attachment attachment, DownloadService service) {
		this.attachment = attachment;
		this.service = service;
	}

	/**
	 * The status is set on the shared attachment before it is added to the intent, so the
	 * broadcast carries the new value.
	 */
	private void updateStatus(int status) {
		Intent intent = new Intent("action_download_status_changed");
		attachment.setStatus(status);
		intent.putExtra("attachment", attachment);
		service.sendBroadcast(intent);
	}

	public Attachment getAttachment() {
		return attachment;
	}

	/**
	 * 执行下载，需要更新下载状态
	 * 状态: 2001 下载中, 2002 完成, 2003 失败, 2004 取消
	 */
	@Override
	protected Void doInBackground(Void... params) {

		HttpURLConnection http = null;
		BufferedInputStream bis = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		File localFile;
		try {
			String urlStr = attachment.getUrl();
			// https and  http
			if (urlStr.toLowerCase().startsWith("https")) {
				http = HttpsUtils.openHttpsConnection(urlStr, "GET");
			}else {
				URL url = new URL(urlStr);

				http = (HttpURLConnection) url.openConnection();
				http.setConnectTimeout(5000);
				http.setRequestMethod("GET");
			}
			// 该主机需要加"Referer"
			if (urlStr.contains(refererHost)) {
				http.addRequestProperty("Referer", "http://portal.example/portal.php");
			}
			http.connect();

			// 检查网络请求响应码
			int responseCode = http.getResponseCode();
			// Any code other than 200 ends as FAIL before the local file is touched.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				inputStream = null;
				updateStatus(Attachment.FAIL);
				return null;
			} else {
				inputStream = http.getInputStream();
			}

			bis = new BufferedInputStream(inputStream);
			localFile = new File(attachment.getLocalPath());

			// 如果本地文件存在则删除本地文件
			if (localFile.exists()) {
				localFile.delete();
			}
			fos = new FileOutputStream(attachment.getLocalPath());

			updateStatus(Attachment.DOWNLOADING);

			byte[] buf = new byte[bufferSize];
			int len;
			int totalLen = 0;
			boolean bContinue = true;
			// Stops at end of stream, or as soon as the status becomes CANCEL or the task is
			// cancelled; a cancel takes effect only between reads.
			while ((attachment.getStatus() != Attachment.CANCEL) &&
					(!isCancelled()) && bContinue) {
				len = bis.read(buf, 0, bufferSize);

				if (len != -1) {
					fos.write(buf, 0, len);

					totalLen += len;
				} else {
					bContinue = false;
				}
			}

			// 内容过短视为下载失败
			if (totalLen <= 200) {
				if (localFile.exists()) {
					localFile.delete();
				}
				updateStatus(Attachment.FAIL);
				return null;
			}
			// 已取消(2004)的下载不算完成
			if (attachment.getStatus() == Attachment.CANCEL || isCancelled()) {
				return null;
			}
		} catch (MalformedURLException e) {
			Logger.d(e.getMessage());

			updateStatus(Attachment.FAIL);
			return null;
		} catch (IOException e) {
			Logger.d(e.getMessage());

			updateStatus(Attachment.FAIL);
			return null;
		} finally {
			// Runs on every path, including the early returns; close errors are only printed. The
			// connection is released last.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (http != null) {
				http.disconnect();
			}
		}

		// Reached only when no failure or cancel branch returned.
		updateStatus(Attachment.SUCCESS);
		return null;
	}

}
