/*
 * Empty marker interface; it declares no methods to implement.
 */
package org.synebex.advert;

public interface JsonSerializableMarker
{

    /**
     * 这只是一个标记接口。
     */
}
