package com.beldatix.astrosolutions.utility.constant;

/**
 * Constants shared by the request layer.
 */
public interface IAppConstant {

    interface IAPIQueue {

        /**
         * Where a request's data comes from, and whether its response is written to the JSON cache.
         */
        enum CachePolicy {
            GET_DATA_FROM_CACHE_ONLY,
            GET_DATA_FROM_CACHE_AND_FETCH_URL_DATA_IN_BACKGROUND,
            GET_DATA_FROM_URL_IF_FAIL_GET_DATA_FROM_CACHE,
            GET_DATA_FROM_URL_ONLY,
            NO_CACHING_POLICY
        }
    }
}
