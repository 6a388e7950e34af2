package com.brarirex.hqg;

import com.brarirex.hqg.sdk.SDK;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.zenbevio.androidmanager.Pgmp2Plugin;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;

/**
 * The start of the game (README): Robolectric launches GameApp/AppActivity with the platform server
 * stand-in up, the scripts register their callbacks and call SDK.init, and the run prints what the
 * start did. Not a test: run it by name (mvn -q test -Dtest=GameRun).
 */
public class GameRun extends GameTestBase {

	@Test
	public void start() throws Exception {
		startGame();
		SDK.init(1);
		idle();

		System.out.println("== game started ==");
		System.out.println("initGame ok      : " + Pgmp2Sdk.getInstance().isClientApiExecute());
		System.out.println("SDK.INIT_FLAG    : " + getStatic(SDK.class, "INIT_FLAG"));
		System.out.println("store type       : " + Pgmp2Plugin.getInstance().curStoreType);
		System.out.println("netkey           : " + Pgmp2Sdk.getInstance().getInitGameVO().getNetkey());
		System.out.println("LocalService     : " + (app.m_bound ? "bound" : "not bound"));
		for(Cocos2dxLuaJavaBridge.Call call : Cocos2dxLuaJavaBridge.CALLS) {
			System.out.println("Lua call         : " + call);
		}
	}
}
