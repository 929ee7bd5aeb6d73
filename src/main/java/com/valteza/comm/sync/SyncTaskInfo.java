/*
 * Describes one sync task as an ORMLite table row and as a Parcelable, so it can be stored and
 * passed between Android components. The database key _id is generated on insert. Equality and
 * hashing use the separate id field, so two records with the same id match even when their _id
 * values differ. A task's parameters are held as a class name plus a string, both set by
 * setParamBean.
 */
package com.valteza.comm.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valteza.comm.sync.imp.synctask.ParamBean;

@DatabaseTable(tableName = "SyncTaskInfo")
public class SyncTaskInfo implements Parcelable, Cloneable {

	@DatabaseField(generatedId = true)
	public int _id;
	// 任务Id
	@DatabaseField
	public String id;
	// 任务名称
	@DatabaseField
	public String name;
	// 任务状态
	@DatabaseField
	public int state = 0;
	//任务进度
	@DatabaseField
	public int progress = 0;
	//类名称
	@DatabaseField
	public String className;
	//参数
	@DatabaseField
	public String param;
	//创建时间
	@DatabaseField
	public long createTime;
	//最后更新时间
	@DatabaseField
	public long updateTime;
	
	//设置参数
	public void setParamBean(ParamBean param){
		// Requires a non-null param; the stored string is whatever the bean's own toString
		// produces.
		this.className = param.getClass().getName();
		this.param = param.toString();
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o != null && o instanceof SyncTaskInfo) {
			SyncTaskInfo task = (SyncTaskInfo) o;
			// Two records whose id fields are both null count as equal, which agrees with hashCode
			// returning 0 for a null id.
			if(this.id == null){
				isEqual = task.id == null;
			}
			else{
				isEqual = this.id.equals(task.id);				
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		return this.id == null ? 0 : this.id.hashCode();
	}
	
	@Override
	public Object clone() {
		try{
			// Object.clone makes a shallow field copy that shares the same immutable String
			// objects; the catch is not reached because the class implements Cloneable.
			Object obj = super.clone();
			return obj;
		}
		catch(CloneNotSupportedException e){
			return this;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order, and createFromParcel reads them back in that same
		// order; adding a field means changing both methods at the same position.
		dest.writeInt(this._id);
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.state);
		dest.writeInt(this.progress);
		dest.writeString(this.className);
		dest.writeString(this.param);
		dest.writeLong(this.createTime);
		dest.writeLong(this.updateTime);
	}

	public static final Parcelable.Creator<SyncTaskInfo> CREATOR = new Parcelable.Creator<SyncTaskInfo>() {
		
		@Override
		public SyncTaskInfo createFromParcel(Parcel source) {
			SyncTaskInfo info = new SyncTaskInfo();
			info._id = source.readInt();
			info.id = source.readString();
			info.name = source.readString();
			info.state = source.readInt();
			info.progress = source.readInt();
			info.className = source.readString();
			info.param = source.readString();
			info.createTime = source.readLong();
			info.updateTime = source.readLong();
			return info;
		}

		@Override
		public SyncTaskInfo[] newArray(int size) {
			return new SyncTaskInfo[size];
		}
	};
}
