/*
 * Callbacks from the SDK to the game for permission, first-agreement, login and logout outcomes
 * and for exiting. Pgmp2Sdk keeps the instance given to initGame and returns it from
 * getCurListener.
 */
package com.gardetor.pgmp2sdk.Interface;

/**
 * SDK -> 게임 이벤트 콜백.
 */
public interface Pgmp2EventListener {
	public void exitGame();

	public void Pgmp2UnityMAppPermissionAllGrantsClientGameListener();

	public void Pgmp2UnityNoAgreeNoLoginCloseListener(String resultCode);

	public void Pgmp2UnityAllFirstAgreeNoLoginCloseListener();

	public void Pgmp2UnityCheckActivityCloseListener();

	public void Pgmp2UnityLoginListener(String resultCode, String guid, String idsort, String is_guest, String email);

	public void Pgmp2UnityMAppPermissionAllGrantsGameStartListener();

	public void Pgmp2UnityMAppPermissionActivityCloseListener();

	public void Pgmp2UnityNoLoginCloseListener(String resultCode);

	public void Pgmp2UnityLogoutListener(String resultCode);
}
