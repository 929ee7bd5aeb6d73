package org.zenlavia.mxdstream.streamip.rever;

import org.zenlavia.mxdstream.streamip.StreamIPChannel;
import org.zenlavia.mxdstream.streamip.StreamIPRever;

public abstract class AbStreamIPRever implements StreamIPRever{
	private String MyIP="0.0.0.0";
	private String RemoteIP="0.0.0.0";
	private String RemoteDeviceCode="0.0.0.0";
	private byte RemoteDeviceType=0;
	private StreamIPChannel channel=null;
	
	
	public AbStreamIPRever(String MyIP) {
		this.MyIP=MyIP;
	}
	@Override
	public void ChannelChanged(StreamIPChannel stream) {
		this.channel=stream;
	}
	@Override
	public void RevStream(StreamIPChannel stream, String ChannelCode, byte type, String MyChannelCode, String MyMDeviceCode, byte chalun,
			byte[] data) {
		setRemoteIP(MyChannelCode);
		setChannel(stream);
		setRemoteDeviceCode(ChannelCode);
		setRemoteDeviceType(type);
	}
	public void SendMxdStream(byte type,byte[] data)
	{
		if (channel!=null) {
			channel.SendStream(getMyIP(), getRemoteIP(), type, data);
		}
	}
	public void SendMxdStream(String ChannelCode,byte type,byte[] data)
	{
		if (channel!=null) {
			channel.SendStream(getMyIP(), ChannelCode, type, data);
		}
	}
	public StreamIPChannel getChannel() {
		return channel;
	}
	public String getMyIP() {
		return MyIP;
	}
	public String getRemoteDeviceCode() {
		return RemoteDeviceCode;
	}
	public byte getRemoteDeviceType() {
		return RemoteDeviceType;
	}
	public String getRemoteIP() {
		return RemoteIP;
	}
	public void setChannel(StreamIPChannel channel) {
		this.channel = channel;
	}
	public void setRemoteDeviceCode(String remoteDeviceCode) {
		RemoteDeviceCode = remoteDeviceCode;
	}
	public void setRemoteDeviceType(byte remoteDeviceType) {
		RemoteDeviceType = remoteDeviceType;
	}
	public void setRemoteIP(String remoteIP) {
		RemoteIP = remoteIP;
	}
}
