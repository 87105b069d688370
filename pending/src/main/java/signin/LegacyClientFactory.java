/*
 * Service API client builder whose build method produces no client: every call ends by throwing,
 * whatever context, config or listeners are passed.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.ServiceApi;
import api.ServiceClient;

import shared.ClientConfig;

final class LegacyClientFactory extends ServiceApi.ClientBuilder {
	@Override
	public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig common, Object raw, ServiceClient.ConnectionCallbacks callbacks, ServiceClient.ConnectionFailedListener failedCallbacks) {
		// Always fails with a NullPointerException.
		throw null;
	}
}
