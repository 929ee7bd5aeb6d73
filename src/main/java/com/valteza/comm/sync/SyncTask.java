/*
 * Wraps a Callable or Runnable as a future that also reports to an optional StateListener. When
 * run() finishes, FutureTask calls set with the result or setException with the thrown error. The
 * overrides forward these to the listener as complete or handleException. Subclasses hold the
 * listener and implement Control's stop and delete.
 */
package com.valteza.comm.sync;

import com.valteza.comm.sync.imp.synctask.ParamBean;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class SyncTask<T> extends FutureTask<T> implements Control {

	public SyncTask(Callable<T> callable) {
		super(callable);
	}
	
	public SyncTask(Runnable runnable, T result) {
		super(runnable, result);
	}
	
	@Override
	protected void setException(Throwable throwable) {
		// The base call comes first, so the outcome is already stored when the listener is told;
		// the callback runs on the thread that executed the task.
		super.setException(throwable);
		StateListener stateListener = this.getStateListener();
		if(stateListener != null){
			stateListener.handleException(this, throwable);			
		}
	}
	
	@Override
	protected void set(T v) {
		super.set(v);
		StateListener stateListener = this.getStateListener();
		if(stateListener != null){
			stateListener.complete(this);
		}
	}
	
	/**
	 * 获取 状态码监听器
	 * @return
	 */
	protected abstract StateListener getStateListener();

	/**
	 * 设置状态监听器
	 * @param stateListener
	 */
	public abstract void setStateListener(StateListener stateListener);	

	public static interface StateListener{

		public void stateChange(SyncTask<?> task, SyncTask.State state, int code);
		
		public void paramChange(SyncTask<?> task, ParamBean param);
		
		/**
		 * 完成
		 * @param task
		 */
		public void complete(SyncTask<?> task);
		
		/**
		 * 出错
		 * @param task
		 * @param throwable
		 */
		public void handleException(SyncTask<?> task,
				Throwable throwable);		
	}
	
	/**
	 * 任务状态
	 *
	 */
	public enum State {
		// 状态
		INVALID(-1),		//无效
		START(1),			//开始
		PAUSE(2),			//暂停
		STOP(3),			//停止
		ERROR(4);			//错误
		
		/**
		 * Numeric code returned by getValue; for example, PAUSE gives 2 and INVALID gives -1.
		 */
		private final int value;

		private State(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
