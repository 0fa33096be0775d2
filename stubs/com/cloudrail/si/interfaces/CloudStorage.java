// Stand-in for CloudRail's CloudStorage interface (com.cloudrail.si, the cloud-storage SDK; not served here),
// with the members the app calls.
package com.cloudrail.si.interfaces;

import com.cloudrail.si.exceptions.ParseException;
import com.cloudrail.si.types.SpaceAllocation;

import java.io.InputStream;

public interface CloudStorage {

    /** Stores size bytes of stream at path ("/folder/name"). */
    void upload(String path, InputStream stream, long size, boolean overwrite);

    SpaceAllocation getAllocation();

    /** The signed-in user's login; signs in first when nobody is. */
    String getUserLogin();

    void logout();

    /** The sign-in as a string, for loadAsString later. */
    String saveAsString();

    void loadAsString(String saved) throws ParseException;
}
