package org.zenlavia.mxdstream.streamip;

public interface StreamIPRever {

	void ChannelChanged(StreamIPChannel stream);
	void ChannelStateChanged(StreamIPChannel stream,int chalun);
	void RevStream(StreamIPChannel stream, String ChannelCode, byte type, String MyChannelCode, String MyMDeviceCode, byte chalun, byte[] data);
}
