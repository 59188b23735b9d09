/*
 * Lowercase constants, so Jackson's default by-name enum mapping matches lowercase values.
 */
package com.galrivo.android.common.model.map.geojson.jackson;

public enum CrsType {
    name,
    link
}
