package com.obrito.plugin;

/**
 * Factory for the snapshot API request
 */
public abstract class SnapshotRequestFactory{
    /**
     * Generates the fetch snapshot request.
     *
     * @return overview request for load
     */
    public static ApiRequest createFetchSnapshotRequest() {
        ApiRequest request = new ApiRequest("fetch_snapshot");
        // The request is marked to include the profile id.
        request.enableProfileId();
        return request;
    }
}
