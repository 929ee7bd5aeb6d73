/*
 * Serialization context that only holds its JsonParser.
 */
package org.synebex.advert;

class ParentBoundTypeAdapterFactory implements SerializationContext {
    final JsonParser parent;

    ParentBoundTypeAdapterFactory(JsonParser parent) {
      this.parent = parent;
    }
}
