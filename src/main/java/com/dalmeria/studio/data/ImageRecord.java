/*
 * Loads a remote image into an ImageView, sized from a requested width, height and screen density,
 * and keeps it at three levels: a soft reference to the last drawable shown, a file in the app's
 * cache directory, and the network. showImage uses the first level that holds the image. The file
 * is read on the calling thread, while a network fetch runs in an AsyncTask that also writes the
 * file. applyImage then calls the listener and shows the drawable only if the view still carries
 * this record's URL as its content description, so a view reused for another record ignores late
 * results. Size, mode and background colour shape both the resize URL and the cache file name.
 */
package com.dalmeria.studio.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalmeria.studio.Global;
import com.dalmeria.studio.RemoteContent;
import com.dalmeria.studio.view.FlushedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

/**
 * Image record
 *
 */
public class ImageRecord extends LinkedHashMap<String,Object>{

    private static final long serialVersionUID = 1L;

    // Debug flag
    public final boolean debug	= true;

    // Stored values
    private final Activity mContext;
    /**
     * Result of Global.validURL on the given URL. It is also written into the view's content
     * description to pair asynchronous results with their view.
     */
    private final String mURL;
    /**
     * Requested size in density-independent units, with 0 meaning no size on that axis. These are
     * public and settable, so changing them after construction also changes the resize URL and
     * cache file name computed later.
     */
    public int mWidth;
    public int mHeight;
    /**
     * Multiplier from requested size to pixels: the display density when the constructor's density
     * flag is true, otherwise 1.
     */
    private final float mDensity;
    /**
     * One of the MODE_ constants. It is sent as the zc parameter and folded into the cache file
     * name.
     */
    private final String mMode;
    /**
     * Drawable resource shown while loading, or null for none.
     */
    private final Integer mPreloader;
    private String backgoundColor;

    // Modes
    public static final String URL_MANICURE = "http://resizer.example/";
    /**
     * Standard Manicure resize proportional contain
     */
    public static final String MODE_NONE       = null;
    /**
     * Crop the image into given width and height
     */
    public static final String MODE_CROP       = "1";
    /**
     * Resize the image to fill the area
     */
    public static final String MODE_FILL       = "f";
    /**
     * Resize and crop the image around center
     */
    public static final String MODE_CENTER     = "c";
    /**
     * Crop, normal mode
     */
    public static final String MODE_NORMAL     = "0";
    /**
     * Resize and crop the image, never enlarge it
     */
    public static final String MODE_FILL_CROP  = "fz";
    /**
     * Resize and crop the image around center, never enlarge it
     */
    public static final String MODE_CENTER_CROP= "cz";

    // Animations
    private Animation mAnimation;
    /**
     * Attached to mAnimation just before it starts, which happens only for images that came from
     * the network.
     */
    private Animation.AnimationListener mAnimationListener;

    // Listener
    private Listener mListener;

    // Content
    private SoftReference<Drawable> mDrawableSoftReference = null;

    /**
     * The density argument is unboxed, so it must not be null. Null width or height become 0.
     */
    public ImageRecord(Activity context, String URL, Integer width, Integer height, Boolean density, String mode, Integer preloader) {
        super();

        // Inputs
        mContext	= context;
        mURL		= Global.validURL(URL);
        mMode		= mode;
        mWidth		= (width != null) ? width : 0;
        mHeight		= (height != null) ? height : 0;
        mPreloader 	= preloader;

        // Density
        mDensity	= (density) ? mContext.getResources().getDisplayMetrics().density : 1;
    }

