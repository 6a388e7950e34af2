/*
 * Exercises ObbFilePlugin's split download. The plugin fetches a list of part URLs from the test
 * server, merges them into one file in the target folder and reports through ObbFileListener. The
 * listener records callback names in events and keeps the MD5 string from the completion callback,
 * so tests wait on events and then inspect the merged file and the continue index. The plugin is a
 * singleton shared by every call, and its per-file index decides whether a later call fetches
 * anything.
 */
package com.gardetor.obbfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.brarirex.hqg.GameTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

public class ObbFileTest extends GameTestBase {
	/**
	 * Both storage permissions, in the order the permission screen is expected to request them.
	 */
	private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Callback names in arrival order. Progress can repeat, so waits look at the last entry to
	 * know a run has ended.
	 */
	private final List<String> events = new ArrayList<String>();
	private String md5 = null;

	private final ObbFileListener listener = new ObbFileListener() {
		public void ObbFileDownloadCompleteListener(String value) {
			md5 = value;
			events.add("complete");
		}

		public void ObbFileDownloadProgressListener(int index) {
			events.add("progress");
		}

		public void ObbFileDownloadFailListener() {
			events.add("fail");
		}

		public void ObbFileDownloadMAppPermissionAllGrantListener() {
			events.add("allGrant");
		}
	};

	@Test
	public void downloadMergesThePartsOnceAndKeepsTheIndex() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		grant(STORAGE);
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		// Eight parts of 3000 bytes come from a fixed seed, 24000 bytes in all. whole keeps their
		// concatenation to compare with the merged file.
		String[] urls = new String[8];
		Random random = new Random(7);
		for(int i = 0; i < urls.length; i++) {
			byte[] part = new byte[3000];
			random.nextBytes(part);
			whole.write(part);
			urls[i] = serve("/obb/part" + i, 200, part);
		}
		File dir = new File(act.getFilesDir(), "obb");
		dir.mkdirs();
		ObbFilePlugin obb = ObbFilePlugin.getInstance();

		obb.obbFileDownload(act, dir.getPath(), "main.obb", urls, listener, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		waitUntil("download", () -> events.contains("complete"));
		assertTrue(events.contains("progress"));
		assertArrayEquals(whole.toByteArray(), Files.readAllBytes(new File(dir, "main.obb").toPath()));
		// The completion value is the lowercase 32-digit hex MD5 of the merged bytes. %032x
		// restores the leading zeros that BigInteger drops.
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(whole.toByteArray()))), md5);
		// A finished download leaves the index at 999999999, not at the part count of 8.
		assertEquals(999999999, obb.obbFileGetPrefContinueIndex("main.obb"));

		// already complete: nothing fetched again
		int requests = fileRequests.get();
		events.clear();
		obb.obbFileDownload(act, dir.getPath(), "main.obb", urls, listener, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		waitUntil("second download", () -> events.contains("complete"));
		// fileRequests counts hits on the test server, so an unchanged count proves the second run
		// fetched no part.
		assertEquals(requests, fileRequests.get());

		// Reset reports success and puts the index back to 0.
		assertTrue(obb.obbFileDownloadReset("main.obb"));
		assertEquals(0, obb.obbFileGetPrefContinueIndex("main.obb"));

		// under 1 KB in all: no progress to show, still merged
		events.clear();
		String small = serve("/obb/small", 200, new byte[100]);
		// Four 100-byte parts merge into 400 bytes.
		obb.obbFileDownload(act, dir.getPath(), "small.obb", new String[] { small, small, small, small }, listener, 0);
		// Waiting for any non-progress event lets a failure end the wait too; the next line then
		// checks that it was the completion.
		waitUntil("small download", () -> !events.isEmpty() && !events.get(events.size() - 1).equals("progress"));
		assertEquals("complete", events.get(events.size() - 1));
		assertEquals(400, new File(dir, "small.obb").length());
	}

	@Test
	public void aPartThatFailsReportsTheFailure() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		grant(STORAGE);
		String part = serve("/obb/part", 200, new byte[2000]);
		String missing = serve("/obb/missing", 404, new byte[0]);

		// The third of four parts answers 404. The run fails without completing, leaves no
		// broken.obb and keeps its index at 0.
		ObbFilePlugin.getInstance().obbFileDownload(act, act.getFilesDir().getPath(), "broken.obb", new String[] { part, part, missing, part }, listener, 0);
		waitUntil("failure", () -> events.contains("fail"));
		assertFalse(events.contains("complete"));
		assertFalse(new File(act.getFilesDir(), "broken.obb").exists());
		assertEquals(0, ObbFilePlugin.getInstance().obbFileGetPrefContinueIndex("broken.obb"));

		// parts downloaded but the target folder is missing: the merge fails
		events.clear();
		ObbFilePlugin.getInstance().obbFileDownload(act, new File(act.getFilesDir(), "missing").getPath(), "main.obb", new String[] { part, part, part, part }, listener, 0);
		waitUntil("merge failure", () -> !events.isEmpty() && !events.get(events.size() - 1).equals("progress"));
		assertEquals("fail", events.get(events.size() - 1));
	}

	@Test
	public void storageNotGrantedAsksFirstBelowApi30() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// API 30 and up never grants these permissions and the download needs none: it starts
		String part = serve("/obb/part", 200, new byte[2000]);
		ObbFilePlugin.getInstance().obbFileDownload(act, act.getFilesDir().getPath(), "recent.obb", new String[] { part, part, part, part }, listener, 0);
		// No permission screen was started, yet the download still completes.
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		waitUntil("download", () -> events.contains("complete"));
		events.clear();
		md5 = null;

		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is static and read by later tests, so it is forced to 29 only around this call
		// and restored in finally. The URL points at port 1, so it would fail if fetched; the lone
		// allGrant below shows no download ran.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
		try {
			ObbFilePlugin.getInstance().obbFileDownload(act, act.getFilesDir().getPath(), "main.obb", new String[] { "http://127.0.0.1:1/p" }, listener, 0);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}

		// The plugin started its check activity for result with code 501. The test builds that
		// activity from the intent, and the dialog's positive button then requests both
		// permissions.
		IntentForResult ask = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(501, ask.requestCode);
		ObbFilePermissionCheckActivity check = Robolectric.buildActivity(ObbFilePermissionCheckActivity.class, ask.intent).setup().get();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(STORAGE, shadowOf(check).getLastRequestedPermission().requestedPermissions);
		grant(STORAGE);
		// Code 88501 with both results 0, which is PERMISSION_GRANTED, reports allGrant and
		// finishes the activity. No download starts, so md5 stays null.
		check.onRequestPermissionsResult(88501, STORAGE, new int[] { 0, 0 });

		assertEquals("[allGrant]", events.toString());
		assertTrue(check.isFinishing());
		assertNull(md5);
	}
}
