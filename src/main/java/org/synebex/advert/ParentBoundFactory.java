/*
 * Deserialization context that only holds its JsonParser.
 */
package org.synebex.advert;

class ParentBoundFactory implements DeserializationContext {
    final JsonParser parent;

    ParentBoundFactory(JsonParser parent) {
      this.parent = parent;
    }
}
