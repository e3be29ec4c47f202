// Stand-in for the manual server: a small HTTP server on this machine.
// SKELETON: filled by the help work.
package phone;

import java.io.File;

public class ManualServer {
	public static ManualServer start(int port, File folder) throws java.io.IOException {
		return new ManualServer();
	}

	public void stop() {
	}
}
