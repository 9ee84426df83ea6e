/*
 * Loads one image URL, either for display or as a prefetch into the app cache directory. With
 * useCache set, execute checks the in-memory ImageCache, then the cache file, and otherwise
 * downloads on a worker thread. fetchBitmap saves the result to both caches, and postBitmap hands
 * it to applyBitmap on the main thread, which sets it on the bound ImageView or else calls the
 * listener. With useCache clear, execute only downloads the raw bytes into the cache file when
 * that file is absent, and notifies nobody. Both caches are keyed by the URL's hashCode.
 */
package ads.redirect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageLoader extends SafeRunnable {

    public final String url;

    /**
     * Named by cacheFileFor after the URL hash and extension. It is left null for an empty URL,
     * which execute handles before touching this field.
     */
    public File cacheFile;

    /**
     * Held softly so a bound view can still be collected; once it is cleared, applyBitmap falls
     * back to the listener.
     */
    public SoftReference<ImageView> imageViewRef;

    public AdRequestFactory.Listener callback;

    public boolean useCache;

    @SuppressLint("DefaultLocale")
    public ImageLoader(Context context, String url, boolean useCache) {
        // Null or empty URLs are kept as given so that execute can detect them and complete early.
        this.url = TextUtils.isEmpty(url) ? url : normalizeUrl(url);
        this.useCache = useCache;
        if(!TextUtils.isEmpty(url)) {
            this.cacheFile = cacheFileFor(context);
        }
    }

    public final String normalizeUrl(String url) {
        return url
                .replaceAll(" ", "")
                .replaceFirst("http://", "https://");
    }

    public final File cacheFileFor(Context context) {
        // the extension comes from the last path segment; without a dot it becomes "null"
        String extension = null;
        String name = String.valueOf(Uri.parse(url).getLastPathSegment());
        int dot = name.lastIndexOf(".");
        if (dot >= 0) {
            extension = name.substring(dot + 1);
        }

        return new File(context.getCacheDir(),
                String.format("%d." + extension, url.hashCode()));
    }

    @Override
    public final void execute() {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // Prefetch mode: an existing file is treated as complete and is not fetched again.
        if(!useCache) {
            if(!cacheFile.exists()) {
                AsyncExecutor.postToWorker(this::fetchBitmapToFile);
            } else {
                // 预缓存，有文件就不下
                NetAdManager.getInstance();
            }
            return;
        }

        Bitmap bitmap;

        try {
            // The memory key is the URL hash written in decimal, the same key saveBitmap uses.
            bitmap = ImageCache.instance.get(String.valueOf(url.hashCode()));
        } catch (Exception e) {
            NetAdManager.getInstance();
            bitmap = null;
        }

        if (bitmap == null) {
            try {
                // decodeFile returns null for a missing or unreadable file. An out-of-memory error
                // is caught so that the download path is tried instead.
                bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                NetAdManager.getInstance();
            }
        }

        if (bitmap == null) {
            AsyncExecutor.postToWorker(this::fetchBitmap);
        } else {
            postBitmap(bitmap);
        }
    }

    /**
     * Clearing the listener sends the result to this view; the load then starts through
     * AsyncExecutor.
     */
    public final void bindView(ImageView imageView) {
        callback = null;
        imageViewRef = new SoftReference<>(imageView);
        AsyncExecutor.execute(this);
    }

    private void fetchBitmap() {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            //设置连接超时时间（毫秒）
            connection.setConnectTimeout(8000);
            //设置读取数据超时时间（毫秒）
            connection.setReadTimeout(8000);
            //返回输入流
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                // A body that is not a decodable image yields null. saveBitmap skips it, but
                // postBitmap still delivers it, so a bound view is cleared.
                bitmap = BitmapFactory.decodeStream(in);
                saveBitmap(bitmap);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    NetAdManager.getInstance();
                }

            }
        }

        // the callback runs from applyBitmap when no view is bound
        postBitmap(bitmap);
    }

    /**
     * Copies the response bytes into the cache file unchanged, with a longer 30-second read
     * timeout than display loads use.
     */
    private void fetchBitmapToFile() {
        NetAdManager.getInstance();
        InputStream in = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            //设置连接超时时间（毫秒）
            connection.setConnectTimeout(8000);
            //设置读取数据超时时间（毫秒）
            connection.setReadTimeout(30000);
            //返回输入流
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                OutputStream out;

                try {
                    out = new FileOutputStream(cacheFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Returning here still runs the outer finally, which closes the input stream.
                    return;
                }

                try {
                    try {

                        byte[] buffer = new byte[4096];
                        int read;

                        // Copies in 4 KiB chunks until read returns -1 at the end of the stream.
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }

                        out.flush();

                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Throwable e) {
            NetAdManager.getInstance();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    NetAdManager.getInstance();
                }
            }
        }
    }

    public final void saveBitmap(Bitmap bitmap) {
        FileOutputStream out;

        if (bitmap == null) {
            NetAdManager.getInstance();
            return;
        }

        try {
            // The memory entry is made before the file write, so it exists even if writing fails.
            ImageCache.instance.put(String.valueOf(url.hashCode()), bitmap);
        } catch (Exception e) {
            NetAdManager.getInstance();
        }

        try {
            out = new FileOutputStream(cacheFile);

        } catch (Exception e) {
            return;
        }
        // the stream is closed also when compress or flush throws
        try (out) {
            // PNG is lossless, so the quality value 100 is ignored. The file then holds PNG bytes
            // whatever its extension, and decodeFile reads it by content.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    public final void postBitmap(final Bitmap bitmap) {
        AsyncExecutor.postToMain(() -> applyBitmap(bitmap));
    }

    private void applyBitmap(Bitmap bitmap) {
        if (imageViewRef == null || imageViewRef.get() == null) {
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            // A null bitmap clears the view's image.
            imageViewRef.get().setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onError(Throwable e) {
        // Failures reach the listener the same way a missing view does, through onComplete.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public final void onComplete() {
    }
}
