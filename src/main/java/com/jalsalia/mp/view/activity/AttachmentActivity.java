/*
 * Shows a grid of downloadable attachments described by a JSON array in the launching intent,
 * downloads them through a bound DownloadService and opens the finished files. initViews starts a
 * background cache trim, resolves the local attachment directory, sets the title, binds the
 * service and registers a broadcast receiver. The list is parsed only once the service connects,
 * so localDir must already be set by then. The receiver matches each broadcast attachment by id
 * against the list, updates its status or progress and refreshes the adapter. Tapping an item
 * starts a download, shows a tip or opens the file; images open in a preview of all downloaded
 * images.
 */
package com.jalsalia.mp.view.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.orhanobut.logger.Logger;
import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.Attachment;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.db.AttachmentDao;
import com.jalsalia.mp.service.DownloadService;
import com.jalsalia.mp.util.FileOpenUtils;
import com.jalsalia.mp.util.StoragePathUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.cache.CacheCleaner;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.adapter.AttachmentAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentActivity extends BaseActivity {

    private IntentFilter filter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.attachmentList)
    GridView attachmentGridView;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    private AttachmentAdapter adapter;

    /**
     * Starts empty so the adapter has a list even when the intent carries no JSON; loadAttachments
     * replaces it before building the adapter.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Set in initViews from StoragePathUtils; parseAttachment builds every local file path from
     * it.
     */
    private String localDir;
    /**
     * Set when the bind completes and cleared on disconnect; item clicks call it to start
     * downloads.
     */
    private DownloadService downloadService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            downloadService = ((DownloadService.DownloadBinder)binder).getService();
            // Loading here rather than in initViews means the adapter and click listener are set
            // up only after the service reference exists.
            loadAttachments();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            downloadService = null;
        }
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Attachment arg = intent.getParcelableExtra("attachment");
            // The broadcast carries a parcelled Attachment; the list entry with the same id is
            // looked up and only the relevant field is copied onto it, so the adapter keeps its
            // own objects.
            Attachment attachment = findAttachment(arg);
            // Broadcasts for attachments that are not in this screen's list are ignored.
            if (attachment == null) {
                return;
            }

            switch (action) {
                case "action_download_status_changed":
                    attachment.setStatus(arg.getStatus());
                    // The broadcast object is persisted on status changes; parseAttachment later
                    // treats an attachment as cached when a record with its id exists and its
                    // local file is present.
                    AttachmentDao.getInstance(AttachmentActivity.this).insert(arg);
                    break;
                case "action_download_progress_changed":
                    attachment.setProgress(arg.getProgress());
                    break;
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the index of the first picture whose path contains the given path, and falls back to
     * 0 so the preview opens on the first image when nothing matches.
     */
    private int findPictureIndex(ArrayList<PictureItem> pictureItems, String path) {
        for (int i = 0; i < pictureItems.size(); i++) {
            if (pictureItems.get(i).getPath().contains(path)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Linear scan for the first list entry with the same id; returns null when none has it.
     */
    private Attachment findAttachment(Attachment attachment) {
        for (Attachment item : attachments) {
            if (item.getId() == attachment.getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reads the keys id, name and localPath, where the JSON localPath value becomes the download
     * url; a missing key throws JSONException, which ends the load loop in loadAttachments.
     */
    private Attachment parseAttachment(JSONObject attachment) throws JSONException {
        if (attachment == null) {
            return null;
        }

        Attachment att = new Attachment();
        int id = attachment.getInt("id");
        String fileName = attachment.getString("name");
        String url = attachment.getString("localPath");
        String name = null;
        String ext = null;
        if (!StringUtils.isEmpty(fileName)) {
            // Only the last path segment of name is used. For example, "docs/report.v2.pdf" gives
            // baseName "report.v2.pdf", i = 9, name "report.v2" and ext ".pdf".
            String baseName = new File(fileName).getName();
            int i = baseName.lastIndexOf(".");
            // 没有扩展名时整个名字为 name，扩展名为空
            if (i < 0) i = baseName.length();
            ext = baseName.substring(i);
            name = baseName.substring(0, i);
        }

        att.setId(id);
        att.setFileName(fileName);
        att.setExtName(ext);
        att.setUrl(url);
        // The id is appended so that files with the same name stay apart: with id 42 and the
        // example above, the path is localDir/report.v2_42.pdf. With an empty name, both name and
        // ext stay null and are concatenated as "null".
        att.setLocalPath(localDir + File.separator + name + '_' + id + ext);
        att.setProgress(0);
        // Every parsed entry starts as PENDING with zero progress whatever is stored; only the
        // cached flag reflects earlier downloads.
        att.setStatus(Attachment.PENDING);

        Attachment cachedAtt = AttachmentDao.getInstance(this).findById(att.getId());
        File localFile = new File(att.getLocalPath());
        // An attachment counts as cached only when the DAO has a record for the id and the file
        // also exists at the computed path.
        att.setCached(cachedAtt != null && localFile.exists());

        return att;
    }

    /**
     * Gathers attachments with SUCCESS status whose local path has an extension from
     * R.array.image, in list order; that order defines the preview index.
     */
    private ArrayList<PictureItem> collectImagePictures() {
        ArrayList<PictureItem> previewList = new ArrayList<>();
        for (Attachment attachment: attachments) {
            if (attachment.getStatus() == Attachment.SUCCESS) {
                if (FileOpenUtils.matchesExtension(attachment.getLocalPath(), getResources().getStringArray(R.array.image))) {
                    previewList.add(PictureItem.fromFile(new File(attachment.getLocalPath())));
                }
            }
        }
        return previewList;
    }

    private void openPreview(ArrayList<PictureItem> pictureItems, int selectedPosition) {
        // Returns without starting the preview when the list is null or empty.
        if (pictureItems == null || pictureItems.size() <= 0) return;

        Intent intent = new Intent(this, PreviewPicActivity.class);
        intent.putExtra("previewindexkey", selectedPosition);
        intent.putParcelableArrayListExtra("previewlistkey", pictureItems);
        startActivity(intent);
    }

    private void openAttachment(Attachment attachment) {
        if (FileOpenUtils.matchesExtension(attachment.getLocalPath(), getResources().getStringArray(R.array.image))) {
            // The image list is collected twice, once for the preview and once to find the tapped
            // item's index; both calls scan the same list, so the index lines up.
            openPreview(collectImagePictures(),
                    findPictureIndex(collectImagePictures(), attachment.getLocalPath()));
        } else {
            FileOpenUtils.openFile(this, attachment.getLocalPath());
        }
    }

    private void initCache() {
         // The cache size check runs on a new thread so that initViews is not held up by it.
         new Thread(new Runnable() {
            @Override
            public void run() {
                CacheCleaner.clearCacheIfLarge();
            }
        }).start();
    }

    private void initToolbar() {
        setupToolbar(toolbar, true);

        // Falls back to the default attachment title when the extra is missing or empty.
        String title = intent.getStringExtra("download_page_title");
        if (StringUtils.isEmpty(title)) {
            tvTitle.setText(R.string.attachment_title);
        } else {
            tvTitle.setText(title);
        }
    }

    private void bindDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed; the list is loaded only in
        // onServiceConnected.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void loadAttachments() {
        String jsonStr = intent.getStringExtra("download_page_urls");
        // With an empty extra no list is built, and the adapter receives the field as it stands
        // (empty until a list is parsed).
        // On a JSON error, items parsed before the failure stay in the list.
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                attachments = new ArrayList<>();
                JSONArray attachmentArray = new JSONArray(jsonStr);
                for (int i = 0; i < attachmentArray.length(); i++) {
                    Attachment attachment = parseAttachment((JSONObject) attachmentArray.get(i));
                    attachments.add(attachment);
                }
            } catch (JSONException ex) {
                Logger.e(ex.getMessage());
            }
        }

        // The adapter is built on this same list instance, so changes made in place to status or
        // progress appear on notifyDataSetChanged.
        adapter = new AttachmentAdapter(this, attachments);
        attachmentGridView.setAdapter(adapter);
        attachmentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes straight into the list because the adapter was built
                // on it.
                Attachment attachment = attachments.get(position);
                // 2000 and 2003 start a download, 2001 is in progress, 2002 is finished
                if (attachment.getStatus() == Attachment.PENDING
                        || attachment.getStatus() == Attachment.FAIL) {
                    if (attachment.getStatus() == Attachment.FAIL) {
                        // A failed item is marked DOWNLOADING before the service call, while a
                        // pending item is passed on with its status unchanged.
                        attachment.setStatus(Attachment.DOWNLOADING);
                    }
                    downloadService.startDownload(attachment);
                } else if (attachment.getStatus() == Attachment.DOWNLOADING) {
                        ToastUtils.showToast(R.string.attachment_downloading_tip);
                } else if (attachment.getStatus() == Attachment.SUCCESS) {
                    openAttachment(attachment);
                }
            }
        });
    }

    private void registerDownloadReceiver() {
        filter = new IntentFilter();
        filter.addAction("action_download_status_changed");
        // These two actions are the ones downloadReceiver switches on.
        filter.addAction("action_download_progress_changed");

        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attachment;
    }

    @Override
    protected void initViews() {
        initCache();

        // localDir must be set before the service connection callback arrives, because loading the
        // list builds paths from it.
        localDir = StoragePathUtils.getAttachmentDir();

        initToolbar();
        bindDownloadService();
        registerDownloadReceiver();
    }

    @Override
    protected void onBeforeDestroy() {
        // Undoes the bind and the receiver registration made in initViews.
        unbindService(serviceConnection);
        unregisterReceiver(downloadReceiver);
    }
}
