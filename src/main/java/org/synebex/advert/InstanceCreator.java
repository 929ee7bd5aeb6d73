/*
 * Callback that builds a new instance of the requested type.
 */
package org.synebex.advert;

import java.lang.reflect.Type;

public interface InstanceCreator<T>
{
    public T construct(Type type);
}
