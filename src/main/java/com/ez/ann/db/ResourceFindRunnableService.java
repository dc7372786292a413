package com.ez.ann.db;

import java.util.Set;

/**
 * A "service" interface in order to be used in an IMFRunnable object (in
 * IMFProjectHandler.executeWithLock)
 */
public interface ResourceFindRunnableService {

    /* see {@link ResourceIdentificator#getPrjResources(Set, EZSourceConnection)}
     */
    public String[][] find(Set<String> RIDs, String prjName);

}
