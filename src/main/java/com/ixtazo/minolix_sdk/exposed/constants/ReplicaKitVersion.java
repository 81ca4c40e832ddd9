package com.ixtazo.minolix_sdk.exposed.constants;

/**
 * Build-time version constants for the kit; static only, no instances.
 */
public final class ReplicaKitVersion {

    private ReplicaKitVersion() {
        //no instance
    }

    //DO NOT TOUCH BELOW


    /**
     * Version name of the Replica Reader Kit, in the form <i>MAJOR.MINOR.PATCH</i>.
     */
    public static final String REPLICA_KIT_VERSION_NAME = "4.5.0";
    /**
     * Version number of the Replica Reader Kit.
     */
    public static final int REPLICA_KIT_VERSION_NUMBER = 52;
}
