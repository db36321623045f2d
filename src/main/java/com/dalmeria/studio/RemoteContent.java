package com.dalmeria.studio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.XMLNode;
import com.dalmeria.studio.view.FlushedInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;

/** 
 * Functionality for accessing remote content
 * using simple methods like reading contents as text, images as bitmap,
 * and other methods.
 */
public class RemoteContent {
	
	/**
	 * DEBUG is 2, so every "debug > 0" check below is true.
	 */
	private static int debug = Global.DEBUG;		/* debug mode */
	public static final int GET = 0;
	public static final int POST = 1;
	
	/**
	 * tryCounter++ < MAX_TRIES allows three retries, so up to four requests in total.
	 */
	public static final int MAX_TRIES = 3;
	/**
	 * Shared by all readXML calls and threads. Every exit path resets it to 0 so the next
	 * independent call starts fresh.
	 */
	private static int tryCounter = 0;

	/* name of the content type header */
	public static String HEADER_CONTENT_TYPE = "content-type";
	

	/** Fetches information from a url
	 * @param urlString Url to send request to
	 * @return InputStream containing the response
	 * @throws IOException
	 */
	public static InputStream fetch(String urlString) throws IOException {

		/* prepare the request */
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		// The caller must close the stream. The status code is not checked, so error bodies are
		// returned too.
		return response.getEntity().getContent();
	}
	
	/**
	 * Gets a non-image resource from the server
	 * @param String URL of the file
	 * @return byte array containing the file
	 * @throws IOException 
	 */
	public static byte[] readBinary (String url) throws IOException {
		
		url = Global.validURL(url);
		int nextByte;
		ByteArrayBuffer baf = new ByteArrayBuffer(500);
		// Bytes are copied one at a time into a buffer that starts at 500 and grows.
		InputStream is = new BufferedInputStream(new URL(url).openConnection().getInputStream(), 8192);

		/* read the byte array */
		while ((nextByte = is.read()) != -1) {
	        baf.append((byte) nextByte);
	    }
		is.close();
		
		return baf.toByteArray();
	}

	
	/** Reads an image file from an URL and assigns the result to the ImageView
	 * @param DalmeriaActivity activity (for context)
	 * @param ImageView where result is to be loaded
	 * @param String URL from where to fetch the image
	 */
	public static void readImage(DalmeriaActivity activity, final ImageView image, String url) { readImage(activity, image, url, null, null); }
	
	/** Reads an image file from an URL and assigns the result to the ImageView
	 * @param DalmeriaActivity activity (for context)
	 * @param ImageView where result is to be loaded
	 * @param Integer temporary drawable to be used for ImageView
	 * @param String URL from where to fetch the image
	 */
	public static void readImage(DalmeriaActivity activity, final ImageView image, String url, Integer tempDrawableId) { readImage(activity, image, url, tempDrawableId, null); }

	/** Reads an image file from the Internet and assigns the result to the ImageView
	 * @param Context context
	 * @param ImageView where result is to be loaded
	 * @param String URL from where to fetch the image
	 * @param Integer temporary drawable to be used for ImageView (if null, get default launcher image)
	 * @param Animation (not used)
	 */
	public static void readImage(final Context context, final ImageView image, String url, Integer tempDrawableId, Animation animation) {
		final String cleanURL = Global.validURL(url);
		final String imageCacheKey = "RemoteContent_drawable:"+url;
		
		Drawable d = (Drawable) Cache.get(imageCacheKey);
		if (d != null){ image.setImageDrawable(d); return; }
		// Falls back to the app's ic_launcher drawable.
		tempDrawableId = tempDrawableId != null ? tempDrawableId : context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
		image.setImageResource(tempDrawableId);
		// The url stored here lets the handler detect a view that was reused for another url
		// before the download finished.
		image.setContentDescription(url);
		
		
		if (cleanURL != "") {

			// The Handler binds to the calling thread, which needs a Looper. handleMessage runs
			// there, not on the fetch thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					
					/* only apply the result if the view still waits for this url */
					if (url.equals(image.getContentDescription())) {
						Drawable d = (Drawable) message.obj;
						image.setImageDrawable(d);
						Cache.put(imageCacheKey, d);
					}
				}

			};

