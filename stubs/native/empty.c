/* Stand-in for the native engine libraries (libgame.so, libYvImSdk.so): empty, so that System.loadLibrary succeeds
   on the JVM under Robolectric. The real libraries hold the cocos2d-x engine with the Lua VM and the Yunva IM SDK. */
