/*
 * Wraps a SimpleCallable as a SyncTask so that stop and delete are forwarded to the callable. The
 * callable reports state and parameter changes back through a listener, naming this wrapper as
 * their source. Until setStateListener has been called, the callable's stateChange and paramChange
 * do nothing.
 */
package com.valteza.comm.sync.imp.synctask;

import com.valteza.comm.sync.Control;
import com.valteza.comm.sync.SyncTask;

import java.util.concurrent.Callable;

public class SimpleSyncTask<T> extends SyncTask<T> {

    SimpleCallable<T> callable;
    StateListener stateListener;

    public SimpleSyncTask(SimpleCallable<T> callable) {
        super(callable);
        this.callable = callable;
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        // Gives the callable both the listener and this wrapper, so each report it sends names
        // this task.
        this.callable.setStateListener(this, stateListener);
        this.stateListener = stateListener;
    }

    @Override
    public void stop() {
        // What stopping and deleting mean is left entirely to the callable's implementation.
        callable.stop();
    }

    @Override
    public void delete() {
        callable.delete();
    }

    @Override
    protected StateListener getStateListener() {
        return stateListener;
    }

    /** Callable&Control*/
    public static abstract class SimpleCallable<T> implements Callable<T>, Control {

        /**
         * Both fields are null until the owning task's setStateListener runs.
         */
        protected StateListener stateListener;
        protected SyncTask<?> syncTask;
        
        /**
         * Private, so only the enclosing SimpleSyncTask can set these fields, which it does from
         * its own setStateListener.
         */
        private void setStateListener(SyncTask<?> syncTask, StateListener stateListener) {
            this.syncTask = syncTask;
            this.stateListener = stateListener;
        }

        /**详细见{@link SyncTask.StateListener#stateChange(SyncTask, com.valteza.comm.sync.SyncTask.State, int)}  */
        public void stateChange(State state, int progress) {
            if(stateListener != null) {
                stateListener.stateChange(syncTask, state, progress);
            }
        }

        /**详细见{@link SyncTask.StateListener#paramChange(SyncTask, ParamBean)}  */
        public void paramChange(ParamBean paramBean) {
            if(stateListener != null) {
                stateListener.paramChange(syncTask, paramBean);
            }
        }
    }
}
