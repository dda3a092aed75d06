/*
 * Uploads one local file to the upload server as a multipart/form-data POST and reports its
 * progress through broadcasts sent by the owning PicUploadService. As an AsyncTask it is in state
 * 3 in onPreExecute and 0 once the upload starts, then moves to 2 with the server's fid as result,
 * or to 1 on any failure. Each broadcast carries the PictureItem so receivers can tell tasks
 * apart. Completion broadcasts include UploadTaskManager's detailed JSON of all finished uploads.
 */
package com.jalsalia.mp.upload;

import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.service.PicUploadService;
import com.jalsalia.mp.util.HttpsUtils;
import com.jalsalia.mp.util.SpUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadTask extends UploadTask {
    private PictureItem pictureItem;
    private PicUploadService service;
    /**
     * Stays 0 until onUploadComplete sets it to 360 after success; per-chunk progress is only
     * broadcast, not stored.
     */
    private int progress = 0;
    private boolean uploaded = false;
    /**
     * 3 before the upload begins, 0 while doUpload runs, 2 after success and 1 after failure; each
     * change is broadcast.
     */
    private int state = 3;

    public FileUploadTask(PicUploadService service, PictureItem pictureItem) {
        this.service = service;
        this.pictureItem = pictureItem;
    }

    private void notifyProgressChanged(int degree){
        Intent intent = new Intent("action_progress_changed");
        intent.putExtra("degree", degree);
        intent.putExtra("pic", pictureItem);
        service.sendBroadcast(intent);
    }

    private void notifyStateChanged(){
        Intent intent = new Intent("action_state_changed");
        intent.putExtra("state", state);
        intent.putExtra("pic", pictureItem);
        service.sendBroadcast(intent);
    }

    /**
     * Runs on the worker thread after a failure and on the main thread after a success; count is
     * the number of all tasks held by the manager, not only finished ones.
     */
    private void notifyTaskComplete(){
        String result = UploadTaskManager.getInstance().getUploadedFilesDetailJson();
        int size = UploadTaskManager.getInstance().getTaskCount();
        Intent intent = new Intent("action_single_task_complete");
        intent.putExtra("result", result);
        intent.putExtra("count", size);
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
     * Returns the fid on success and null on failure or cancellation; here only failure sends the
     * completion broadcast, while success leaves it to onUploadComplete.
     */
    protected String doUpload(String... params){
        state = 0;
        notifyStateChanged();
        String uploadFile = pictureItem.getPath();
        String end = "\r\n";
        // A random UUID boundary is very unlikely to occur in the file bytes; body opens a part
        // and end_data closes the whole multipart stream.
        String boundary = UUID.randomUUID().toString();
        String body = "--" + boundary + end;
        String end_data = "--" + boundary +"--" +end;
        String Url = ServerConfig.getUploadUrl() + "mp_app.json";

        try
        {
            HttpURLConnection urlConnection = null;
            // The product stage opens through HttpsUtils; all other stages open the URL directly.
            if(ServerConfig.getStage() == ServerConfig.Stage.PRODUCT) {
                urlConnection = HttpsUtils.openHttpsConnection(Url, "POST");
            }
            else
            {
                URL url = new URL(Url);
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(30*1000);
            urlConnection.setReadTimeout(30*1000);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("CharSet", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            File file = new File(uploadFile);
            if (file.exists()) {
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                StringBuffer buffer = new StringBuffer();
                buffer.append(body);
                String picName = pictureItem.getName();
                String picPath = null;
                // Names longer than 50 characters are cut to 35 plus the extension, e.g. a
                // 60-character name with extension jpg becomes 35 characters plus .jpg, and the
                // filename is rebuilt from the folder path with the short name.
                if(picName.length()>50){
                    picName = picName.substring(0, 35) + "." + pictureItem.getExtName();
                    picPath = pictureItem.getFolderPath() + "/" + picName;
                }else{
                    picPath = pictureItem.getPath();
                }

                buffer.append("Content-Disposition:form-data; name=\"" + picName
                        + "\"; filename=\"" + picPath + "\"" + end);
                buffer.append("Content-Type:application/octet-stream; charset=UTF-8" + end);
                buffer.append(end);

                dos.write(buffer.toString().getBytes());
                InputStream is = new FileInputStream(file);
                float length = 0;
                byte[] bytes = new byte[1024];
                int len = 0;
                boolean b = true;
                // Copies the file in 1024-byte chunks; once the task is cancelled, b turns false
                // and the short-circuit stops the loop before another read.
                while ((b && (len = is.read(bytes)) != -1)) {
                    if(!isCancelled()){
                        dos.write(bytes, 0, len);
                        length += len;
                        // Progress is bytes sent over the item's size on a 0 to 360 scale, e.g.
                        // 2048 of 4096 bytes gives 180.
                        int degree = (int) ((length / pictureItem.getSize()) * 360f);
                        notifyProgressChanged(degree);
                    }else {
                        b = false;
                    }
                }
                is.close();
                dos.write(end.getBytes());
                // A cancelled upload returns null here, with no state or completion broadcast.
                if (isCancelled()) {
                    return null;
                }
                // Two text parts follow the file: __token__ with the stored login token and
                // __sys__ with the fixed value sup, each opened by the same boundary line.
                StringBuffer token = new StringBuffer();
                token.append(body);
                token.append("Content-Disposition: form-data; name=\"__token__\"" + end);
                token.append(end);
                token.append(SpUtils.getDefault().getString("login_sup_token") + end);
                token.append(body);

                token.append("Content-Disposition: form-data; name=\"__sys__\"" + end);
                token.append(end);
                token.append("sup" + end);
                dos.write(token.toString().getBytes());
                dos.write(end_data.getBytes());
                dos.flush();
                /**
                 * 获取响应码 200=成功
                 * 当响应成功，获取响应的流
                 */
                int res = urlConnection.getResponseCode();

                // Success needs both HTTP 200 and a JSON code of 200 in the body; the fid is read
                // from result.fid.
                if(200 == res) {
                    InputStream input = urlConnection.getInputStream();
                    StringBuffer sb1 = new StringBuffer();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(input));
                    String  line = "";
                    while((line = in.readLine()) != null){
                        // Reading stops early on cancellation, and the method then returns null
                        // without a broadcast.
                        if(isCancelled()){
                            break;
                        }
                        sb1.append(line);
                        sb1.append("\n");
                    }
                    in.close();
                    if (isCancelled()) {
                        return null;
                    }

                    JSONObject jsonObject = new JSONObject(sb1.toString());
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        String fid = resultObj.getString("fid");
                        state = 2;
                        notifyStateChanged();
                        // uploaded is set before returning, so onUploadComplete and
                        // UploadTaskManager count this task as finished.
                        uploaded = true;
                        return fid;
                    }else{
                        state = 1;
                    }
                }
                else
                {
                    state = 1;
                }
            }
            else
            {
                state = 1;
            }
            // Reached by each path that neither succeeded nor threw, broadcasting the state 1 set
            // above.
            notifyStateChanged();
        }
        catch (MalformedURLException ex)
        {
            Logger.e(ex.getMessage());
            state = 1;
            notifyStateChanged();
        }
        catch (IOException ex)
        {
            Logger.e(ex.getMessage());
            state = 1;
            notifyStateChanged();
        } catch (JSONException ex) {
            Logger.e(ex.getMessage());
            state = 1;
            notifyStateChanged();
        } catch (Exception ex){
            Logger.e(ex.getMessage());
            state = 1;
            notifyStateChanged();
        }
        notifyTaskComplete();
        return null;
    }

    /**
     * Runs on the main thread through onPostExecute and acts only on success: it repeats the state
     * 2 broadcast, then sends the completion broadcast.
     */
    protected void onUploadComplete(String result){
        if(!uploaded){
            return;
        }
        progress = 360;
        state = 2;
        notifyStateChanged();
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
}
