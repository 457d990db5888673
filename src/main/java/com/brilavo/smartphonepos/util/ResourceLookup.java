package com.brilavo.smartphonepos.util;

/**
 * A resource id by its name, read from a class of id constants (R.string, DrawableResources, ...).
 */
public class ResourceLookup {

    /** The value of the named static int field of the class; 0 when it has none. */
    public static int getResourceId(Class<?> ids, String name) {
        try {
            return ids.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.logException("no resource " + name + " in " + ids.getName(), e);
            return 0;
        }
    }
}
