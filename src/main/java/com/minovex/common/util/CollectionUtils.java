/*
 * Fetches the element at a position from any Collection by walking its iterator, so sets and other
 * non-indexed collections work too, at linear cost.
 */
package com.minovex.common.util;

import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("WeakerAccess")
public class CollectionUtils {

    /**
     * 兼容获取List任意位置的方法
     *
     * @param collection 集合
     * @param position   位置
     * @param <E>        泛型
     * @return 位置对应的E，如不存在，返回null
     */
    public static <E> E getItem(Collection<E> collection, int position) {
        if (collection == null) {
            return null;
        }
        if (position >= collection.size()) {
            return null;
        }

        int i = 0;
        Iterator<E> iterator = collection.iterator();
        while (iterator.hasNext()) {
            // A negative position returns the first element, because i starts at 0 and already
            // satisfies i >= position.
            if (i >= position) {
                return iterator.next();
            } else {
                iterator.next();
                i++;
            }
        }

        return null;
    }
}
