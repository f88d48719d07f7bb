/*
 * Shows images in ImageViews from files in the app's external cache directory and downloads any
 * that are missing. setImage derives a file name from the last path segment and reads that file on
 * the caller's thread. On a FileNotFoundException it starts an ImageDownloaderTask, which streams
 * the URL into that same file in the background, optionally rescales it, and then reads it back
 * into the view on the UI thread. The task and imageResize fields are shared across calls: only
 * the latest task stays referenced, and a task reads imageResize only when its download ends.
 */
package zendalix.live.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import zendalix.live.utils.debug.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ImageCache {
    /**
     * These characters are replaced by '.' in cache file names by removeForbiddenFilenameChars.
     */
    char[] forbiddenChars = {'/', '\\', ':', '*', '?', '"', '<', '>', '|'};
    private Context context;
    /**
     * Holds the most recently started download; only this one can be cancelled by a later call
     * with RunAsync false, because earlier tasks are no longer referenced.
     */
    ImageDownloaderTask task;
    Boolean parallelMode;
    /**
     * Read by a running task when its download finishes, so a later setImage call can change
     * whether an earlier download is resized.
     */
    Boolean imageResize;

    public ImageCache(final Context context)
    {
        this.context = context;
    }

    /**
     * RunAsync false cancels the previous download before this one starts. The view is held weakly
     * so a pending download does not keep it alive.
     */
    public void setImage(String ImagePath, Boolean ResizeImage, ImageView Image,  Boolean RunAsync) {
        if((ImagePath == null) || (ImagePath.length() == 0)) {
            return;
        }

        String ImageName = null;
        WeakReference<ImageView> imageViewReference;
        imageViewReference = new WeakReference<>(Image);
        this.imageResize = ResizeImage;
        this.parallelMode = RunAsync;

        if (!this.parallelMode) {
            if (task != null) {
                task.cancel(true);
                task = null;
            }
        }

        try {
            // The cache name is the text after the last '/' plus ".png": "a/b/cat.jpg" becomes
            // "cat.jpg.png", so two paths that end in the same segment share one file.
            ImageName = ImagePath.substring(ImagePath.lastIndexOf("/") + 1);
            ImageName = ImageName + ".png";
            String state = Environment.getExternalStorageState();
            // When storage is neither mounted nor read-only, nothing is read and no download
            // starts.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                File CacheDir = getExternalCacherDir();
                ImageName = removeForbiddenFilenameChars(ImageName);

                File f = new File(CacheDir, ImageName);
                // A missing file throws FileNotFoundException here, and that is the only path that
                // starts a download.
                FileInputStream openBitmap = new FileInputStream(f);
                Bitmap b = BitmapFactory.decodeStream(openBitmap);
                openBitmap.close();
                ImageView imageView = imageViewReference.get();

                if (imageView != null && b != null && !b.isRecycled()) {
                    imageView.setImageBitmap(b);
                }
            }

        }  catch (java.io.FileNotFoundException ex) {
            // Not cached yet: download it
            task = new ImageDownloaderTask(imageViewReference);
            // params[0] is the URL and params[1] is the cache name, already sanitized by this
            // point.
            task.execute(ImagePath, ImageName);
        } catch (Exception ex) { }

    }

    private String removeForbiddenFilenameChars(String filename) {
        if (filename == null) { return null; }

        // Replace any characters that might cause problems with a dot.
        for (char illegal: forbiddenChars) {
            // For example "a:b?.png" becomes "a.b..png"; setImage never passes '/' here, since it
            // cuts the name after the last one.
            filename = filename.replace(illegal, '.');
        }
        return filename;
    }

    private Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        // Compute the scale of the image using the maximum bounds we want and the actual size of the image.
        // We'll use the larger of these two so the scaled image covers both bounds
        double xScale = (double) maxWidth / sourceWidth;
        double yScale = (double) maxHeight / sourceHeight;
        // For a 200x100 source and 86x81 bounds: xScale is 0.43, yScale is 0.81, and scale 0.81
        // gives 162x81. The aspect ratio is kept and the tighter side lands on its bound; smaller
        // sources are scaled up.
        double scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        double scaledWidth = sourceWidth * scale;
        double scaledHeight = sourceHeight * scale;

        // Create the scaled bitmap
        return Bitmap.createScaledBitmap(bitmap, (int)Math.round(scaledWidth), (int)Math.round(scaledHeight), true);
    }

    private File getExternalCacherDir() {
        File ExternalFilesPath = context.getExternalCacheDir();
        Logger.CheckDirectory(ExternalFilesPath.getAbsolutePath());
        return ExternalFilesPath;
    }

    /**
     * Downloads one image to its cache file in doInBackground, then on the UI thread loads it into
     * the weakly held view, or deletes the file if cancelled.
     */
    private class ImageDownloaderTask extends AsyncTask<String, Void, Void> {
        WeakReference<ImageView> imageViewReference;
        String fileName;

        public ImageDownloaderTask(WeakReference<ImageView> imageViewReference) {
            this.imageViewReference = imageViewReference;
        }

        // Loads the image into the cache
        @Override
        protected Void doInBackground(String... params) {
            Void x = null;

            if (params.length >= 2) {
                // fileName is set before the download so onCancelled can tell whether a file may
                // exist; with fewer than two params nothing is saved.
                fileName = params[1];
                x = saveImage(params[0], params[1]);
            }

            return x;
        }

        // A cancelled task gets no onPostExecute, whose cancelled branch deletes the partial file; a
        // task cancelled before it ran has written none.
        @Override
        protected void onCancelled() {
            if (fileName != null) onPostExecute(null);
        }

        // Sets the ImageView's bitmap to the downloaded Bitmap
        @Override
        protected void onPostExecute(Void x) {
            // The file is deleted first, so the read below then throws FileNotFoundException and a
            // cancelled task never sets the view.
            if (isCancelled()) {
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
                {
                    File CacheDir = getExternalCacherDir();
                    fileName = removeForbiddenFilenameChars(fileName);
                    new File(CacheDir, fileName).delete();
                }
            }
            // A download that wrote nothing, after a non-200 status or a network error, leaves no
            // file, so the read throws, the catch takes it and the view keeps its current image.
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    try {
                        String state = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
                        {
                            File CacheDir = getExternalCacherDir();
                            fileName = removeForbiddenFilenameChars(fileName);

                            File f = new File(CacheDir, fileName);
                            FileInputStream openBitmap = new FileInputStream(f);
                            Bitmap b = BitmapFactory.decodeStream(openBitmap);
                            openBitmap.close();
                            if (b != null && !b.isRecycled()) {
                                imageView.setImageBitmap(b);
                            }
                        }
                    } catch (IOException ex) { }
                }
            }
        }

        private Void saveImage(String imageUrl, String fileName) {
            // API 9 and later use HttpURLConnection; older versions use the Apache
            // DefaultHttpClient.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                downloadViaHttpURLConnection(imageUrl, fileName);
            } else {
                downloadViaDefaultHttpClient(imageUrl, fileName);
            }

            return null;
        }

        private void downloadViaHttpURLConnection(String imageUrl, String fileName) {
            int read;
            HttpURLConnection urlConnection;
            InputStream is = null;
            FileOutputStream fos = null;
            File f = null;

            try {
                // Only spaces are percent-encoded, and 25-second connect and read timeouts bound
                // each wait.
                final URL url = new URL(imageUrl.replace(" ", "%20"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(25000);
                urlConnection.setConnectTimeout(25000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                // Any status other than 200 returns before a file is opened, so no cache entry is
                // created.
                if (urlConnection.getResponseCode() != 200) { return; }

                try {
                    is = urlConnection.getInputStream();
                    String state = Environment.getExternalStorageState();

                    if (Environment.MEDIA_MOUNTED.equals(state)
                            || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        File CacheDir = getExternalCacherDir();
                        fileName = removeForbiddenFilenameChars(fileName);
                        f = new File(CacheDir, fileName);

                        fos = new FileOutputStream(f);

                        byte[] buf = new byte[2048];

                        while ((read = is.read(buf)) != -1) {
                            fos.write(buf, 0, read);
                        }
                    }
                } finally {
                    // Both streams are closed even on failure, before the resize reopens the file.
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }

                // The resize runs only after the output is closed, so it decodes the complete
                // file.
                if (imageResize) {
                    createBitmapAndResize();
                }

            } catch (final IOException e) {
                // a download that fails partway leaves no partial file to be taken for the image
                if (f != null) f.delete();
            }
        }

        private void downloadViaDefaultHttpClient(String imageUrl, String fileName) {
            int read;
            BasicHttpParams params = new BasicHttpParams();
            HttpClient client;
            HttpGet get;
            HttpResponse response;
            InputStream getResponseStream = null;
            FileOutputStream fos = null;
            File f = null;

            // Uses the same 25-second timeouts as the other path, plus an 8 KB socket buffer.
            HttpConnectionParams.setConnectionTimeout(params, 25000);
            HttpConnectionParams.setSoTimeout(params, 25000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);

            client = new DefaultHttpClient(params);

            try {
                // HttpGet rejects a malformed URI with IllegalArgumentException, which is
                // swallowed below, so the task just ends without a file.
                get = new HttpGet(imageUrl.replace(" ", "%20"));

                response = client.execute(get);

                if (response.getStatusLine().getStatusCode() != 200) { return; }

                HttpEntity responseEntity = response.getEntity();

                if (responseEntity != null) {
                    try {
                        getResponseStream = responseEntity.getContent();

                        String state = Environment.getExternalStorageState();

                        if (Environment.MEDIA_MOUNTED.equals(state)
                                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

                            File CacheDir = getExternalCacherDir();
                            fileName = removeForbiddenFilenameChars(fileName);
                            f = new File(CacheDir, fileName);

                            fos = new FileOutputStream(f);
                            byte[] buf = new byte[2048];
                            while ((read = getResponseStream.read(buf)) != -1) {
                                fos.write(buf, 0, read);
                            }
                        }
                    } finally {
                        if (getResponseStream != null) {
                            getResponseStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }

                        // consumeContent finishes reading the response body so the client can
                        // release the connection.
                        responseEntity.consumeContent();
                    }

                    // Resizing happens only when the response had a body.
                    if (imageResize) {
                        createBitmapAndResize();
                    }

                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e) {
            } catch (final IOException e) {
                // a download that fails partway leaves no partial file to be taken for the image
                if (f != null) f.delete();
            }
        }

        /**
         * Decodes the cached file, rescales it to cover 86x81 and writes it back over the same
         * file as PNG. The input stream is closed before the file is reopened for writing.
         */
        private void createBitmapAndResize() {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                File CacheDir = getExternalCacherDir();
                fileName = removeForbiddenFilenameChars(fileName);

                File f = new File(CacheDir, fileName);

                try {
                    FileInputStream openBitmap = new FileInputStream(f);
                    Bitmap b = BitmapFactory.decodeStream(openBitmap);
                    openBitmap.close();
                    openBitmap = null;

                    if (b != null && !b.isRecycled()) {
                        b = resizeBitmap(b, 86, 81);

                        FileOutputStream StreamToCacheDir = new FileOutputStream(f, false);

                        // PNG is lossless, so the quality value 100 does not change the output.
                        b.compress(Bitmap.CompressFormat.PNG, 100, StreamToCacheDir);

                        StreamToCacheDir.flush();
                        StreamToCacheDir.close();

                    }
                } catch (Exception ex) {
                    // Failures are printed and not rethrown; a failure before the output stream
                    // opens leaves the downloaded file unchanged.
                    ex.printStackTrace();
                }
            }
        }
    }
}
