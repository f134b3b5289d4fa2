/*
 * Holds the GetuiService permission name as a string constant.
 */
package com.pelderia;

public final class Manifest {
    public final static class permission {
        public final static String GetuiService = "getui.permission.GetuiService";
    }
}
