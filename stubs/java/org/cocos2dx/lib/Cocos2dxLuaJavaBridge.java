/* Stand-in for the cocos2d-x Lua bridge (org.cocos2dx.lib), i.e. for the Lua VM: each call is logged (tag cocos2d-x) and kept in CALLS, so a run or test can read and clear what the scripts received. */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	public static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<Call>());

	public static class Call {
		public final int function;
		public final String value;

		public Call(int function, String value) {
			this.function = function;
			this.value = value;
		}

		@Override
		public String toString() {
			return "Call(" + function + ", " + value + ")";
		}
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d("cocos2d-x", "callLuaFunctionWithString " + luaFunctionId + " " + value);
		CALLS.add(new Call(luaFunctionId, value));
		return 0;
	}
}
