/*
 * Lets the user pick images from device storage, browse them by folder, and hand the chosen list
 * back to the caller. initViews reads any preselected pictures and the limit from the intent,
 * attaches the grid adapter to the shared pictures list and starts an asynchronous MediaStore
 * query. PictureQueryHandler then fills pictures, folders and folderMap from the cursor and builds
 * the folder popup. Grid taps add to or remove from selectedPictures, which the adapter also holds
 * and which is returned on confirm or opened in preview. Choosing a folder in the popup refills
 * the grid with that folder's pictures.
 */
package com.jalsalia.mp.view.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.bean.PicFolderItem;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.util.ScreenUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.adapter.SelectPicAdapter;
import com.jalsalia.mp.view.picfolder.FolderPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片
 */

public class SelectPicActivity
        extends BaseActivity
        implements FolderPopup.OnFolderSelectedListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.gv_pic)
    GridView gvPic;
    @BindView(R.id.tv_dir)
    TextView tvDir;
    @BindView(R.id.tv_preview)
    TextView tvPreview;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindString(R.string.select_pic_preview)
    String preview;
    @BindString(R.string.select_pic_done)
    String confirm;

    /**
     * One entry per distinct folder, in the order first met in the cursor; the same list is given
     * to FolderPopup, so a popup position indexes it directly.
     */
    private List<PicFolderItem> folders;
    /**
     * Backing list of the grid adapter; its contents are replaced in place rather than the field
     * being reassigned.
     */
    private ArrayList<PictureItem> pictures;
    private SelectPicAdapter picAdapter;
    /**
     * Starts from the caller's preselected list (or empty) and is shared with the adapter to mark
     * checked cells.
     */
    private ArrayList<PictureItem> selectedPictures;
    private FolderPopup popupWindow;
    /**
     * Maps a folder path to its PicFolderItem so later pictures in the same folder join the
     * existing entry.
     */
    private Map<String, PicFolderItem> folderMap;
    /**
     * Images whose path contains this directory are left out of the grid and the folders.
     */
    private File uploadDir;
    /**
     * Replaced in initViews by the "max_count_key" extra, which also falls back to 10 when absent.
     */
    private int maxSelectCount = 10;

    /**
     * Back and confirm both finish with result code 103; back passes null data, so callers can
     * only tell them apart by the missing selection extra.
     */
    private void finishWithResult(Intent data) {
        setResult(103, data);
        finish();
    }

    /**
     * view is the tapped grid cell; a checked cell shows its mask overlay and a ticked checkbox,
     * and an unchecked cell hides the mask.
     */
    private void updateItemCheck(View view, boolean checked) {
        View mask = view.findViewById(R.id.mask);
        CheckBox cbCheck = view.findViewById(R.id.cb_check);
        cbCheck.setChecked(checked);
        mask.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter was built with this same list instance, so it is cleared and refilled rather
     * than swapped, then the adapter is notified.
     */
    private void showPictures(List<PictureItem> items) {
        pictures.clear();
        pictures.addAll(items);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Matches any of three MIME types, newest modified first; token 0 is what onQueryComplete
     * switches on, and hideLoading there ends the spinner started here.
     */
    private void queryImages() {
        PictureQueryHandler handler = new PictureQueryHandler(getContentResolver());
        showLoading();
        handler.startQuery(0,
                null,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png", "image/jpg"},
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
    }

    /**
     * Click binding for these four ids is wired in SelectPicActivity_ViewBinding.
     */
    @OnClick({R.id.iv_back, R.id.tv_confirm, R.id.tv_dir, R.id.tv_preview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishWithResult(null);
                break;
            case R.id.tv_confirm:
                confirmSelection();
                break;
            case R.id.tv_dir:
                toggleFolderPopup();
                break;
            case R.id.tv_preview:
                previewSelected();
                break;
        }
    }

    /**
     * Relies on popupWindow, which is only assigned in collectPictures once the query returns.
     * Showing dims the background to 0.5 alpha, and the dismiss listener restores 1.0.
     */
    private void toggleFolderPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.setAnimationStyle(R.style.anim_popup_dir);
            popupWindow.showAsDropDown(llBottom, 0, 0);
            popupWindow.setBackgroundAlpha(0.5f);
        }
    }

    /**
     * The list may be empty if nothing was picked; the caller still receives the extra.
     */
    private void confirmSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("tag_selected_pic_list", selectedPictures);
        finishWithResult(data);
    }

    /**
     * Does nothing when no picture is selected.
     */
    private void previewSelected() {
        if (selectedPictures != null && selectedPictures.size() > 0) {
            intentFor(this)
                    .setTargetClass(PreviewPicActivity.class)
                    .putListExtra("previewlistkey", selectedPictures)
                    .start(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_pic;
    }

    /**
     * uploadDir is set before queryImages because collectPictures filters on it, and
     * selectedPictures is defaulted before it is handed to the adapter.
     */
    @Override
    protected void initViews() {
        pictures = new ArrayList<PictureItem>();
        selectedPictures = getIntent().getParcelableArrayListExtra("selected_list_key");
        maxSelectCount = getIntent().getIntExtra("max_count_key", 10);
        uploadDir = new File(Environment.getExternalStorageDirectory(),
                MPApplication.getInstance().getPackageName()
                        + File.separator
                        + "upload");
        // The caller may omit the preselected extra.
        if (selectedPictures == null) {
            selectedPictures = new ArrayList<PictureItem>();
        }
        folders = new ArrayList<PicFolderItem>();
        folderMap = new HashMap<String, PicFolderItem>();
        picAdapter = new SelectPicAdapter(this, pictures);
        gvPic.setAdapter(picAdapter);
        picAdapter.setCheckedPictures(selectedPictures);
        queryImages();
        gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the current contents of pictures, which after a folder choice
                // holds only that folder's pictures.
                PictureItem item = pictures.get(position);
                // contains and remove rely on PictureItem equality to match a preselected item
                // with the same picture from the query.
                if (selectedPictures.contains(item)) {
                    selectedPictures.remove(item);
                    updateItemCheck(view, false);
                } else {
                    // The limit is only checked when adding. With max 10 and 10 selected, a new
                    // tap shows the tip and returns before the labels or adapter change;
                    // deselecting is always allowed.
                    if (selectedPictures.size() == maxSelectCount) {
                        ToastUtils.showToast(String.format(getString(R.string.select_pic_max_tip), String.valueOf(maxSelectCount)));
                        return;
                    }
                    selectedPictures.add(item);
                    updateItemCheck(view, true);
                }
                // With 3 of 10 selected the labels read preview "(3)" and confirm "(3/10)"; at
                // zero both fall back to the bare strings.
                tvPreview.setText(preview + "(" + selectedPictures.size() + ")");
                tvConfirm.setText(confirm + "(" + selectedPictures.size() + "/" + maxSelectCount + ")");
                if (selectedPictures.size() == 0) {
                    tvPreview.setText(preview);
                    tvConfirm.setText(confirm);
                }
                picAdapter.setCheckedPictures(selectedPictures);
            }
        });
    }

    /**
     * position comes from the popup and indexes folders; a space is appended to the folder name
     * for display.
     */
    @Override
    public void onFolderSelected(int position) {
        PicFolderItem folderItem = folders.get(position);
        tvDir.setText(folderItem.getName() + " ");
        showPictures(folderItem.getPicList());
        // Posted so the jump to the first cell happens after the grid has taken the new data.
        gvPic.post(new Runnable() {
            @Override
            public void run() {
                gvPic.setSelection(0);
            }
        });
    }

    /**
     * AsyncQueryHandler runs the query off the calling thread and delivers onQueryComplete on the
     * thread that created it, here the one running initViews.
     */
    class PictureQueryHandler extends AsyncQueryHandler {
        public PictureQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Walks the cursor once, adding each kept picture both to pictures and to its folder; a
         * folder is created on its first picture, so three images in one directory give one folder
         * holding three pictures.
         */
        private void collectPictures(Cursor cursor) {
            // A null cursor (e.g. storage unavailable) gives no pictures.
            while (cursor != null && cursor.moveToNext()) {
                // The DATA column holds the file path, used only for the upload-directory check.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // pictures in the app's own upload directory are skipped
                if (path.contains(uploadDir.getAbsolutePath())) continue;
                PictureItem pictureItem = PictureItem.fromCursor(cursor);
                pictures.add(pictureItem);
                String folderPath = pictureItem.getFolderPath();
                if (folderMap.containsKey(folderPath)) {
                    PicFolderItem folderItem = folderMap.get(folderPath);
                    folderItem.addPic(pictureItem);
                } else {
                    PicFolderItem folderItem = pictureItem.getFolder();
                    folderMap.put(folderItem.getPath(), folderItem);
                    folderItem.addPic(pictureItem);
                    folders.add(folderItem);
                }
            }
            // The popup is built even when no pictures were found, sized full width and 70% of
            // screen height (e.g. 1920 px tall gives 1344 px).
            popupWindow = new FolderPopup(SelectPicActivity.this,
                    folders, LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (ScreenUtils.getScreenHeight() * 0.7), -1);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow.setBackgroundAlpha(1.0f);
                }
            });
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Loading is hidden whatever the token, so a failed or empty query still clears the
            // spinner.
            super.onQueryComplete(token, cookie, cursor);
            hideLoading();
            switch (token) {
                case 0:
                    collectPictures(cursor);
                    // Closed only after collectPictures, because PictureItem.fromCursor reads each
                    // row during the loop.
                    if (cursor != null) {
                        cursor.close();
                    }
                    picAdapter.setPictures(pictures);
                    break;
                default:
                    break;
            }
            // Labels start with the preselected count, e.g. 2 preselected with max 10 gives "(2)"
            // and "(2/10)"; unlike the click handler, zero still shows "(0)".
            tvPreview.setText(preview + "(" + selectedPictures.size() + ")");
            tvConfirm.setText(confirm + "(" + selectedPictures.size() + "/" + maxSelectCount + ")");
        }
    }
}
