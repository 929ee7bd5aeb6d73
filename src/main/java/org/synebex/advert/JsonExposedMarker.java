/*
 * Empty marker interface; it declares no methods to implement.
 */
package org.synebex.advert;

public interface JsonExposedMarker
{
	/**
     * 标记接口。
     */
}
