/*
 * Checks the game's start against the test's PlatformServer: a normal start, a start with the
 * server down, the update screen that copies files from stubs/server/update and reruns initGame,
 * and the image picker's activity results. Each test begins from the statics
 * GameTestBase.resetGame sets, so SDK.INIT_FLAG starts false.
 */
package com.brarirex.hqg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.brarirex.hqg.sdk.SDK;
import com.brarirex.hqg.update.UpdateEngineActivity;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.zenbevio.androidmanager.Pgmp2Plugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends GameTestBase {

	@Test
	public void startInitsTheGameWithTheServer() throws Exception {
		// No waitUntil follows startGame, so these checks rely on the init request to the server
		// finishing within its single idle.
		startGame();

		assertTrue((Boolean) getStatic(SDK.class, "INIT_FLAG"));
		assertEquals(16, Pgmp2Sdk.getInstance().getInitGameVO().getNetkey().length());
		assertEquals("google", Pgmp2Plugin.getInstance().curStoreType);
		assertTrue("LocalService bound", app.m_bound);
		assertFalse(ShadowLog.getLogsForTag("YunvaIM").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("IGAW").stream().anyMatch(l -> l.msg.startsWith("startApplication")));
	}

	@Test
	public void serverDownLeavesTheGameUninitialised() throws Exception {
		// With the server stopped before the start, the init request fails, and login() afterwards
		// starts no screen at all.
		server.stop();
		startGame();

		assertFalse((Boolean) getStatic(SDK.class, "INIT_FLAG"));
		assertNull(Pgmp2Sdk.getInstance().getInitGameVO());
		SDK.login();
		idle();
		assertNull(shadowOf(app).peekNextStartedActivityForResult());
	}

	@Test
	public void updateStepDownloadsANewerVersionThenRerunsInitGame() throws Exception {
		startGame();
		// The update screen starts only after a splash delay, so waitUntil polls for its intent
		// instead of idling once.
		app.initApplication();
		waitUntil("update screen after splash_time", () -> shadowOf(app).peekNextStartedActivityForResult() != null);
		IntentForResult started = nextStarted();
		assertEquals(0, started.requestCode);
		UpdateEngineActivity update = open(UpdateEngineActivity.class, started.intent);
		waitUntil("update finished", update::isFinishing);

		// 99 is the result the test expects from a run that downloaded files; each downloaded file
		// must equal its source under stubs/server/update.
		assertEquals(99, shadowOf(update).getResultCode());
		for(String name : new String[] { "scripts/config.lua", "res/notice.txt" }) {
			assertEquals(new String(Files.readAllBytes(new File("stubs/server/update", name).toPath())),
					new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath())));
		}
		// The engine view is taken before the result goes back, so a different child view
		// afterwards shows that initGame built it again.
		View engineView = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		returnResult(0, update);
		assertTrue("initGame ran again", engineView != ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));

		// the same version again: nothing to do
		UpdateEngineActivity again = open(UpdateEngineActivity.class, new Intent(app, UpdateEngineActivity.class));
		waitUntil("second update finished", again::isFinishing);
		assertEquals(0, shadowOf(again).getResultCode());
	}

	@Test
	public void updateStepWithoutAnswerFinishesWith0() throws Exception {
		startGame();
		// Stopping the server after the start leaves only the update screen's own request
		// unanswered; the screen still finishes with 0 and writes no file.
		server.stop();
		UpdateEngineActivity update = open(UpdateEngineActivity.class, new Intent(app, UpdateEngineActivity.class));
		waitUntil("update finished", update::isFinishing);

		assertEquals(0, shadowOf(update).getResultCode());
		assertFalse(new File(app.getFilesDir(), "res/notice.txt").exists());
	}

	@Test
	public void imagePickerKeepsThePickedImageForItsRequestCodes() throws Exception {
		startGame();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		byte[] image = { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));

		// Of these three results, only request code 15535 with RESULT_OK writes a file; 15534 with
		// RESULT_OK and 15536 canceled leave none, and the written file holds the registered bytes
		// unchanged.
		app.onActivityResult(15534, Activity.RESULT_OK, new Intent().setData(uri));
		app.onActivityResult(15536, Activity.RESULT_CANCELED, new Intent().setData(uri));
		assertFalse(new File(app.getFilesDir(), "image_picker_15534.jpg").exists());
		assertFalse(new File(app.getFilesDir(), "image_picker_15536.jpg").exists());

		app.onActivityResult(15535, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(new String(image), new String(Files.readAllBytes(new File(app.getFilesDir(), "image_picker_15535.jpg").toPath())));
	}
}
