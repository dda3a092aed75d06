/*
 * Lets the user pick up to 10 pictures by camera or album, shows them in a four-column grid and
 * hands the list to PicUploadService, which is both started and bound with the upload type.
 * Changes to the list from an activity result or the service connecting are pushed to the service,
 * and broadcasts received here carry back either a whole list or one picture's progress or state,
 * applied to the visible row with the same path. Permission results choose the source: a grant
 * opens the camera, a denial the album.
 */
package com.jalsalia.mp.view.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.mvp.PermissionContract;
import com.jalsalia.mp.presenter.PermissionPresenter;
import com.jalsalia.mp.service.PicUploadService;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.adapter.UploadPicAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class UploadPicActivity extends BaseActivity implements PermissionContract.PermissionView {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_upload_pic)
    RecyclerView rvUploadPic;

    @BindView(R.id.tv_text_num)
    TextView tvTextNum;
    @BindView(R.id.ll_take_photo)
    LinearLayout llTakePhoto;
    @BindView(R.id.ll_album)
    LinearLayout llAlbum;

    private UploadPicAdapter adapter;
    /**
     * Replaced rather than mutated in several places (sync broadcast, album result, restored
     * state), so each new reference is handed again to the adapter or the service.
     */
    private ArrayList<PictureItem> pictureList;
    private PermissionContract.PermissionPresenter presenter;

    /**
     * Format string filled with the limit 10 when a camera or album tap is refused.
     */
    @BindString(R.string.select_pic_max_tip)
    String maxPicTip;
    /**
     * Read from the launch intent and passed to the service under the same extra name.
     */
    private String uploadType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_pic;
    }

    @Override
    public void attachPresenter(PermissionContract.PermissionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The list must exist before the adapter that shows it; the receiver is registered and the
     * service bound here, and onBeforeDestroy undoes both.
     */
    @Override
    protected void initViews() {
        uploadType = intent.getStringExtra("uploadType");
        setupToolbar(toolbar, true);
        tvTitle.setText(R.string.workorder_upload_title);
        pictureList = new ArrayList<>();
        new PermissionPresenter(this);
        adapter = new UploadPicAdapter(this, pictureList);
        rvUploadPic.setLayoutManager(new GridLayoutManager(this, 4));
        rvUploadPic.setAdapter(adapter);
        intentFilter = new IntentFilter();
        intentFilter.addAction("sync_upload_status");
        intentFilter.addAction("action_progress_changed");
        intentFilter.addAction("action_state_changed");
        registerReceiver(receiver, intentFilter);
        bindUploadService();
    }

    @Override
    protected void onBeforeDestroy() {
        unregisterReceiver(receiver);
        unbindService(serviceConnection);
    }

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // sync_upload_status replaces the whole list and sets the count label, e.g. 3 pictures
            // give "3/10"; a missing list extra leaves the adapter with null and the label
            // unchanged. The other two actions touch a single row.
            switch (action) {
                case "sync_upload_status":
                    pictureList = intent.getParcelableArrayListExtra("list");
                    adapter.setPictures(pictureList);
                    if(pictureList != null)
                    tvTextNum.setText(pictureList.size() + "/10");
                    break;
                case "action_progress_changed":
                    // Progress defaults to 0 when the extra is absent.
                    int degree = intent.getIntExtra("degree", 0);
                    PictureItem item = intent.getParcelableExtra("pic");
                    updateProgress(degree, item);

                    break;
                case "action_state_changed":
                    int state = intent.getIntExtra("state", 0);
                    PictureItem item1 = intent.getParcelableExtra("pic");
                    updateState(state, item1);
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // uploadService stays null until this runs, which is why onActivityResult checks it.
            uploadService = ((PicUploadService.LocalBinder) service).getService();
            //赋值给Adapter
            adapter.setUploadService(uploadService);
            // 连接前选好的图片(如页面重建后返回的结果)此时交给服务
            if (pictureList != null && !pictureList.isEmpty()) {
                uploadService.setPictureList(pictureList);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private PicUploadService uploadService;

    /**
     * Walks only the rows currently attached to the layout manager and updates the first whose
     * picture path matches; a picture without an attached row gets no update here.
     */
    private void updateProgress(int degree, PictureItem item) {
        RecyclerView.LayoutManager layoutManager = rvUploadPic.getLayoutManager();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View childAt = layoutManager.getChildAt(i);
            UploadPicAdapter.UploadPicViewHolder holder = (UploadPicAdapter.UploadPicViewHolder) rvUploadPic.getChildViewHolder(childAt);
            if (item.getPath().equals(holder.getPictureItem().getPath())) {
                holder.setProgress(degree);
                break;
            }
        }

    }

    /**
     * From API 19 asks the media scanner to index just the new photo; below that it broadcasts a
     * media-mounted event for the whole external storage root instead, discarding the file
     * argument.
     */
    private void scanFile(File file) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 19) {
            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        } else {
            intent.setAction(Intent.ACTION_MEDIA_MOUNTED);
            file = Environment.getExternalStorageDirectory();
        }

        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * Same row lookup as updateProgress, passing the state code to the matching holder.
     */
    private void updateState(int state, PictureItem item) {
        RecyclerView.LayoutManager layoutManager = rvUploadPic.getLayoutManager();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View childAt = layoutManager.getChildAt(i);
            UploadPicAdapter.UploadPicViewHolder holder = (UploadPicAdapter.UploadPicViewHolder) rvUploadPic.getChildViewHolder(childAt);
            if (item.getPath().equals(holder.getPictureItem().getPath())) {
                holder.updateStatus(state);
                break;
            }
        }
    }

    /**
     * Starting as well as binding keeps the service running after unbindService in onBeforeDestroy
     * until it is stopped; BIND_AUTO_CREATE creates it on bind if needed.
     */
    private void bindUploadService() {
        Intent intent = new Intent(UploadPicActivity.this, PicUploadService.class);
        intent.putExtra("uploadType",uploadType);
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void showRationale() {

    }

    /**
     * A denial leads to the album screen and a grant to the camera capture; neither callback
     * receives the request code.
     */
    @Override
    public void showDenied() {
        openAlbum();
    }

    @Override
    public void showGranted() {
        takePhoto();
    }

    @Override
    public void showNeverAskAgain() {

    }

    /**
     * Where the camera writes its next photo; saved across recreation so the result handler can
     * still find the file.
     */
    private File photoFile;

    @OnClick({R.id.ll_take_photo, R.id.ll_album})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_take_photo:
                checkCameraPermission();
                break;
            case R.id.ll_album:
                checkAlbumPermission();
                break;
        }
    }

    /**
     * With 10 or more pictures a toast shows the limit and no permission is asked; otherwise
     * camera and storage access are requested under code 101.
     */
    private void checkCameraPermission() {
        if(pictureList !=null&& pictureList.size() >= 10){
            ToastUtils.showToast(String.format(maxPicTip, String.valueOf(10)));
            return;
        }
        presenter.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101, R.string.permission_take_photo_upload_rationale);
    }

    /**
     * Same limit check; the album only needs storage access, requested under code 102.
     */
    private void checkAlbumPermission() {
        if(pictureList !=null&& pictureList.size() >= 10){
            ToastUtils.showToast(String.format(maxPicTip, String.valueOf(10)));
            return;
        }
        presenter.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102, R.string.permission_album_upload_rationale);
    }

    /**
     * Names the file after the current epoch milliseconds plus .jpg inside mpapp/captured on
     * external storage, creating the folder first. Below Android N the camera gets a file URI;
     * from N on it gets a FileProvider content URI with authority package name + ".fileprovider"
     * and a read grant. The result returns under request code 0.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = String.valueOf(new Date().getTime()) + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "mpapp/captured");
        Uri imageUri;

        if (!file.exists()) {
            file.mkdirs();
        }
        photoFile = new File(file, fileName);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(photoFile);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = MPApplication.getInstance().getPackageName() + ".fileprovider";
            imageUri = FileProvider.getUriForFile(MPApplication.getInstance(), authority, photoFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, 0);
    }

    /**
     * Passes the current list under selected_list_key; the result returns under request code 1.
     */
    private void openAlbum() {
        intentFor(this)
                .setTargetClass(SelectPicActivity.class)
                .putListExtra("selected_list_key", pictureList)
                .startForResult(1);
    }

    /**
     * Request 1 with result 103 takes the list returned by the album screen. Request 0 with result
     * 0, the cancel code, returns at once; otherwise the photo is scanned and, if the file exists,
     * added as a new item. Every other path then pushes the list to the service if it is
     * connected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {//相册
            if (resultCode == 103) {
                if(pictureList!=null && data != null){
                    pictureList.clear();
                    pictureList = data.getParcelableArrayListExtra("tag_selected_pic_list");
                }
            }
        } else if (requestCode == 0) {//相机
            if (resultCode == 0) {
                return;
            }
            scanFile(photoFile);
            if (photoFile != null && photoFile.exists()) {
                PictureItem item = PictureItem.fromFile(photoFile);
                pictureList.add(item);
            }
        }
        if (uploadService != null) {
            uploadService.setPictureList(pictureList);
        }

    }

    /**
     * 拍照或选图期间页面可能被回收，保存照片文件和已选图片，返回时恢复
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getPath());
        }
        outState.putParcelableArrayList("picture_list", pictureList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the list and the adapter's data with the saved list; if the service connects
        // afterwards, onServiceConnected hands it that list.
        String photoPath = savedInstanceState.getString("photo_file");
        if (photoPath != null) {
            photoFile = new File(photoPath);
        }
        ArrayList<PictureItem> saved = savedInstanceState.getParcelableArrayList("picture_list");
        if (saved != null) {
            pictureList = saved;
            adapter.setPictures(pictureList);
        }
    }
}
