/*
 * Base for group nodes built from a database handle alone.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

public abstract class TreeObjects extends SimpleObject {
    public TreeObjects(JmDatabase jmDb) {
        super(jmDb);
    }
}
