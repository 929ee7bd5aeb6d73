/*
 * Operations to stop a running task or delete it.
 */
package com.valteza.comm.sync;

public interface Control {

    public void stop();

    public void delete();
}
