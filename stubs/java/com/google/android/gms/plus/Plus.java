/* Stand-in for Google Plus (com.google.android.gms.plus): API, PlusOptions and SCOPE_PLUS_LOGIN for the client builder; PeopleApi and AccountApi answer from the account the client is connected with (null when not connected). Every call is logged (tag GMS). */
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Supplies builder markers and reads the person and account name from the client's connected
 * account, null when not connected.
 */
public final class Plus {
	private static final String TAG = "GMS";

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	private Plus() {
	}

	public static final class PlusOptions implements Api.ApiOptions {
		private PlusOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}

		@Override
		public String toString() {
			return "PlusOptions";
		}
	}

	public static final class PeopleApi {
		private PeopleApi() {
		}

		public static Person getCurrentPerson(GoogleApiClient client) {
			GoogleApiClient.Account account = client == null ? null : client.getConnectedAccount();
			Person person = account == null ? null : new Person(account.id, account.displayName);
			Log.d(TAG, "Plus.PeopleApi.getCurrentPerson " + client + " -> " + person);
			return person;
		}
	}

	public static final class AccountApi {
		private AccountApi() {
		}

		public static String getAccountName(GoogleApiClient client) {
			GoogleApiClient.Account account = client == null ? null : client.getConnectedAccount();
			String name = account == null ? null : account.email;
			Log.d(TAG, "Plus.AccountApi.getAccountName " + client + " -> " + name);
			return name;
		}

		/**
		 * Only logs here, whereas Play services clears the client's default account.
		 */
		public static void clearDefaultAccount(GoogleApiClient client) {
			Log.d(TAG, "Plus.AccountApi.clearDefaultAccount " + client);
		}
	}
}
