/*
 * Uploads one local file with a name and a place label as a multipart POST on a background
 * AsyncTask, reporting start, percentage progress and the final result text to a listener.
 * UploadFile stores its arguments in fields that the task reads when it runs. The entity's byte
 * count and totalSize, set just before sending, give the percentages. Every outcome, whether the
 * reply body, an HTTP error message or an exception's text, reaches onUploadFinish as one string.
 */
package com.zalralio.wifycab.Backend.ConnectionUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.zalralio.wifycab.Activities.MainPageUser.URLs;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadFile {

    Context context;
    /**
     * Set to the entity's content length before sending; the progress callback divides by it.
     */
    long totalSize = 0;
    String filename, fileUri, fileplace;
    OnUploadFileListener listener;


    public UploadFile(Context context){
        this.context = context;
    }

    public interface OnUploadFileListener{

        void onUploadStart();
        void onUploadProgress(int percentage);
        void onUploadFinish(String result);

    }

    /**
     * A new task is started on every call; the shared fields hold the latest arguments.
     */
    public void UploadFile(String filename, String fileplace, String fileUri, OnUploadFileListener listener){

        this.filename = filename;
        this.fileplace = fileplace;
        this.fileUri = fileUri;
        this.listener = listener;
        new UploadFileToServer().execute();

    }

    /**
     * AsyncTask runs onPreExecute, onProgressUpdate and onPostExecute on the main thread and
     * doInBackground on a worker thread, so the listener is always called on the main thread.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            listener.onUploadStart();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            listener.onUploadProgress(progress[0]);

        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URLs.home + URLs.fileUploadUrl);


            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // The byte count becomes a percentage: 5000 bytes sent of 20000
                                // gives (5000 / 20000.0) * 100 = 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = new File(fileUri);

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Extra parameters passed to the server
                entity.addPart("file_name",
                        new StringBody(filename));
                entity.addPart("file_place",
                        new StringBody(fileplace));


                // Must come before execute, since the body is written during execute and the
                // progress callback reads totalSize.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 becomes a message string, for example "Error occurred!
                // Http Status Code: 500", not an exception.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Network and protocol failures are returned as the exception's text, so the
                // listener always gets a non-null string.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Closes the connection, whether or not the reply body was read.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            listener.onUploadFinish(result);

            super.onPostExecute(result);
        }

    }

}
