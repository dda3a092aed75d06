/*
 * Uploads one picture by compressing it, reading the compressed file into memory, Base64-encoding
 * it and posting it as JSON, with the stored login tokens sent as a header and a cookie. Progress
 * broadcasts come from reading the file, so progress tracks the local read and not the network
 * transfer. States follow the same scheme as FileUploadTask: 3 before start, 0 while running, 2
 * with the returned image URL as result, 1 on failure. Completion broadcasts carry
 * UploadTaskManager's name-and-path JSON.
 */
package com.jalsalia.mp.upload;

import android.content.Intent;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.service.PicUploadService;
import com.jalsalia.mp.util.Base64Utils;
import com.jalsalia.mp.util.PictureCompressUtils;
import com.jalsalia.mp.util.SpUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadTask extends UploadTask {
    private PictureItem pictureItem;
    private PictureItem loadedPicture;
    private String base64Content;
    private PicUploadService service;
    private int progress = 0;
    private boolean uploaded = false;
    private int state = 3;

    public PhotoUploadTask(PicUploadService service, PictureItem pictureItem) {
        this.service = service;
        this.pictureItem = pictureItem;
    }

    private void notifyProgressChanged(int degree){
        Intent intent = new Intent("action_progress_changed");
        intent.putExtra("degree", degree);
        intent.putExtra("pic",pictureItem);
        service.sendBroadcast(intent);
    }

    @Override
    public PictureItem getPictureItem(){
        return pictureItem;
    }

    @Override
    protected void onPreExecute() {
        state = 3;
        notifyStateChanged();
    }

    @Override
    protected String doInBackground(String... params) {
        return doUpload(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onUploadComplete(result);
    }

    /**
     * A compression or read failure returns early with state 1 and no completion broadcast; HTTP
     * and JSON failures fall through to the final state 1 and the completion broadcast.
     */
    protected String doUpload(String... params){
        state = 0;
        notifyStateChanged();
        try {
            // Later steps use loadedPicture, the compressed copy, for path, name and size, while
            // broadcasts keep reporting the original pictureItem.
            loadedPicture = PictureCompressUtils.compressPicture(pictureItem);
        } catch (Exception e) {
            state = 1;
            notifyStateChanged();
            return null;
        }
        byte[] bytes = readFileBytes(loadedPicture.getPath());
        // A read failure ends in state 1, as a compression failure does.
        if (bytes == null) {
            state = 1;
            notifyStateChanged();
            return null;
        }
        base64Content = Base64Utils.encode(bytes, 0, bytes.length);
        // A cancel during reading leaves a partial byte array; this check drops it before any
        // request is made.
        if(isCancelled()) {
            return null;
        }

        try {
            JSONObject reqObj = new JSONObject();
            JSONObject param = new JSONObject();
            param.put("fileName",loadedPicture.getName());
            param.put("fileContent",base64Content);
            reqObj.put("param",param);

            SpUtils sp = SpUtils.getDefault();
            String token = sp.getString("login_sup_token");
            String appToken = sp.getString("login_sup_af_token");
            // execute() sends the request synchronously on this worker thread; the body has the
            // form {"param":{"fileName":...,"fileContent":...}}.
            Response response = OkGo.<String>post(ServerConfig.getBaseUrl()
                          + "victory/forward/ls/problemOrder/uploadEncodePhoto").upJson(reqObj)
                    .headers("sup-af-token",appToken)
                    .headers("Cookie", "sup_token="+token +";sup_af_token="+appToken+";")
                    .execute();
            // This local state holds the HTTP code and hides the field, which is why the field is
            // written as this.state below.
            int state = response.code();
            String result = null;
            if(state == 200){
                String resp = response.body().string();
                // The image URL returned as the task result is read from data.imgUrl in the
                // response body.
                result = new JSONObject(resp).getJSONObject("data").getString("imgUrl");
                this.state = 2;
                notifyStateChanged();
                uploaded = true;
                return result;
            }else{
                this.state = 1;
                notifyStateChanged();
            }
        } catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }
        state = 1;
        notifyStateChanged();
        notifyTaskComplete();
        return null;
    }

    private byte[] readFileBytes(String path){
        FileInputStream fis;
        try {
            fis = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            float length = 0;
            byte[] bytes = new byte[4096];
            int len = 0;
            // Reads 4096-byte chunks and pauses 50 ms after each, e.g. a 40960-byte file takes ten
            // chunks and at least half a second; progress is bytes read over the compressed size
            // on a 0 to 360 scale.
            while((len = fis.read(bytes)) != -1 && !isCancelled()){
                bos.write(bytes, 0, len);
                SystemClock.sleep(50);
                length += len;
                int degree = (int) ((length / loadedPicture.getSize()) * 360f);
                notifyProgressChanged(degree);
            }
            fis.close();
            return bos.toByteArray();
        } catch (IOException e) {
            // An I/O failure gives null, which doUpload turns into state 1.
            return null;
        }
    }

    protected void onUploadComplete(String result){
        if(!uploaded){
            return;
        }
        progress = 360;
        state = 2;
        notifyStateChanged();
        // Drops the encoded copy of the image once the upload has succeeded.
        base64Content = null;
        notifyTaskComplete();
    }

    @Override
    public boolean isUploaded(){
        return uploaded;
    }

    @Override
    public int getState(){
        return state;
    }

    @Override
    public int getProgress(){
        return progress;
    }

    private void notifyStateChanged(){
        Intent intent = new Intent("action_state_changed");
        intent.putExtra("state",state);
        intent.putExtra("pic", pictureItem);
        service.sendBroadcast(intent);
    }

    private void notifyTaskComplete(){
        String result = UploadTaskManager.getInstance().getUploadedFilesJson();
        int size = UploadTaskManager.getInstance().getTaskCount();
        Intent intent = new Intent("action_single_task_complete");
        intent.putExtra("result", result);
        intent.putExtra("count", size);
        service.sendBroadcast(intent);
    }
}
