package com.dalmeria.studio.view;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** InputStream whose skip really skips n bytes (unless the stream ends), as BitmapFactory needs on slow streams */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream in) { super(in); }

	@Override
	public long skip(long n) throws IOException {
		long total = 0;
		while (total < n) {
			long skipped = in.skip(n - total);
			// skip may return 0 before the end of the stream; reading one byte tells a stall from
			// the real end.
			if (skipped == 0) {
				/* nothing skipped: read one byte, stop at the end of the stream */
				if (read() < 0) { break; }
				// The byte read counts as one skipped byte.
				skipped = 1;
			}
			total += skipped;
		}
		return total;
	}
}
