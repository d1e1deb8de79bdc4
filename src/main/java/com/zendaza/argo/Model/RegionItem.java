/*
 * Mutable holder built empty by the no-argument constructor and filled through three setters, each
 * replacing one field. With no getters, its field names are the shape its serialized form exposes.
 */
package com.zendaza.argo.Model;

/**
 * A region filter entry. The list is stored as JSON in the "FilterInfo" preference, so the field
 * names (regionId, regionName, filterId) are the keys PreviewFragment reads back.
 */
public class RegionItem {
    private String regionId;
    private String regionName;
    private String filterId;

    public RegionItem() {
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }
}
