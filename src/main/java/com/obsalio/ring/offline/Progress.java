/*
 * Mutable per-package record: source url, display name, cache key, storage location, and completed
 * versus total counts.
 */
package com.obsalio.ring.offline;

public class Progress {
    public int complete;
    public int total;
    public String url;
    public String name;
    public String key;
    public String fileName;
    public String filePath;
    public int index;
}
