/*
 * Keeps one shared registry of download tasks keyed by attachment id. start marks an attachment as
 * downloading, records its task and runs it on the shared thread pool. cancelAll later stops every
 * recorded download that has not succeeded and deletes its partial local file.
 */
package com.jalsalia.mp.download;

import com.jalsalia.mp.data.bean.Attachment;
import com.jalsalia.mp.executor.ThreadPoolManager;
import com.jalsalia.mp.service.DownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理器，通过Map缓存了下载任务
 */
public class DownloadManager {
	private static DownloadManager instance = new DownloadManager();

	/**
	 * Keyed by attachment id. start adds a task only when the id is new, so starting the same
	 * attachment again runs a new task while the map keeps the earlier one.
	 */
	private Map<Integer, DownloadTask> tasks = new HashMap<>();

	public static DownloadManager getInstance() {
		return instance;
	}

	public void start(Attachment attachment, DownloadService service) {
		DownloadTask task = new DownloadTask(attachment, service);
		task.getAttachment().setStatus(Attachment.DOWNLOADING);

		if (!tasks.containsKey(task.getAttachment().getId())) {
			tasks.put(task.getAttachment().getId(), task);
		}

		task.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
	}

	public void cancelAll() {
		for (int attachmentId : tasks.keySet()) {
			DownloadTask task = tasks.get(attachmentId);
			Attachment attachment = task.getAttachment();
			// 未完成(2002)的下载取消(2004)并删除本地文件
			if (attachment.getStatus() != Attachment.SUCCESS) {
				// Setting CANCEL as well matters because the download loop checks the attachment
				// status too, so copying stops before the next buffer is read.
				task.cancel(true);
				attachment.setStatus(Attachment.CANCEL);
				String localPath = attachment.getLocalPath();

				File localFile = new File(localPath);
				if (localFile.exists()) {
					localFile.delete();
				}
			}
		}
	}
}