			Thread fetchThread = new Thread() {
				@Override
				public void run() {
					try {
						InputStream is = fetch(cleanURL);
						if (is != null) {
							// The drawable is fully decoded on the background thread before the
							// stream is closed.
							Message m = handler.obtainMessage(1, Drawable.createFromStream(is, "src"));
							is.close();
							handler.sendMessage(m);
						}
					} catch (IOException e) {
						// On failure the placeholder image stays.
						e.printStackTrace();
					}
				}
			};
			fetchThread.start();

		}

	}
	
	/** Reads an image file from an URL
	 * @param String URL from where to fetch the image
	 * @return Bitmap object holding image data
	 */
	public static Bitmap readImage(String url) throws IOException {
		
		url = Global.validURL(url);
		// Only this overload and readText cleans the url. readDecodedImage and getImageDimensions
		// need a complete url.
		if (debug > 0) { Log.v("RemoteContent", "Reading image as bitmap from: " + url); }
		InputStream is = new URL(url).openStream();
		Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(is));
		is.close();
		return bitmap;
	}
	
	/** Reads an image from the server and decodes it to the size desired 
	 * WARNING: Do not use this on images that need not be scaled down (there 
	 * is an important performance overhead), use instead regular readImage() and
	 * set the size via. XML or Java later */
	public static Bitmap readDecodedImage(String url, int REQUIRED_SIZE) throws MalformedURLException, IOException {
		
		// Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // The first pass reads only the bounds, so the image is downloaded twice.
	    o.inJustDecodeBounds = true;
	    InputStream is = new URL(url).openStream();
	    BitmapFactory.decodeStream(new FlushedInputStream(is),null,o);
	    is.close();
	    
	    // Find the correct scale value. It should be the power of 2.
	    int width_tmp=o.outWidth, height_tmp=o.outHeight;
	    int scale=1;
	    while(true){
	        // Example: 1000x800 with REQUIRED_SIZE 200. 500 and 400 pass, leaving 500x400 and
	        // scale 2. Then 500/2/2 = 125 < 200 stops, so scale is 2.
	        if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE) {
	            break;
	        }
	        width_tmp/=2;
	        height_tmp/=2;
	        scale*=2;
	    }
	    
	    if (debug > 0) { Log.v("RemoteContent", "Reading decoded image as bitmap from: " + url); }
	    
	    
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize=scale;		
	    Log.d("scale", width_tmp+" - "+height_tmp + " / " + scale
	    		+ " , REQUIRED_SIZE = " + REQUIRED_SIZE);					
	    
	    is = new URL(url).openStream();
	    Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(is), null, o2);
	    is.close();
	    return bitmap;
		

	}
	
	/**
	 * Get image dimensions without loading the whole bitmap
	 * @param string URL
	 * @return Array containing width and height in pixels
	 */
	public static Integer[] getImageDimensions(String url) throws MalformedURLException, IOException{
		
		BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    InputStream is = new URL(url).openStream();
	    BitmapFactory.decodeStream(new FlushedInputStream(is),null,o);
	    is.close();
	    // BitmapFactory reports -1 for both when the stream cannot be decoded.
	    return new Integer[] { o.outWidth, o.outHeight };
	    
	}
	
	/** Reads a text file from an URL
	 * @param String URL from where to fetch the content
	 * @return Text data
	 */
	public static String readText(String url) throws MalformedURLException, IOException {
		
		url = Global.validURL(url);
		if ( debug > 0) { Log.v("RemoteContent", "Reading content from: " + url);}
		BufferedReader reader = new BufferedReader( new InputStreamReader (
										new URL(url).openStream()));
		StringBuilder text = new StringBuilder();
		String line;
		// Every line, including the last, gets "\n", so "\r\n" endings come back as "\n".
		while((line = reader.readLine()) != null) { text.append(line + "\n"); }
		reader.close();
		return text.toString();
	}
	
	
	/** Reads data from a url in XML format and builds the PullHandler tree
	 * @param String url where to reach XML file
	 * @return XMLNode tree of the XML file read
	 */
	public static XMLNode readXML(String url) throws IOException, DataFormatException { return readXML(url, null, null, null); }
	
	/* (pull-handler based)*/
	public static XMLNode readXML(String url, String salt, Record data, Context context) throws IOException, DataFormatException {
		
		url = Global.validURL(url);
		
		XMLNode.PullHandler	handler;
		XMLNode 			result = null;
		XMLNode meta;
		URLConnection 		con;
		SharedPreferences prefs;
		String ip;
		String newIP;
		String error;
		InputSource is;

		if (url == null) { tryCounter = 0; return null; } // gracefully abort, just incase

		if ( debug > 0) { Log.v("RemoteContent", "Reading XML from: " + url);}

		try { 

			// A Context is needed for preferences and ANDROID_ID.
			if (context == null)		{ context = Global.context; }

			/* open the connection to the specified url */
			con = new URL(url).openConnection();

			/* start reading data from the URL */
			handler = new XMLNode().new PullHandler();

			/* last ip known to the server */
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			ip = prefs.getString("myIp", "127.0.0.1");

			// A POST body is sent only when salt or data is given. Otherwise the request is a
			// plain GET.
			if (salt != null || data != null) {

				/* add the post data if available or empty */
				Record postData = new Record();

				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				postData.put("device_key", androidId);
				postData.merge(data);

				StringBuilder tokenSource = new StringBuilder("");
				// The token is the md5 of all values in Record iteration order, then salt, then
				// ip, with no separators. Null values and a null salt append "null".
				for (Map.Entry<String, Object> entry : postData.entrySet()) {

					tokenSource.append(
							entry.getValue() != null ?
									entry.getValue().toString() : null );
				}

				tokenSource.append(salt);
				tokenSource.append(ip);
				// The token is added after hashing, so it is not part of its own source.
				postData.put("token", Global.md5(tokenSource.toString()));

				if ( debug > 0) { 
					Log.i("RemoteContent", "Reading XML from: " + url);
				}

				setPostData(con, postData);
			}

			/* download xml and parse */
			is = new InputSource(con.getInputStream());
			result = handler.parse(is.getByteStream());
			
			if ((meta = result.getChild("root/meta")) != null) {

				boolean read = false;

				/* check response for updated IP address */
				if ((newIP = meta.read("ip")) != null) {
					// read is set only when the server reports an ip different from the stored
					// one.
					if (!newIP.equals(ip)){
						read = true;
						prefs.edit().putString("myIp", newIP).commit();
					}
				}

				error = meta.read("error");

				// Retries only when the server sent an error and a new ip. The recursive call
				// rebuilds the token with the updated ip.
				if ( 
						tryCounter++ < MAX_TRIES 		/* if under MAX_TRIES */
						&& error != null /* if error message exists*/
						&& read // AND if ip has been updated
				) {

					/* retry request */
					result = readXML(url, salt, data, context);

				} else {

					/* request finished, reset tryCounter */
					tryCounter = 0;
				}
			
			} else { tryCounter = 0; }

		} catch (IOException ioe) {	
			// The counter is reset before rethrowing so later calls are not limited by this
			// failure.
			tryCounter = 0;
			ioe.printStackTrace();
			throw ioe;
		} catch (DataFormatException dfe) {	
			tryCounter = 0;
			dfe.printStackTrace();
			throw dfe;
		} 

		return result;
	}
	
	private static void setPostData(URLConnection conn, Record data) throws IOException{
		
		// Must precede getOutputStream. For HttpURLConnection this turns the request into a POST.
		conn.setDoOutput(true);

		/* submit the post request */
		OutputStream outputStream = conn.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"), 8096);
		// The body is whatever data.toQuery() returns, written as UTF-8.
		writer.write(data.toQuery());
		writer.flush();
		writer.close();
		outputStream.close();
		
	}

}
