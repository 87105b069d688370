/*
 * Builds a text form of an object as ClassName{value, value, ...}. of starts a Builder named after
 * the object's simple class name, and add appends values to a linked list. toString walks that
 * list, joins the values with commas and prints arrays by their contents.
 */
package base;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public abstract class StringHelper {
	public static Builder of(Object object) {
		return new Builder(object.getClass().getSimpleName());
	}

	public static final class Builder {
		private final String className;
		/**
		 * head is an empty sentinel, so appending needs no null check and printing starts at
		 * head.next.
		 */
		private final Entry head = new Entry();
		private Entry tail = head;
		private boolean omitNullValues = false;
		private boolean omitEmptyValues = false;

		private Builder(String className) {
			this.className = (String) Preconditions.checkNotNull(className);
		}

		private Entry newEntry() {
			Entry entry = new Entry();
			tail.next = entry;
			tail = entry;
			return entry;
		}

		private Builder addValue(Object value) {
			newEntry().value = value;
			return this;
		}

		/**
		 * Called only with non-null values; anything that is not text, a collection, a map, an
		 * Optional or an array counts as non-empty.
		 */
		private static boolean isEmpty(Object value) {
			if (value instanceof CharSequence) {
				return ((CharSequence) value).length() == 0;
			}
			if (value instanceof Collection) {
				return ((Collection) value).isEmpty();
			}
			if (value instanceof Map) {
				return ((Map) value).isEmpty();
			}
			if (value instanceof Optional) {
				return !((Optional) value).isPresent();
			}
			if (!value.getClass().isArray()) {
				return false;
			}
			return Array.getLength(value) == 0;
		}

		public Builder add(Object value) {
			return addValue(value);
		}

		@Override
		public String toString() {
			boolean omitNullValuesSnapshot = this.omitNullValues;
			boolean omitEmptyValuesSnapshot = this.omitEmptyValues;
			StringBuilder helper = new StringBuilder(32).append(className).append('{');
			Entry entry = head.next;
			String separator = "";
			while (entry != null) {
				Object value = entry.value;
				// Nulls are left out only when omitting nulls, empty values only when omitting empty ones.
				if (value == null ? !omitNullValuesSnapshot : !omitEmptyValuesSnapshot || !isEmpty(value)) {
					helper.append(separator);
					String name = entry.name;
					// Entries from add carry no name, so they print as the bare value.
					if (name != null) {
						helper.append(name).append('=');
					}
					if (value != null && value.getClass().isArray()) {
						// Wrapping the array lets deepToString handle primitive and nested arrays
						// alike; the outer brackets it adds are cut off, so int[]{1, 2} gives [[1,
						// 2]] and then [1, 2].
						String arrayString = Arrays.deepToString(new Object[]{value});
						helper.append(arrayString, 1, arrayString.length() - 1);
					} else {
						helper.append(value);
					}
					separator = ", ";
				}
				entry = entry.next;
			}
			return helper.append('}').toString();
		}

		private static class Entry {
			String name;
			Object value;
			Entry next;
		}
	}
}
