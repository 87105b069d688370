/*
 * Holds a value that is always there: isPresent returns true, get returns the held reference,
 * equality and hashing follow that reference, and toString prints it inside Optional.of(...).
 */
package base;

final class Present extends Optional {
	private final Object reference;

	Present(Object reference) {
		this.reference = reference;
	}

	@Override
	public boolean isPresent() {
		return true;
	}

	@Override
	public Object get() {
		return reference;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof Present) {
			Present other = (Present) object;
			return reference.equals(other.reference);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 1502476572 + reference.hashCode();
	}

	@Override
	public String toString() {
		String text = String.valueOf(reference);
		// Capacity 13 covers the 12 characters of Optional.of( plus the closing parenthesis.
		StringBuilder helper = new StringBuilder(13 + text.length());
		helper.append("Optional.of(");
		helper.append(text);
		helper.append(")");
		return helper.toString();
	}
}
