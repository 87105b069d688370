/*
 * Sign-in service client that takes a callbacks object and can connect.
 */
package signin;

import api.ServiceApi;

import signin.parcel.SignInCallbacks;

public interface AuthClient extends ServiceApi.Client {
	void setCallbacks(SignInCallbacks sc);

	void connect();

}
