/*
 * Holds the custom permission string the push service uses for this package.
 */
package com.meldarel.supeibao;

public final class Manifest {
    public static final class permission {
        public static final String supeibao="getui.permission.GetuiService.com.meldarel.supeibao";
    }
}
