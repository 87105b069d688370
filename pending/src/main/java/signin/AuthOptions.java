/*
 * Sign-in options passed to the service API. Every instance carries the same default field values,
 * so DEFAULT and any other instance compare equal and share a hash code.
 */
package signin;

import api.ServiceApi;

import shared.ObjectUtils;

public final class AuthOptions implements ServiceApi.Options {
	public static final AuthOptions DEFAULT;

	static {
		DEFAULT = new AuthOptions(false, false, null, false, null, null, false, null, null, null);
	}

	private final boolean allowSilent;
	private final String accountName;
	private final boolean emailRequested;
	private final boolean profileRequested;
	private final String hostedDomain;
	private final String serverClientId;
	private final Long minTimestamp;
	private final Long maxTimestamp;
	private final boolean forceCodeForRefreshToken;

	// All arguments are ignored; every instance holds the default values.
	AuthOptions(boolean silent, boolean forceCode, String account, boolean email, String domain, String clientId, boolean profile, Long minTime, Long maxTime, AccessMarker marker) {
		allowSilent = false;
		forceCodeForRefreshToken = false;
		accountName = null;
		emailRequested = false;
		profileRequested = false;
		hostedDomain = null;
		serverClientId = null;
		minTimestamp = null;
		maxTimestamp = null;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if ((!(obj instanceof AuthOptions))) {
			return false;
		}
		AuthOptions o = (AuthOptions) obj;
		// Compares the account name, hosted domain, server client id and both timestamps and
		// leaves the boolean flags out. Those flags are false in every instance, so this stays
		// consistent with hashCode, which includes them.
		return (ObjectUtils.equal(minTimestamp, o.minTimestamp) && ((ObjectUtils.equal(maxTimestamp, o.maxTimestamp) && (ObjectUtils.equal(serverClientId, o.serverClientId) && (ObjectUtils.equal(hostedDomain, o.hostedDomain) && (ObjectUtils.equal(accountName, o.accountName)))))));
	}

	@Override
	public final int hashCode() {
		// Hashes all nine fields in a fixed order; changing the order changes the hash values.
		return ObjectUtils.hash(allowSilent, forceCodeForRefreshToken, accountName, emailRequested, profileRequested, hostedDomain, serverClientId, minTimestamp, maxTimestamp);
	}

}
