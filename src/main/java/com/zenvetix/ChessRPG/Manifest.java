/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.zenvetix.ChessRPG;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenvetix.ChessRPG.permission.C2D_MESSAGE";
    }
}