    /**
     * Finds the image for imageView and displays it: synchronously if it is held in memory or on
     * disk, otherwise after a background download.
     */
    public void showImage(final ImageView imageView){

        // Set the image view layout size
        imageView.getLayoutParams().width	= (int)(mWidth * mDensity);
        // With width 100, height 50 and density 2 the view is laid out at 200 by 100 pixels. A
        // size of 0 gives a layout size of 0.
        imageView.getLayoutParams().height	= (int)(mHeight * mDensity);

        // Display the preloader
        if(mPreloader != null)
            imageView.setImageResource(mPreloader);

        // Valid
        if(mURL != ""){

            // Content description to recognize async calls
            imageView.setContentDescription(mURL);

            // If the drawable is loaded already
            if(getDrawable() != null)
                imageView.setImageDrawable(getDrawable());

            else {

                /**********************************************
                 * Get the cache storage and manicure image URL
                 **********************************************/
                try {
                    // Both values are computed before branching so the background task can reuse
                    // them. getCacheStorage returns null when the decoded path would leave the
                    // cache directory.
                    final File cache = getCacheStorage();
                    final String manicureURL = getManicureUrl();

                    // Use the cache if able
                    if ((cache != null) && cache.exists() && !cache.isDirectory()) {
                        Global.debug("Reading image from FileCache\n(" + cache.getAbsolutePath() + ")", Global.VERBOSE);
                        // The disk read happens on the calling thread, and the image is shown
                        // without animation.
                        applyImage(imageView, new BitmapDrawable(mContext.getResources(), readBitmapFromFile(cache)), false);
                    } else {
                        // The fetch and decode run off the main thread; only onPostExecute touches
                        // the view.
                        new AsyncTask<Object, File, Drawable>() {

                            // Fetch the data
                            protected Drawable doInBackground(Object... path) {
                                try {

                                    // New bitmap variable
                                    Bitmap bitmap;

                                    // Check if the file exists in FileCache (it could when loading to the same imageView the new image)
                                    if ((cache != null) && cache.exists() && !cache.isDirectory()) {
                                        Global.debug("Reading image from FileCache\n(" + cache.getAbsolutePath() + ")", Global.VERBOSE);
                                        bitmap = readBitmapFromFile(cache);
                                    } else {
                                        Global.debug("Reading image from Remote\n(" + manicureURL + ")", Global.VERBOSE);
                                        bitmap = RemoteContent.readImage(manicureURL);
                                        if ((cache != null) && (bitmap != null)) {
                                            // The cache path mirrors the URL's host and folders,
                                            // so those directories are created before writing.
                                            cache.getParentFile().mkdirs();
                                            saveBitmap(bitmap, cache.getAbsolutePath());
                                        } else
                                            Global.debug("Cache file could not be determined.", Global.VERBOSE);
                                    }

                                    // A null bitmap yields no drawable, so applyImage neither shows
                                    // nor keeps it and the next call fetches again.
                                    if (bitmap != null)
                                        return new BitmapDrawable(mContext.getResources(), bitmap);

                                } catch (Exception e) {
                                    Global.debug("Image record could not apply bitmap", Global.WARNING);
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            protected void onPostExecute(Drawable bitmap) {
                                // Runs on the main thread with animate set to true, so mAnimation
                                // plays if one has been set.
                                applyImage(imageView, bitmap, true);
                            }
                        }.execute();
                    }
                } catch (Exception e){
                    Global.debug("Image record could not apply the image", Global.WARNING);
                    e.printStackTrace();
                }
            }
        }
    }

    private void applyImage(ImageView imageView, Drawable bitmap, boolean animate){

        // Null drawables are dropped. For the others the listener runs before the
        // content-description check, so it fires even if the view now belongs to another URL,
        // while the drawable is displayed and kept in memory only when the view still carries
        // mURL.
        if(bitmap!=null) {

            // Listener!
            if (mListener != null)
                mListener.onImageLoad(imageView, bitmap);

            // If the image view has the same content description (valid for async calls)
            if (imageView.getContentDescription().equals(mURL)) {

                // Display the bitmap
                imageView.setImageDrawable(putDrawable(bitmap));

                // Start next animation, if available
                if (animate && mAnimation != null) {
                    // The listener is attached to the shared mAnimation each time, so the latest
                    // setAnimationListener value applies.
                    if (mAnimationListener != null)
                        mAnimation.setAnimationListener(mAnimationListener);
                    imageView.startAnimation(mAnimation);
                    mAnimation.setFillAfter(true);
                }
            }
        }
    }

    /********************
     * Local Cache
     ********************/
    private File getCacheStorage(){
        String filePath = mURL.subSequence(mURL.indexOf("://")+3, mURL.length()).toString();

        // A null mode or MODE_NORMAL maps to x, MODE_CROP maps to z, and any other mode is used as
        // is.
        String imageMode = ((mMode == null) || mMode.equals(MODE_NORMAL)) ? "x" : (mMode.equals(MODE_CROP) ? "z" : mMode);
        String fileName = filePath.split("/")[filePath.split("/").length - 1];
        // With width 100, height 50 and no mode, host/a/pic.jpg becomes host/a/100x50_pic.jpg.
        // replace acts on every occurrence of the file name in the path.
        filePath = filePath.replace(fileName, mWidth +""+ imageMode + mHeight +"_"+ fileName);

        // External cache (preferred)
        String cacheDir;
        // The external cache is used when storage is mounted and the directory exists; otherwise
        // the internal cache is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) && (mContext.getExternalCacheDir() != null))
            cacheDir = mContext.getExternalCacheDir().getPath();
        // Internal cache
        else
            cacheDir = mContext.getCacheDir().getPath();

        // Return the constructed file path
        File file = null;
        try {
            // The joined path is URL-decoded, so percent escapes in the URL become plain
            // characters in the file path.
            File candidate = new File(URLDecoder.decode(cacheDir + File.separator + filePath, "UTF-8"));
            String basePath = new File(cacheDir).getCanonicalPath();
            // A path is returned only if its canonical form stays below the cache directory. Any
            // other path, or an IOException, gives null and turns caching off for this image.
            if (candidate.getCanonicalPath().startsWith(basePath + File.separator))
                file = candidate;
        } catch (IOException e) {}
        return file;
    }

    /**
     * With no requested size the original URL is fetched directly. Otherwise the resizer is asked
     * for the scaled size.
     */
    private String getManicureUrl() throws IllegalArgumentException {
        String url;

        // If the size is default (original image size)
        if((mWidth == 0) && (mHeight == 0))
            url = mURL;
        else{
            // Pixel size sent to the resizer. With width 100, height 0 and density 2 the query is
            // size=200x, leaving the zero axis empty.
            int w = (int)(mWidth*mDensity);
            int h = (int)(mHeight*mDensity);

            url	= URL_MANICURE+"?size="+((w != 0) ? w : "")+"x"+((h != 0) ? h : "");
            // Adds the mode as zc, for example &zc=c for MODE_CENTER.
            if(mMode != MODE_NONE)
                url += "&zc="+mMode;
            // The source URL comes after the resize options, followed by the background colour
            // only when that colour is non-empty.
            url += ((getBackgoundColor()!= null) && !getBackgoundColor().equals("")) ? "&src="+mURL+"&bg="+getBackgoundColor() : "&src="+mURL;
        }

        return url;
    }

    /**
     * @param file image file to decode
     */
    public Bitmap readBitmapFromFile(final File file) throws IOException  {

        // Closing in finally releases the file even when decoding throws. A file that cannot be
        // decoded gives a null bitmap.
        final FileInputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(new FlushedInputStream(in));
        } finally {
            in.close();
        }
    }

    /**
     * Save the image to a file
     * @param bitmap
     * @param filename
     */
    private void saveBitmap(Bitmap bitmap, String filename){
        FileOutputStream out = null;
        try{

            Bitmap.CompressFormat bitmapFormat = null;

            // The extension is taken after the last dot of the whole path. jpg, jpeg and gif are
            // written as JPEG at quality 90, and png as PNG.
            String extension = filename.substring(filename.lastIndexOf('.') + 1);
            if( extension.equalsIgnoreCase("jpg") ||
                    extension.equalsIgnoreCase("jpeg") ||
                    extension.equalsIgnoreCase("gif"))
                bitmapFormat = Bitmap.CompressFormat.JPEG;
            else if (extension.equalsIgnoreCase("png"))
                bitmapFormat = Bitmap.CompressFormat.PNG;

            // Any other extension ends the save through the catch below, leaving the image
            // uncached.
            if(bitmapFormat == null)
                throw new IOException("Uknown filetype for file: " + filename);

            out = new FileOutputStream(filename);
            bitmap.compress(bitmapFormat, 90, out);
            out.flush();
            out.close();
            Global.debug("Image saved to: "+filename, Global.VERBOSE);

        }catch (Exception e){
            Global.debug("Error saving image to: "+filename, Global.DEBUG);
            e.printStackTrace();
            // Closes the stream if it was opened before the failure.
            try { if (out != null) out.close(); } catch (IOException ignored) {}
        }
    }

    /********************
     * Drawable soft reference
     ********************/
    // Store or retrieve the drawable
    private Drawable putDrawable(Drawable b){
        // A soft reference lets the system reclaim the drawable under memory pressure. After that,
        // getDrawable returns null and showImage falls back to disk or network.
        mDrawableSoftReference = new SoftReference<Drawable>(b);
        return b;
    }
    private Drawable getDrawable(){
        return (mDrawableSoftReference != null) ? mDrawableSoftReference.get() : null;
    }

    // Background color
    public String getBackgoundColor() {
        return backgoundColor;
    }
    public void setBackgoundColor(String backgoundColor) {
        this.backgoundColor = backgoundColor;
    }

    // Animation
    public void setAnimation(Animation animation){
        mAnimation = animation;
    }
    public void setAnimation(int resource){
        // Loads the animation from a resource through the record's activity.
        setAnimation(AnimationUtils.loadAnimation(mContext, resource));
    }
    // Animation listener
    public void setAnimationListener(Animation.AnimationListener animationListener){
        mAnimationListener = animationListener;
    }

    /**
     * On image load listener
     *
     */
    public static interface Listener{
        /**
         * Call the listener when the image has been loaded to the resource. (Each time when applied)
         * @param imageView
         * @param drawable
         */
        public Drawable onImageLoad(ImageView imageView, Drawable drawable);
    }
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ImageRecord setListener(Listener listener){
        mListener = listener;
        return this;
    }

    /**
     * The width and height setters affect only later calls, since showImage, getCacheStorage and
     * getManicureUrl read the sizes each time.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
