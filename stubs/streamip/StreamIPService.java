// Stand-in for the external stream/IP messaging service (org.zenlavia.mxdstream.streamip.RegStreamIP) that
// RegStreamIPAgent forwards to: each registered receiver gets a channel; what is sent on it is kept (sent()), and
// deliver() hands a packet from a remote device to the receivers.
package streamip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.zenlavia.mxdstream.streamip.RegStreamIP;
import org.zenlavia.mxdstream.streamip.StreamIPChannel;
import org.zenlavia.mxdstream.streamip.StreamIPRever;

public class StreamIPService implements RegStreamIP {
	private final Map<String, StreamIPRever> revers = new LinkedHashMap<>();
	private final List<String> sent = new ArrayList<>();
	private final StreamIPChannel channel = new StreamIPChannel() {
		@Override
		public boolean isConnect() {
			return true;
		}

		@Override
		public void SendStream(String MyChannelcode, String ChannelCode, byte type, byte[] data) {
			synchronized (sent) {
				sent.add(ChannelCode + ":" + new String(data));
			}
		}

		@Override
		public void unregisterMXDStreamCallbacks(StreamIPRever rever) {
			StreamIPService.this.unregisterMXDStreamCallbacks(rever);
		}
	};

	@Override
	public int registerMXDStreamCallbacks(long product, String MyDeviceCode) {
		return MyDeviceCode == null ? -1 : 0;
	}

	@Override
	public int registerMXDStreamCallbacks(BundleContext context, String product, StreamIPRever rever) {
		synchronized (this) {
			revers.put(product, rever);
		}
		rever.ChannelChanged(channel);
		return 0;
	}

	@Override
	public synchronized void unregisterMXDStreamCallbacks(BundleContext context, String product) {
		revers.remove(product);
	}

	@Override
	public synchronized void unregisterMXDStreamCallbacks(StreamIPRever rever) {
		revers.values().remove(rever);
	}

	/** a packet from a remote device (its channel and device code) reaches every registered receiver */
	public void deliver(String fromChannel, String fromDevice, byte[] data) {
		List<StreamIPRever> to;
		synchronized (this) {
			to = new ArrayList<>(revers.values());
		}
		for (StreamIPRever r : to)
			r.RevStream(channel, fromDevice, (byte) 0, fromChannel, fromDevice, (byte) 0, data);
	}

	public List<String> sent() {
		synchronized (sent) {
			return new ArrayList<>(sent);
		}
	}
}
