/*
 * Shows a set of image records as a paged horizontal gallery, and can also load a single image
 * into an ImageView, caching downloaded bitmaps as PNG files in the app's private storage. The
 * four-argument constructor stores its inputs and calls display(). For each page, display()
 * inflates a view and fills it from the cache file named after the last URL segment, or else hands
 * it to Async(), which downloads the image, rotates portrait images, saves the file and then
 * reloads it into the view. The scroll view asks for new pages through its end listener and
 * reports page changes, which update the counter text. clear() removes the cached files for the
 * current records, and the static landscape helpers pick a wider-than-tall image off the UI thread
 * and pass its URL to the three-argument constructor.
 */
package com.dalmeria.diamondguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeria.studio.Global;
import com.dalmeria.studio.RemoteContent;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.view.LockingHorizontalScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class Gallery {

	/**
	 * Target image height in pixels. The constructors either derive it from display height / 3 or
	 * take it from the caller, and createView uses it as each page's image height.
	 */
	int REQUIRED_SIZE = 95;

	RecordSet images = new RecordSet();

	/**
	 * With this value readBitmapFromFile looks files up in the app's private files directory; any
	 * other value is used as a directory path.
	 */
	String path = "/diamond";

	/**
	 * Running count used only to number the deletion log tags.
	 */
	private int numberOfDeleted = 0;

	LockingHorizontalScrollView galleryView;

	int layout;

	AppActivity context;

	public Gallery() {

	}

	/**
	 * Loads one image straight into the ImageView with the given id, without caching. The URL is
	 * wrapped in a resize request of displayWidth x (display height / 3); on a 1080x1920 display
	 * that gives size=1080x640. Nothing is loaded when validURL returns null.
	 */
	public Gallery(AppActivity context, int imageResource, String url) {
		// Getting instance of view
		int displayWidth = context.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		REQUIRED_SIZE = context.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight() / 3;
		final ImageView imageView = (ImageView) context.findViewById(imageResource);

		url = Global.validURL(url);
		if (url != null) {
			String urlManicure = "http://manicure.example/?size="
					+ displayWidth + "x" + REQUIRED_SIZE + "&zc=1&src=" + Uri.encode(url);

			// The download runs in doInBackground and the bitmap is set in onPostExecute on the UI
			// thread; a failed read leaves the view unchanged.
			class Task extends AsyncTask<Object, Integer, Bitmap> {

				@Override
				protected Bitmap doInBackground(Object... params) {
					Bitmap bitmap_image = null;
					try {
						System.gc();
						bitmap_image = RemoteContent.readImage((String) params[0]);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return bitmap_image;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}

			new Task().execute(urlManicure);
		}
	}

	/**
	 * Fields are assigned before display() because display() reads context, images, layout and
	 * REQUIRED_SIZE.
	 */
	public Gallery(AppActivity context, RecordSet images, int REQUIRED_SIZE,
			int layout) {

		this.context = context;

		this.images = images;

		this.REQUIRED_SIZE = REQUIRED_SIZE;

		this.layout = layout;

		display();
	}

	/**
	 * Needs at least one record, since the first page is built from images.get(0). sizeOfscrolls
	 * counts the pages after the first, so 5 images give 4.
	 */
	public void display() {

		galleryView = (LockingHorizontalScrollView) context
				.findViewById(R.id.gallery_view);

		galleryView.sizeOfscrolls = images.size() - 1;
		galleryView.afterPrescrolls = 1;

		View view = createView();
		galleryView.setViewAt(0, view);

		// A cache hit shows the image at once; a miss leaves the progress bar visible until
		// Async() finishes.
		String cleanURL = getUrl(images.get(0));
		Bitmap bitmap = null;
		bitmap = readBitmapFromFile(getName(cleanURL));
		if (bitmap != null) {
			setImageBitmap(bitmap, view);
		} else {
			Async(view, getUrl(images.get(0)));
		}

		setPage(0);

		galleryView.setOnChange(new LockingHorizontalScrollView.OnChange() {
			public void onChange(Integer page, Integer move) {
				setPage(page);
			}
		});

		galleryView.setEndListener(new LockingHorizontalScrollView.EndListener() {

			@Override
			public View setPrevPreloader() {
				return null;
			}

			@Override
			public View setNextPreloader() {
				// A single-image gallery gets no next placeholder.
				if (galleryView.sizeOfscrolls > 0) {
					return createView();
				}
				return null;
			}

			@Override
			public View setNewView(Integer nextPage, Integer move) {
				View view = createView();
				Record image = images.get(nextPage);

				String cleanURL = getUrl(image);
				Bitmap bitmap = null;

				bitmap = readBitmapFromFile(getName(cleanURL));
				if (bitmap != null) {
					setImageBitmap(bitmap, view);
				} else {
					Async(view, getUrl(image));
				}
				return view;
			}
		});
	}

	/**
	 * When the layout has an image view with id image, each page view gets full width and a height
	 * of REQUIRED_SIZE.
	 */
	private View createView() {
		View view = View.inflate(context, layout, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		if (imageView != null) {
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, REQUIRED_SIZE));
		}
		return view;
	}

	/**
	 * The counter is one-based: page 0 of 5 records shows 1/5.
	 */
	protected void setPage(Integer page) {
		TextView countOf = (TextView) context.findViewById(R.id.count_of);
		if (countOf != null) {
			countOf.setText((page + 1) + "/" + images.size());
		}
	}

	/**
	 * Returns quietly if the view has no image or progress child, or if the bitmap is null;
	 * otherwise it swaps the progress bar for the image.
	 */
	private void setImageBitmap(Bitmap bitmap, View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
		if (view == null || imageView == null || bar == null || bitmap == null) {
			return;
		}
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
		bar.setVisibility(View.GONE);
	}

	/**
	 * Deletes the cached file of each record that has a usable URL and file name; records with
	 * empty URLs are skipped.
	 */
	public void clear() {
		if (images.size() > 0) {
			String cleanURL;
			for (Record image : images) {
				cleanURL = getUrl(image);
				if (image != null && !cleanURL.equals("")
						&& !getName(cleanURL).equals("")) {
					deleteFileManualy(getName(cleanURL));
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Failures are swallowed; only successful deletions are logged.
	 */
	private void deleteFileManualy(String filename) {
		try {
			Boolean successful = context.getFileStreamPath(filename).delete();
			if (successful) {
				Log.d("deleted" + numberOfDeleted++,
						successful + " : " + filename);
			}
		} catch (Exception e) {

		}
	}

	public String getName(String url) {
		String[] splits = url.split("/");
		return splits[splits.length - 1];
	}

	/**
	 * An empty string stands for a null record or a URL that validURL reduces to empty; callers
	 * check for it.
	 */
	private String getUrl(Record image) {
		if (image != null) {
			String cleanURL = Global.validURL(image.get("file"));
			if (!cleanURL.equals("")) {
				return cleanURL;
			}
			Log.d("cleanURL", "Not valid URL for the image");
		}
		return "";
	}

	/**
	 * Downloads at REQUIRED_SIZE and caches the result to a file, then reloads that file in
	 * onPostExecute. The downloaded bitmap is recycled after saving, so the view shows the
	 * reloaded copy.
	 */
	public void Async(final View view, final String cleanURL) {
		class Task extends AsyncTask<Object, Integer, String> {

			@Override
			protected String doInBackground(Object... params) {
				try {
					System.gc();
					Bitmap bitmap_image = RemoteContent.readDecodedImage(
							((String) params[0]), REQUIRED_SIZE);

					// Portrait images are rotated to landscape
					if (bitmap_image.getWidth() < bitmap_image.getHeight()) {
						Matrix m = new Matrix();
						// Rotating by -90 degrees turns, for example, a 600x800 bitmap into
						// 800x600.
						m.postRotate(-90);
						bitmap_image = Bitmap
								.createBitmap(bitmap_image, 0, 0,
										bitmap_image.getWidth(),
										bitmap_image.getHeight(), m, true);
					}

					// The file name comes from the same getName() the readers use, so display()
					// and onPostExecute find the file.
					saveBitmap(bitmap_image, getName((String) params[0]));

					if (bitmap_image != null) {
						Log.d("bitmap size", bitmap_image.getRowBytes()
								* bitmap_image.getHeight() / 1024 + "Kb");
						bitmap_image.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The URL is passed through so onPostExecute can derive the file name. If the
				// download failed, the read returns null and the view keeps its progress bar.
				return ((String) params[0]);
			}

			@Override
			protected void onPostExecute(String cleanURL) {
				Bitmap bitmap = readBitmapFromFile(getName(cleanURL));
				setImageBitmap(bitmap, view);
			}
		}

		new Task().execute(cleanURL);
	}

	/**
	 * Writes a PNG to a private file, replacing any earlier file with that name. PNG ignores the
	 * quality argument. Errors are printed and swallowed.
	 */
	private void saveBitmap(Bitmap bitmap_image, String name) {
		try {
			OutputStream fout;

			fout = context.openFileOutput(name, Context.MODE_PRIVATE);
			bitmap_image.compress(Bitmap.CompressFormat.PNG, 90, fout);
			fout.flush();
			fout.close();
			bitmap_image.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure, including a missing file, so callers treat null as a cache
	 * miss.
	 */
	public Bitmap readBitmapFromFile(String filename) {
		Bitmap bitmap = null;
		FileInputStream fi;
		File file;
		try {
			if (path.equals("/diamond")) {
				file = context.getFileStreamPath(filename);
			} else {
				file = new File(path, filename);
			}
			fi = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fi);
			if (fi != null)
				fi.close();
		} catch (Exception ex) {
			return null;
		}
		return bitmap;
	}

	/**
	 * Reads dimensions over the network for each record until it finds one whose first dimension
	 * exceeds the second, so it must run off the UI thread. Records whose dimensions fail to load
	 * are skipped; if none qualifies, the first record is returned.
	 */
	public static Record getLandscapeImage(RecordSet images) {
		Record record_out = null;
		for (Record image : images) {
			try {
				String url = Global.validURL(image.get("file"));
				Integer[] dimensions = RemoteContent.getImageDimensions(url);
				if (dimensions[0] > dimensions[1]) {
					record_out = image;
					break;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (record_out == null) {
			record_out = images.get(0);
		}
		return record_out;
	}

	/**
	 * Shows a preloader in the ImageView at a third of the display height, picks a landscape
	 * record in the background, then loads its file through the three-argument constructor.
	 */
	public static void setLandscapeImage(final AppActivity context,
			final int imageRes, RecordSet images) {

		int REQUIRED_SIZE = context.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight() / 3;
		// Getting instance of view
		ImageView imageView = (ImageView) context.findViewById(imageRes);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, REQUIRED_SIZE));
		imageView.setImageResource(R.drawable.img_preloader_big);
		imageView.setAdjustViewBounds(true);

		class Task extends AsyncTask<Object, Integer, Record> {

			@Override
			protected Record doInBackground(Object... params) {
				return Gallery.getLandscapeImage((RecordSet) params[0]);
			}

			@Override
			protected void onPostExecute(Record image) {
				if (image != null) {
					Log.d("Record", image + "");
					new Gallery(context, imageRes, image.get("file"));
				}
			}
		}

		new Task().execute(images);
	}

}
