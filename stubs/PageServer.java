// A stand-in for the web server that serves the applet's page: it is not that server, which is
// not part of this project, only enough of it for the applet to poll. Loopback only.
// Run from the project's root: java stubs/PageServer.java [port]   (port 8080 by default)
// - GET /poll/prj/page?sid=S&pid=P answers the three lines that ServerPoll.poll() reads, from the
//   values of page P in stubs/pages/P.txt (a line each: name value alarm); 404 without the file.
// - Any other GET /NAME serves the file NAME from stubs/ or from target/.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class PageServer implements HttpHandler {
  // Was jede Session beim letzten Poll einer Seite erfahren hat: "sid/pid" -> (Name -> Wert)
  private Hashtable m_told = new Hashtable();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new PageServer());
    server.start();
    System.out.println("PageServer: http://localhost:" + port + "/");
  }

  public synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    byte[] body = null;
    if (path.equals("/poll/prj/page")) {
      body = poll(ex.getRequestURI().getQuery());
    }
    else {
      String name = new File(path).getName();
      File file = new File("stubs", name);
      if (!file.isFile())
        file = new File("target", name);
      if (file.isFile())
        body = Files.readAllBytes(file.toPath());
    }
    System.out.println(ex.getRequestURI() + (body == null ? " 404" : " 200"));
    if (body == null || ex.getRequestMethod().equals("HEAD")) {
      ex.sendResponseHeaders(body == null ? 404 : 200, -1);
      ex.close();
      return;
    }
    ex.sendResponseHeaders(200, body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }

  // Zeit in Sekunden, Anzahl geaenderter Werte, Anzahl Werte mit Alarm
  private byte[] poll(String query) throws IOException {
    String sid = "";
    String pid = "";
    String[] pairs = (query == null ? "" : query).split("&");
    for (int i = 0; i < pairs.length; i++) {
      if (pairs[i].startsWith("sid="))
        sid = pairs[i].substring(4);
      if (pairs[i].startsWith("pid="))
        pid = pairs[i].substring(4);
    }
    File file = new File("stubs/pages", pid + ".txt");
    if (!file.isFile())
      return null;
    Hashtable told = (Hashtable) m_told.get(sid + "/" + pid);
    Hashtable values = new Hashtable();
    int changed = 0;
    int alarms = 0;
    BufferedReader reader = new BufferedReader(new FileReader(file));
    String line;
    while ((line = reader.readLine()) != null) {
      String[] field = line.trim().split("\\s+");
      if (field.length < 3)
        continue;
      values.put(field[0], field[1]);
      if (told == null || !field[1].equals(told.get(field[0])))
        changed++;
      if (field[2].equals("1"))
        alarms++;
    }
    reader.close();
    m_told.put(sid + "/" + pid, values);
    String time = BigDecimal.valueOf(System.currentTimeMillis(), 3).toPlainString();
    return (time + "\n" + changed + "\n" + alarms + "\n").getBytes("US-ASCII");
  }
}
