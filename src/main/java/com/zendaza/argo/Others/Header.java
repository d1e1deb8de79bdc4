/*
 * Name and value pair. The gift API callbacks receive arrays of it.
 */
package com.zendaza.argo.Others;

public interface Header {
    String getName();

    String getValue();
}
