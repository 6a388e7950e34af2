/* Stand-in for Google Play services' Api (com.google.android.gms.common.api): a named holder that GoogleApiClient.Builder.addApi takes (Plus.API, Games.API); ApiOptions marks the options passed along with one. */
package com.google.android.gms.common.api;

public final class Api {
	public interface ApiOptions {
	}

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
