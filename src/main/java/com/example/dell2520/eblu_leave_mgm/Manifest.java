/*
 * Holds the C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.example.dell2520.eblu_leave_mgm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.dell2520.eblu_leave_mgm.permission.C2D_MESSAGE";
    }
}
