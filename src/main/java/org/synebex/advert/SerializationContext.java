package org.synebex.advert;

interface SerializationContext {
}
