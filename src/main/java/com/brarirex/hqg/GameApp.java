/*
 * Application subclass whose startup only runs its base class's onCreate.
 */
package com.brarirex.hqg;

import com.igaworks.IgawDefaultApplication;

/**
 * Description: 初始化Application类以及三方SDK初始化
 */
public class GameApp extends IgawDefaultApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
