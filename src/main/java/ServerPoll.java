import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class ServerPoll implements Runnable {
  // Applet
  protected EsfWebUpdateApplet  m_Applet = null;

  // Poll Thread
  private volatile Thread       m_Thread   = null;
  private URL                   m_Url      = null;
  private int                   m_pollPeriod = 5000;


  public ServerPoll(EsfWebUpdateApplet applet)
  {
    m_Applet = applet;
    // Read once here; the poll thread keeps using this copy.
    m_pollPeriod = m_Applet.getPollPeriod();
    // Uses the codebase host and port; a port of -1 means the http default. The IDs are appended
    // as given.
    try {
      // Request zusammenbasteln
      String strRequest = "/poll/prj/page?";
      strRequest += "sid=";
      strRequest += m_Applet.cfgSessionID;
      strRequest += "&";
      strRequest += "pid=";
      strRequest += m_Applet.cfgPageID;
      // HTTP Request Objekt erzeugen
      m_Url = new URL("http",
                      m_Applet.getCodeBase().getHost(),
                      m_Applet.getCodeBase().getPort(),
                      strRequest);
    }
    catch (MalformedURLException e) {
      // m_Url then stays null and poll() does nothing on every cycle.
      e.printStackTrace();
    }
  }

  public void turnOn() {
    if (m_Thread == null) {
      // Thread starten
      m_Thread = new Thread(this);
      m_Thread.start();
    }
  }
  public void turnOff() {
    m_Thread = null;
  }

  // Server abfragen
  public void poll() {
    if (m_Url != null) {
      InputStream      file         = null;
      InputStreamReader streamReader = null;
      BufferedReader   reader       = null;

      try {
        file = m_Url.openStream();
        streamReader = new InputStreamReader(file);
        reader       = new BufferedReader(streamReader);

// LESEN *********************************************************
        System.out.println("--- Antwort ---");
        // Expected reply, one value per line: seconds as a decimal number, the count of updated
        // instances, and the count in alarm. A shorter reply returns without touching the flags or
        // the last-poll time.
        String line = null;

        // Zeit einlesen vom Server
        if ((line = reader.readLine()) == null)
          return;
        Double dblTime = Double.valueOf(line.trim());
        // Seconds to milliseconds, e.g. "12.5" becomes 12500.
        long msTime = (long)(dblTime.doubleValue()*1000);

        // Anzahl der Inkarnationen des letzten Polls einlesen
        if ((line = reader.readLine()) == null)
          return;
        Integer intPV = Integer.valueOf(line.trim());

        // Anzahl der Inkarnationen mit Alarm einlesen
        if ((line = reader.readLine()) == null)
          return;
        System.out.println(line);
        Integer intPVAlarm = Integer.valueOf(line.trim());

// ENDE Lesen ****************************************************
        reader.close();
        streamReader.close();
        file.close();

        // Ergebnisse dem Applet bekannt geben
        // 1. Update? Muss das Display aktualisiert werden?
        if (intPV.intValue()>0) {
           m_Applet.setFlagUpdate(true);
        }
        else {
          m_Applet.setFlagUpdate(false);
        }
        // 2. Alarm? Ist ein Alarm angesagt?
        if (intPVAlarm.intValue()>0) {
           m_Applet.setFlagAlarm(true);
        }
        else {
          m_Applet.setFlagAlarm(false);
        }
        // Only a complete reply refreshes the last-poll time that ImgCanvas uses to decide whether
        // polling is alive.
        m_Applet.setLastPoll(new Date());
      }
      catch(IOException e) { }
      // A non-numeric line counts as an unreadable reply.
      catch(NumberFormatException e) { }
      // Closes the connection also after a short or unreadable reply.
      finally {
        if (file != null) {
          try { file.close(); } catch(IOException e) { }
        }
      }
    }
  }


  // Background Thread -------------------------------
  public void run()
  {
    Thread me = Thread.currentThread();

    while (m_Thread == me)
    {
      // Sleeping first means the first request goes out one poll period after turnOn, and turnOff
      // takes effect only after the current sleep and poll.
      try  { Thread.sleep (m_pollPeriod); }
      catch(InterruptedException e) { 
        System.err.println ("Error: " + e); 
      }
      poll();
    }
  }
}
