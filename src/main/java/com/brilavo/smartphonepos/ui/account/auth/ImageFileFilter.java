package com.brilavo.smartphonepos.ui.account.auth;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Accepts the file names that end in one of FileImageFragment.IMAGE_SUFFIXES, case ignored.
 */
class ImageFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : FileImageFragment.IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
