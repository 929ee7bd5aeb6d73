package org.zenlavia.mxdstream.streamip;

public interface StreamIPChannel {
	boolean isConnect();
	void SendStream(String MyChannelcode,String ChannelCode,byte type,byte[] data);
	void unregisterMXDStreamCallbacks(StreamIPRever rever);
}
