package com.valvivel.model;

import org.litepal.crud.DataSupport;

/**
 * The database version the local caches were last wiped for.
 */
public class LastVersion extends DataSupport {
    private int lastVersion;

    public LastVersion() {
    }

    public LastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }

    public int getLastVersion() {
        return lastVersion;
    }
}
