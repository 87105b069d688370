/*
 * Builds the sign-in client for the service API as an AuthClientImpl made from the given context,
 * looper, config and listeners.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.ServiceApi;
import api.ServiceClient;

import client.AuthClientImpl;

import shared.ClientConfig;

final class AuthClientFactory extends ServiceApi.ClientBuilder {
	@Override
	public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig common, Object raw, ServiceClient.ConnectionCallbacks callbacks, ServiceClient.ConnectionFailedListener failedCallbacks) {
		AuthOptions opts = (AuthOptions) raw;
		// raw is only cast, which throws if it is not AuthOptions; the options passed on come from
		// extractOptions on the shared config.
		return new AuthClientImpl(context, looper, true, common, AuthClientImpl.extractOptions(common), callbacks, failedCallbacks);
	}
}
