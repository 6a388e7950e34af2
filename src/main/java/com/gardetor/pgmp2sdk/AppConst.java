package com.gardetor.pgmp2sdk;

public class AppConst {
	// 개발 모드 여부. Pgmp2Sdk.initGame 의 isDev 로 정해진다.
	static boolean isDev = false;

	public static boolean isDEV() {
		return isDev;
	}
}
