package org.synebex.advert;

import java.util.LinkedHashMap;

/**
 * A map that keeps insertion order.
 */
final class LinkedTreeMap<K, V> extends LinkedHashMap<K, V> {
}
