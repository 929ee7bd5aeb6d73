// Stand-in for the host plugin framework's org.zenlavia.Bundle.installCallback.
package org.zenlavia.Bundle;

import org.osgi.framework.Bundle;

public interface installCallback {
	void callback(int status, Bundle bundle);
}
