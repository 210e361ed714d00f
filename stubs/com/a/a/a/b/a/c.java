// Stand-in for the image loader's memory cache: Universal Image Loader's LRU cache, sized to an eighth of the heap.
package com.a.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class c extends LruMemoryCache {

    public c() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }
}
