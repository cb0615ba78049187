/*
 * Immutable record of one observed event, whose field map is copied on construction. Field lookups
 * accept the captured key or its bean-getter form, and integer reads reject fractional numbers.
 */
package io.github.belrinix.proofstone.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One observed event, with its tick, thread and captured fields. */
public record CapturedEvent(
    String className, long tick, String thread, Map<String, Object> fields) {

  public CapturedEvent {
    // Copying into a LinkedHashMap keeps the captured order for error messages and detaches the
    // record from the caller's map. A null map throws.
    fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
  }

  /**
   * {@link #field(String)} checked to an integer: a number that is not an
   * integral value is rejected, so no silent truncation.
   */
  public int getInt(String name) {
    Object value = field(name);
    // For example, 3.0 passes because 3.0 == 3. 3.5 fails because intValue gives 3. A non-Number
    // value, including null, also throws.
    if (value instanceof Number number && number.doubleValue() == number.intValue()) {
      return number.intValue();
    }
    throw new IllegalStateException(className + "." + name + " is not an integer: " + value);
  }

  /**
   * A field of the event by captured name, or by its bean-getter name.
   *
   * @throws IllegalStateException naming the captured fields, on no match
   */
  public Object field(String name) {
    if (fields.containsKey(name)) {
      return fields.get(name);
    }
    // For "amount" this builds "getAmount". Empty names, and names already starting with get, skip
    // the second lookup.
    String getter = !name.isEmpty() && !name.startsWith("get")
        ? "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)
        : null;
    if (getter != null && fields.containsKey(getter)) {
      return fields.get(getter);
    }
    throw new IllegalStateException(
        className + " has no getter \"" + name + "\"; captured: " + fields.keySet());
  }
}
