/*
 * A FileFilter that rejects any file whose name starts with the stored prefix; an empty prefix
 * rejects every file.
 */
package com.brilavo.smartphonepos;

import java.io.File;
import java.io.FileFilter;

class PrefixExclusionFilter implements FileFilter {
    final String prefix;

    PrefixExclusionFilter(String s) {
        prefix = s;
    }

    @Override
    public boolean accept(File file) {
        return !file.getName().startsWith(prefix);
    }
}
