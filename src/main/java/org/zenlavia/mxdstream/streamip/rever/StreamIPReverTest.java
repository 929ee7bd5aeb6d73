package org.zenlavia.mxdstream.streamip.rever;

import android.util.Log;

import org.zenlavia.mxdstream.streamip.StreamIPChannel;

public class StreamIPReverTest extends AbStreamIPRever {

	public StreamIPReverTest(String MyIP) {
		super(MyIP);
	}

	@Override
	public void ChannelChanged(StreamIPChannel stream) {
		super.ChannelChanged(stream);
		SendMxdStream(getMyIP(), (byte) 0, "start".getBytes());
	}

	@Override
	public void ChannelStateChanged(StreamIPChannel stream, int chalun) {

	}

	@Override
	public void RevStream(StreamIPChannel stream, String ChannelCode, byte type, String MyChannelCode, String MyMDeviceCode, byte chalun,
			byte[] data) {
		super.RevStream(stream, ChannelCode, type, MyChannelCode, MyMDeviceCode, chalun, data);
		Log.e("rev", new String(data));
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		SendMxdStream((byte) 0, "hello".getBytes());
		SendMxdStream(MyMDeviceCode, (byte) 0, "hello".getBytes());
	}
	
}
