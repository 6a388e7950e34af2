/*
 * Checks SubHttpURLObj's plain HTTP helpers against the test server: a page, a PNG, a 404 path and
 * a closed port.
 */
package com.syvonia.androidLibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brarirex.hqg.GameTestBase;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SubHttpURLObjTest extends GameTestBase {

	@Test
	public void connectReadPostAndImage() throws Exception {
		SubHttpURLObj http = new SubHttpURLObj();
		String page = serve("/page", 200, "line one\nline two".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 3 PNG is encoded here; the decoded bitmap keeps its width of 4.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String image = serve("/image.png", 200, png.toByteArray());

		assertTrue(http.isConnected(page, 3000));
		// read drops the line breaks, so "line one\nline two" comes back as "line oneline two".
		// The POST returns the same body.
		assertEquals("line oneline two", http.read(page, 3000, "hqg"));
		assertEquals("line oneline two", http.sendPostBody(page, 3000, "hqg", "{\"a\":1}"));
		Bitmap bitmap = http.getBitmap(image, 3000);
		assertNotNull(bitmap);
		assertEquals(4, bitmap.getWidth());
	}

	@Test
	public void failuresOfTheOtherSide() throws Exception {
		SubHttpURLObj http = new SubHttpURLObj();
		String missing = serve("/missing", 404, new byte[0]);

		// A 404 on POST returns the string "-3", while read on the closed port returns null.
		assertEquals("-3", http.sendPostBody(missing, 3000, null, "{}"));
		assertFalse(http.isConnected(missing, 3000));
		assertNull(http.read("http://127.0.0.1:1/none", 3000, null));
	}
}
