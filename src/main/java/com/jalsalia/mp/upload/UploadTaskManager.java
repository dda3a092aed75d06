/*
 * Keeps the app's upload tasks in one map keyed by file path, starts them on the shared
 * three-thread pool, cancels them and builds JSON summaries of finished uploads. Tasks call back
 * into the singleton when they broadcast completion, so summaries and counts cover every task
 * still in the map. Entries are removed only by cancelUpload and cancelAll.
 */
package com.jalsalia.mp.upload;

import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.executor.ThreadPoolManager;
import com.jalsalia.mp.service.PicUploadService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskManager {
    private static UploadTaskManager instance = new UploadTaskManager();
    /**
     * Keyed by PictureItem path, so a file has at most one task until that task is cancelled.
     */
    private HashMap<String, UploadTask> tasks;

    private UploadTaskManager(){
        tasks = new HashMap<>();
    }

    /**
     * Case-insensitive, e.g. jpg and JPG both give 7; an unknown extension gives -1.
     */
    private int extensionToType(String extention){
        switch (extention.toUpperCase()){
            case "XLS": return 0;
            case "XLSX": return 1;
            case "CSV": return 2;
            case "DOC": return 3;
            case "DOCX": return 4;
            case "PPT": return 5;
            case "PPTX": return 6;
            case "JPG": return 7;
            case "GIF": return 8;
            case "PNG": return 9;
            case "BMP": return 10;
            case "JPEG": return 11;
            case "TXT": return 12;
            case "ZIP": return 13;
            default: return -1;
        }
    }

    public static UploadTaskManager getInstance(){
        return instance;
    }

    public UploadTask getTask(PictureItem pictureItem){
        UploadTask task = null;
        if(pictureItem != null){
            task = tasks.get(pictureItem.getPath());
        }
        return task;
    }

    /**
     * A path that already has a task is ignored, even if that task has finished; type 0 builds a
     * PhotoUploadTask and type 1 a FileUploadTask.
     */
    public void startUpload(PicUploadService service, PictureItem pictureItem,String type){
        UploadTask task = tasks.get(pictureItem.getPath());
        if(task == null){
            if("0".equals(type)){
                task = new PhotoUploadTask(service, pictureItem);
            }else if("1".equals(type)){
                task = new FileUploadTask(service, pictureItem);
            }
            tasks.put(pictureItem.getPath(), task);
            // The task goes to the shared pool, so at most three pool tasks run at once and the
            // rest wait in its queue.
            task.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
        }
    }

    public void cancelAll(){
        Iterator<String> it = tasks.keySet().iterator();
        String key = null;
        while (it.hasNext()){
            key = it.next();
            // cancel(true) may interrupt a running upload; the map is cleared only after the loop,
            // so no removal happens during iteration.
            tasks.get(key).cancel(true);
        }
        tasks.clear();
    }

    public void cancelUpload(PictureItem pictureItem){
        UploadTask task = tasks.get(pictureItem.getPath());
        task.cancel(true);
        tasks.remove(task.getPictureItem().getPath());
    }

    /**
     * Returns name and upload result of every finished task as a JSON array.
     * @return
     */
    public String getUploadedFilesJson(){
        JSONArray array = new JSONArray();
        UploadTask task = null;
        Iterator<UploadTask> it = tasks.values().iterator();
        while (it.hasNext()){
            task = it.next();
            // Only tasks that set uploaded and were not cancelled are listed; get() then yields
            // their result, and any exception leaves that task out.
            if(!task.isCancelled() && task.isUploaded()){
                try {
                    String fileName = task.getPictureItem().getName();
                    String filePath = task.get();
                    JSONObject obj = new JSONObject();
                    obj.put("fileName", fileName);
                    obj.put("filePath", filePath);
                    array.put(obj);
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                } catch (JSONException e) {
                }
            }
        }
        return array.toString();
    }

    /**
     * Returns name, type, size and fid of every finished task as a JSON array.
     * @return
     */
    public String getUploadedFilesDetailJson(){
        JSONArray array = new JSONArray();
        UploadTask task = null;
        Iterator<UploadTask> it = tasks.values().iterator();
        while (it.hasNext()){
            task = it.next();
            if(!task.isCancelled() && task.isUploaded()){
                try {
                    String fileName = task.getPictureItem().getName();
                    String fileFid = task.get();
                    String fileSize = String.valueOf(task.getPictureItem().getSize());
                    int fileType = extensionToType(task.getPictureItem().getExtName());
                    JSONObject obj = new JSONObject();
                    obj.put("fileName", fileName);
                    obj.put("fileType", fileType);
                    obj.put("fileSize", fileSize);
                    obj.put("fileFid", fileFid);
                    // fileTypeDesc carries the file name itself.
                    obj.put("fileTypeDesc",fileName);
                    array.put(obj);
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                } catch (JSONException e) {
                }
            }
        }
        return array.toString();
    }

    public int getTaskCount(){
        // Counts every task in the map, whether running, failed or finished.
        return tasks.size();
    }
}
