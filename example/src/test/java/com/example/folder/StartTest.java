/*
 * Runs console lines in order: an unknown service prints an error and the next line still runs,
 * while quit stops the rest, so the package list appears only once.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ArtTestSupport {

	@Test
	void consoleDispatchesTypedCallsAndGoesOnAfterAnError() throws Exception {
		String out = console("no.such:service a=b", "wm.server.packages:packageList", "quit", "wm.server.packages:packageList");
		assertTrue(out.startsWith("error: com.wm.app.b2b.server.ServiceException: no service named no.such:service"), out);
		assertTrue(out.contains("name = WmART"), out);
		assertTrue(out.indexOf("name = WmART") == out.lastIndexOf("name = WmART"), "quit ends the console: " + out);
	}
}
