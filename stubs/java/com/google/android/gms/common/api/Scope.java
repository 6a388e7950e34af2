/* Stand-in for Google Play services' Scope (com.google.android.gms.common.api): holds a scope URI that GoogleApiClient.Builder.addScope takes (Plus.SCOPE_PLUS_LOGIN, Games.SCOPE_GAMES). */
package com.google.android.gms.common.api;

public final class Scope {
	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
