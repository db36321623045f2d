/*
 * Builds a paged image-gallery screen from up to six records, using lazily loading ImageRecord
 * objects rather than Gallery's file cache. actionIndex copies the records, attaches an
 * ImageRecord to each under the key image, lays out the first page, and registers listeners on the
 * scroll view that build later pages and update the counter. The static setLandscapeImage follows
 * the Gallery version and hands the chosen record's file to Gallery.
 */
package com.dalmeria.diamondguide;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeria.studio.data.ImageRecord;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.view.LockingHorizontalScrollView;

public class GalleryActivity extends AppActivity {

	RecordSet mImages = new RecordSet();

	/**
	 * Copies records in order until six are taken, the set ends or a null record is met. At least
	 * one record must be copied, since the first page uses mImages.get(0).
	 */
	public void actionIndex(RecordSet images) {
		for (int i = 0; i < 6 && i < images.size(); i++) {
			Record record = images.get(i);
			if (record != null) {
				mImages.add(record);
			} else {
				break;
			}
		}
		layout = null;
		setContentView(R.layout.gallery_index);
		
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = getWindowManager().getDefaultDisplay().getHeight();

		// Attach a lazily loaded image to each record
		for (Record image : mImages) {
			// Each ImageRecord is sized to the full display and reveals its image view through
			// showView once the image loads.
			image.put("image", new ImageRecord(this, image.get("file"), displayWidth, displayHeight,
					false, ImageRecord.MODE_NORMAL, preloader).setListener(new ImageRecord.Listener() {
				@Override
				public Drawable onImageLoad(ImageView imageView, Drawable drawable) {
					showView(imageView);
					return drawable;
				}
			}));

		}

		final LockingHorizontalScrollView galleryView = 
		(LockingHorizontalScrollView) context.findViewById(R.id.gallery_view);
		
		// Counts the pages after the first, so six records give 5.
		galleryView.sizeOfscrolls = mImages.size()-1;
		galleryView.afterPrescrolls = 1;

		View view = View.inflate(this, R.layout.gallery_item, null);
		applyRecordOnLayout(mImages.get(0), view);
		galleryView.setViewAt(0, view);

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
				View view = null;
				if (galleryView.sizeOfscrolls > 0) {
					view = View.inflate(context, R.layout.gallery_item, null);
					// The placeholder page is bound to a record that holds only the preloader
					// image.
					applyRecordOnLayout(new Record("image", preloader), view);
				}
				return view;
			}

			@Override
			public View setNewView(Integer nextPage, Integer move) {
				View view = null;
				// Returns null when nextPage is past the copied records.
				if (mImages.size() > nextPage) {
					view = View.inflate(context, R.layout.gallery_item, null);
					applyRecordOnLayout(mImages.get(nextPage), view);
				}
				return view;
			}
		});
	}

	/**
	 * The counter is one-based, so page 2 of 6 records shows 3/6.
	 */
	protected void setPage(Integer page) {
		TextView countOf = (TextView) context.findViewById(R.id.count_of);
		if (countOf != null) {
			countOf.setText((page + 1) + "/" + mImages.size());
		}
	}
	
	/**
	 * Same steps as Gallery.setLandscapeImage, except that the chosen record is not logged.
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
					new Gallery(context, imageRes, image.get("file"));
				}
			}
		}

		new Task().execute(images);
	}

}
