/*
 * Builds Supplier objects of two kinds: one that always hands back a fixed instance, and wrappers
 * that call a delegate once and then return the cached result. memoize picks the serializable
 * wrapper when the delegate is Serializable. Both wrappers use double-checked locking on a
 * volatile initialized flag. They write the value before setting the flag, so a thread that sees
 * the flag set also sees the value.
 */
package base;

import j$.util.Objects;

import java.io.Serializable;

public abstract class Suppliers

{
	public static Supplier memoize(Supplier supplier) {
		// An already memoizing supplier is returned as is rather than wrapped in a second caching
		// layer.
		if ((supplier instanceof MemoizingSupplier) || (supplier instanceof SerializableMemoizingSupplier)) {
			return supplier;
		}
		return (supplier instanceof Serializable) ? new SerializableMemoizingSupplier(supplier) : new MemoizingSupplier(supplier);
	}

	public static Supplier ofInstance(Object instance) {
		return new SupplierOfInstance(instance);
	}

	private static class SupplierOfInstance implements Supplier, Serializable {
		final Object instance;

		SupplierOfInstance(Object instance) {
			this.instance = instance;
		}

		@Override
		public Object get() {
			return instance;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof SupplierOfInstance) {
				SupplierOfInstance that = (SupplierOfInstance) obj;
				return ObjectHelper.equal(instance, that.instance);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return ObjectHelper.hash(instance);
		}

		@Override
		public String toString() {
			String text = String.valueOf(instance);
			// 22 is the 21 characters of Suppliers.ofInstance( plus the closing parenthesis.
			StringBuilder builder = new StringBuilder(22 + text.length());
			builder.append("Suppliers.ofInstance(");
			builder.append(text);
			builder.append(")");
			return builder.toString();
		}
	}

	static class MemoizingSupplier implements Supplier {
		/**
		 * Set to null after the first successful get; toString uses that null to tell a cached
		 * value from one not yet computed.
		 */
		volatile Supplier delegate;
		volatile boolean initialized;
		Object value;

		MemoizingSupplier(Supplier delegate) {
			this.delegate = (Supplier) Preconditions.checkNotNull(delegate);
		}

		@Override
		public Object get() {
			if (!initialized) {
				synchronized (this) {
					if (!initialized) {
						// If the delegate throws, initialized stays false and the next call tries
						// again.
						Object value = Objects.requireNonNull(delegate).get();
						this.value = value;
						initialized = true;
						// Drops the delegate once its result is cached, so it is neither called
						// nor referenced again.
						delegate = null;
						return value;
					}
				}
			}
			return Casts.uncheckedCast(value);
		}

		@Override
		public String toString() {
			Object description = delegate;
			if (description == null) {
				String returned = String.valueOf(value);
				// 25 is the 24 characters of the supplier-that-returned prefix plus the closing
				// angle bracket; the 19 below is Suppliers.memoize( plus its parenthesis.
				StringBuilder builder = new StringBuilder(25 + returned.length());
				builder.append("<supplier that returned ");
				builder.append(returned);
				builder.append(">");
				description = builder.toString();
			}
			String text = String.valueOf(description);
			StringBuilder result = new StringBuilder(19 + text.length());
			result.append("Suppliers.memoize(");
			result.append(text);
			result.append(")");
			return result.toString();
		}
	}

	static class SerializableMemoizingSupplier implements Supplier, Serializable {
		final Supplier delegate;
		/**
		 * Transient, so a deserialized copy starts uninitialized and calls its kept delegate again
		 * on its first get.
		 */
		transient volatile boolean initialized;
		transient Object value;

		SerializableMemoizingSupplier(Supplier supplier) {
			delegate = (Supplier) Preconditions.checkNotNull(supplier);
		}

		@Override
		public Object get() {
			if (!initialized) {
				synchronized (this) {
					if (!initialized) {
						Object value = this.delegate.get();
						this.value = value;
						initialized = true;
						return value;
					}
				}
			}
			return Casts.uncheckedCast(value);
		}

		@Override
		public String toString() {
			Object description;
			if (initialized) {
				String returned = String.valueOf(value);
				StringBuilder builder = new StringBuilder(25 + returned.length());
				builder.append("<supplier that returned ");
				builder.append(returned);
				builder.append(">");
				description = builder.toString();
			} else {
				description = delegate;
			}
			String text = String.valueOf(description);
			StringBuilder result = new StringBuilder(19 + text.length());
			result.append("Suppliers.memoize(");
			result.append(text);
			result.append(")");
			return result.toString();
		}
	}
}
