package org.synebex.advert;

interface DeserializationContext {
}
