/*
 * Tests the applet's polling against an in-process HTTP server on a free loopback port. The server
 * records the first request URI and its time, and answers with a body and status that each test
 * can change. Before every test, the CodeBase, SessionID and PageID system properties point the
 * applet at this server. The flag tests call m_Poll.poll() directly, while the main test waits for
 * the applet's own timer.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.awt.Frame;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EsfWebUpdateAppletTest {
  private HttpServer server;
  private String     reply;
  private int        status;
  private String     request;
  private long       requestTime;

  @Before
  public void startServer() throws IOException {
    reply  = "12.5\n3\n1\n";
    status = 200;
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws IOException {
        // Locking the test instance lets the waiting test thread see request and wake up; only the
        // first request is kept, so later timer polls cannot move requestTime.
        synchronized (EsfWebUpdateAppletTest.this) {
          if (request == null) {
            request = ex.getRequestURI().toString();
            requestTime = System.currentTimeMillis();
          }
          EsfWebUpdateAppletTest.this.notifyAll();
        }
        byte[] body = reply.getBytes("US-ASCII");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    System.setProperty("CodeBase", "http://localhost:" + server.getAddress().getPort() + "/");
    System.setProperty("SessionID", "s1");
    System.setProperty("PageID", "demo");
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private EsfWebUpdateApplet standaloneApplet() {
    EsfWebUpdateApplet applet = new EsfWebUpdateApplet();
    applet.isStandalone = true;
    applet.init();
    // An epoch lastPoll makes a recorded poll show up as any positive time.
    applet.setLastPoll(new Date(0));
    return applet;
  }

  @Test
  public void mainStartsAndPollsAfterOnePeriod() throws Exception {
    long start = System.currentTimeMillis();
    EsfWebUpdateApplet.main(new String[0]);
    try {
      synchronized (this) {
        while (request == null && System.currentTimeMillis() - start < 9000)
          wait(500);
      }
      assertEquals("/poll/prj/page?sid=s1&pid=demo", request);
      // The first poll must come about one period after start, not at once.
      assertTrue(requestTime - start >= 4500);
    }
    finally {
      // Each frame from main holds the applet as component 0; it is stopped and disposed so
      // neither outlives the test.
      Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++) {
        ((Applet) frames[i].getComponent(0)).stop();
        frames[i].dispose();
      }
    }
  }

  @Test
  public void pollSetsAndClearsFlags() {
    EsfWebUpdateApplet applet = standaloneApplet();
    applet.m_Poll.poll();
    assertTrue(applet.getFlagUpdate());
    assertTrue(applet.getFlagAlarm());
    assertTrue(applet.getLastPoll().getTime() > 0);

    // Zero changed and zero alarm counts clear both flags.
    reply = "12.5\n0\n0\n";
    applet.m_Poll.poll();
    assertFalse(applet.getFlagUpdate());
    assertFalse(applet.getFlagAlarm());
  }

  private void assertUntouched(EsfWebUpdateApplet applet) {
    applet.m_Poll.poll();
    assertTrue(applet.getFlagUpdate());
    assertTrue(applet.getFlagAlarm());
    // A lastPoll still at epoch shows that the rejected reply was not recorded.
    assertEquals(0, applet.getLastPoll().getTime());
  }

  @Test
  public void badRepliesLeaveFlagsAndLastPoll() {
    EsfWebUpdateApplet applet = standaloneApplet();
    applet.setFlagUpdate(true);
    applet.setFlagAlarm(true);

    // A missing line, a non-numeric count and a 404 status are each rejected.
    reply = "12.5\n0\n";
    assertUntouched(applet);
    reply = "12.5\nx\n0\n";
    assertUntouched(applet);
    reply = "12.5\n0\n0\n";
    status = 404;
    assertUntouched(applet);

    status = 200;
    applet.m_Poll.poll();
    assertFalse(applet.getFlagUpdate());
    assertTrue(applet.getLastPoll().getTime() > 0);
  }
}
